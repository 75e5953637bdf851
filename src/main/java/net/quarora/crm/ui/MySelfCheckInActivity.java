/*
 * Lets a salesperson clock on or off duty with a photo, a located address and a remark, then saves
 * the attendance record and adds it to the send queue. init starts a location request. A weakly
 * held static listener receives the results and fills the activity's location fields and the
 * shared AttendanceDALEx, while the camera callback sets photoUri. A duty button runs validate,
 * compresses the photo with Luban, registers the file, fills the rest of the record in
 * saveToSendQueue, saves and enqueues it, and opens the success page. Date, time and the day or
 * night background come from the cached server time and are redrawn on each REFRESH_SERVICETIME
 * broadcast.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.location_map.QuaroraLocationService;
import com.quarora.widgetlib.location_map.location.LocationInfo;
import com.quarora.widgetlib.location_map.location.OnLocationResultListener;
import com.quarora.widgetlib.location_map.location.QuaroraLocationOption;
import com.quarora.widgetlib.media.photo.QuaroraPhotoService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.corelib.util.CorePhotoUtils;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.corelib.util.luban.Luban;
import net.quarora.crm.corelib.util.luban.OnCompressListener;
import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.sendqueue.SendQueueHandler;
import net.quarora.crm.task.basic.SyncServiceTimeTask;
import net.quarora.crm.util.PhotoUtils;

import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;

/**
 * 功能介绍：销售打卡 签到
 */
public class MySelfCheckInActivity extends BasicSherlockActivity implements View.OnClickListener {

    @BindView(R.id.myself_checkin_takephoto)
    RelativeLayout layout_takephoto;
    @BindView(R.id.myself_checkin_timecontainer)
    RelativeLayout layout_bg;
    @BindView(R.id.myself_checkin_photo)
    ImageView iv_photo;
    @BindView(R.id.myself_checkin_address)
    TextView tv_address;
    @BindView(R.id.iv_retry)
    ImageView iv_retry;
    @BindView(R.id.myself_checkin_onduty)
    TextView iv_onduty;
    @BindView(R.id.myself_checkin_offduty)
    TextView iv_offduty;
    @BindView(R.id.myself_checkin_scrollview)
    ScrollView scrollview;
    @BindView(R.id.myself_checkin_date)
    TextView tv_date;
    @BindView(R.id.myself_checkin_time)
    TextView tv_time;
    @BindView(R.id.myself_checkin_remark)
    EditText et_remark;
    @BindView(R.id.tv_scan)
    TextView tv_retry;

    /**
     * Single record built up over the page's life: the location callbacks, submit and
     * saveToSendQueue all write into this one instance before it is saved.
     */
    private AttendanceDALEx attendance;
    /**
     * These three strings mirror what has been written into attendance, and they are what
     * onSaveInstanceState keeps across a restart.
     */
    private String locationAddress;
    private String locationLat;
    private String locationLon;
    /**
     * Starts as an empty string rather than null; the environment-monitor callback replaces it and
     * onRestoreInstanceState pushes it back into attendance.
     */
    private String locationExtraData = "";
    private Animation rotateAnimation;
    /**
     * Created at field initialisation, so the same listener object is passed to the first location
     * request in init and to every retry.
     */
    private CheckInLocationResultLister onLocationResultListener = new CheckInLocationResultLister(this);
    /**
     * Stays null until the camera returns; validate refuses to submit while it is null.
     */
    private String photoUri;

    /**
     * Stays -1 until a duty button is pressed; goToSuccessdPage reads this field rather than its
     * own argument.
     */
    private int checkInType = -1;
    public static final int CHECKIN_ONDUTY = 0;
    public static final int CHECKIN_OFFDUTY = 1;
    /**
     * Set in onDestroy so that a late location failure no longer shows a toast on a finished page.
     */
    private boolean isActivityFinish = false;
    /**
     * Holds the file record of the compressed photo; null means the current photo has not yet been
     * compressed and registered.
     */
    private FileDALEx fileDALEx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring the location strings before init lets BaiduLocation reuse a previous fix
        // instead of starting a new location request.
        if (savedInstanceState != null) {
            locationLat = savedInstanceState.getString("locationLat");
            locationAddress = savedInstanceState.getString("locationAddress");
            locationLon = savedInstanceState.getString("locationLon");
            photoUri = savedInstanceState.getString("photoUri");
            Log.d("MySelfCheckInActivity", "打卡页面重启了！！！！！ locationLat = " + locationLat + " locationLon=" + locationLon + " address = " + locationAddress + " photoUri = " + photoUri);
        }
        setContentView(R.layout.activity_myself_checkin);
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver is assigned at field initialisation and registered in init, so it is normally
        // non-null by this point.
        if (receiver != null) unregisterReceiver(receiver);
        isActivityFinish = true;
        QuaroraLocationService.getInstance().onDestroy();
    }

    private void init() {
        // Posting defers the scroll until after the first layout pass, when the ScrollView knows
        // its content height and FOCUS_DOWN can reach the bottom.
        scrollview.post(new Runnable() {
            @Override
            public void run() {
                scrollview.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        iv_retry.setOnClickListener(this);
        layout_takephoto.setOnClickListener(this);
        iv_onduty.setOnClickListener(this);
        iv_offduty.setOnClickListener(this);


        getDefaultNavigation().setTitle(getString(R.string.office_clockin));
        getDefaultNavigation().setRightButton(getString(R.string.clockin_history), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到MySelfCheckInRecord
                Intent intent = new Intent();
                intent.setClass(MySelfCheckInActivity.this, MySelfCheckInRecordActivity.class);
                startActivity(intent);
            }
        });


        // Must exist before BaiduLocation and the location callbacks, which all write into it.
        attendance = new AttendanceDALEx();

        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        rotateAnimation.setInterpolator(new LinearInterpolator());


        // Draws with whatever server time is already cached; once the receiver is registered
        // below, later REFRESH_SERVICETIME broadcasts redraw the page.
        refreshPage();
        BaiduLocation();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstants.REFRESH_SERVICETIME);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the page, not only on creation, so the displayed time and the
        // time stamped on the record stay recent.
        new SyncServiceTimeTask(this).startTask(this);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BroadcastConstants.REFRESH_SERVICETIME)) {
                refreshPage();
            }
        }
    };

    /**
     * Formats the cached server time, which is epoch milliseconds held as a string, into the date,
     * weekday and time labels, then picks the header background.
     */
    private void refreshPage() {
        String severTime = CrmAppContext.getInstance().getServiceTime();
        if (!TextUtils.isEmpty(severTime)) {
            try {
                String time = CoreTimeUtils.transformLongToDate("HH:mm", Long.valueOf(severTime));
                String date = CoreTimeUtils.transformLongToDate("yyyy-MM-dd", Long.valueOf(severTime));
                String dateToEEEE = CoreTimeUtils.dateToEEEE(date, MySelfCheckInActivity.this);
                tv_date.setText(date + "  " + dateToEEEE);
                tv_time.setText(time);
                // Night is chosen when compare_date reports 1 against 18:00 or -1 against 06:00.
                // Any other result, including 0 at exactly 18:00, selects the day background.
                boolean before = CoreTimeUtils.compare_date(time, "18:00", "HH:mm") == 1;
                boolean after = CoreTimeUtils.compare_date(time, "06:00", "HH:mm") == -1;
                if (before || after) {
                    layout_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_checkin_bg_night));
                } else {
                    layout_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_checkin_bg_day));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            tv_date.setText("");
            tv_time.setText("");
        }
        // Called on every refresh, so a photo restored after a restart reappears. An empty
        // photoUri leaves the image view untouched.
        setImageByUri(photoUri);
    }

    private void BaiduLocation() {
        // Reuses a fix only when the address and both coordinates are all non-empty.
        // onLocationStart blanks the address, so a fix that never got an address is requested
        // again.
        if (!TextUtils.isEmpty(locationAddress) && !TextUtils.isEmpty(locationLat) && !TextUtils.isEmpty(locationLon)) {
            attendance.setLocationAddress(locationAddress);
            attendance.setLocationLat(locationLat);
            attendance.setLocationLon(locationLon);
            setLocation(locationAddress, false);
        } else {
            QuaroraLocationService.getInstance().doBaiduAndAmapLocation(this, onLocationResultListener);
        }
    }

    /**
     * Static and holding the activity weakly, so the location service can keep this listener
     * without keeping a destroyed activity alive; every callback does nothing once the reference
     * is cleared.
     */
    private static class CheckInLocationResultLister implements OnLocationResultListener {
        private final WeakReference<MySelfCheckInActivity> mActivity;

        /**
         * Coordinates are kept here between onLocationResult and onAddressResult, because the
         * address callback receives only a string.
         */
        private double latitude;
        private double longitude;

        public CheckInLocationResultLister(MySelfCheckInActivity activity) {
            mActivity = new WeakReference<MySelfCheckInActivity>(activity);
        }

        @Override
        public void onLocationStart() {
            MySelfCheckInActivity activity = mActivity.get();
            if (activity != null) {
                activity.setLocation(activity.getString(R.string.clockin_locating) + "...", true);

                // Resetting to 0 turns the strings into "0.0", the exact value validate rejects,
                // so no one can clock in on a stale or missing fix while locating.
                latitude = 0;
                longitude = 0;
                activity.locationAddress = "";
                activity.locationLat = latitude + "";
                activity.locationLon = longitude + "";
                activity.attendance.setLocationLat(activity.locationLat);
                activity.attendance.setLocationLon(activity.locationLon);
                activity.attendance.setLocationAddress(activity.locationAddress);
            }
        }

        /**
         * 获取到经纬度
         *
         * @param locationInfo
         */
        @Override
        public void onLocationResult(LocationInfo locationInfo) {
            MySelfCheckInActivity activity = mActivity.get();
            if (activity != null) {
                latitude = locationInfo.getLatitude();
                longitude = locationInfo.getLongitude();
                // The address is blanked until onAddressResult arrives, so validate still blocks
                // submission when only the coordinates are known.
                activity.locationAddress = "";
                activity.locationLat = latitude + "";
                activity.locationLon = longitude + "";
                activity.attendance.setLocationLat(activity.locationLat);
                activity.attendance.setLocationLon(activity.locationLon);
                activity.attendance.setLocationAddress(activity.locationAddress);
            }
        }

        /**
         * 定位失败
         */
        @Override
        public void onLocationFailed() {
            MySelfCheckInActivity activity = mActivity.get();
            if (activity != null) {
                // Only attendance is cleared here; locationAddress, locationLat and locationLon
                // keep their earlier values.
                activity.setLocation(CrmAppContext.getContext().getString(R.string.alert_locatefailed), false);
                activity.attendance.setLocationLat("");
                activity.attendance.setLocationLon("");
                activity.attendance.setLocationAddress("");
                if (!activity.isActivityFinish) {
                    activity.onToast(CrmAppContext.getContext().getString(R.string.alert_locatefailed));
                }
            }
        }

        @Override
        public void onLocationScan(boolean b) {
            MySelfCheckInActivity activity = mActivity.get();
            if (activity != null) {
                // false ends a scan: the spinner stops, the scanning label hides and retry becomes
                // clickable again. true does the reverse and starts the rotation loaded in init.
                if (!b) {
                    activity.iv_retry.clearAnimation();
                    activity.tv_retry.setVisibility(View.GONE);
                    activity.iv_retry.setClickable(true);
                } else {
                    activity.tv_retry.setVisibility(View.VISIBLE);
                    activity.iv_retry.setClickable(false);
                    if (activity.rotateAnimation != null)
                        activity.iv_retry.startAnimation(activity.rotateAnimation);
                }
            }
        }

        /**
         * 解析得到经纬度对应地址的回调
         *
         * @param locationstring 地址
         */
        @Override
        public void onAddressResult(String locationstring) {
            MySelfCheckInActivity activity = mActivity.get();
            if (activity != null) {
                activity.setLocation(locationstring, false);
                activity.locationAddress = locationstring;

                // Copies the coordinates stored by onLocationResult together with the address, so
                // all three fields of attendance describe the same fix.
                activity.locationLat = latitude + "";
                activity.locationLon = longitude + "";
                activity.attendance.setLocationLat(activity.locationLat);
                activity.attendance.setLocationLon(activity.locationLon);
                activity.attendance.setLocationAddress(activity.locationAddress);
            }
        }

        @Override
        public void onLocationEnviromentMonitorListener(LocationEnviromentMonitorType locationEnviromentMonitorType, String extraData) {
            MySelfCheckInActivity activity = mActivity.get();
            if (activity != null) {
                // Kept on the activity as well so onSaveInstanceState can keep it. attendance also
                // carries it so saveToSendQueue can put it in the location JSON.
                activity.locationExtraData = extraData;
                activity.attendance.setExtraData(activity.locationExtraData);
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.iv_retry:
                    // Unlike the first request in init, a retry passes an explicit option built
                    // from the app's location mode, plus a 15000L argument, and reuses the same
                    // listener.
                    QuaroraLocationService.getInstance().doBaiduAndAmapLocation(this, new QuaroraLocationOption(CrmAppContext.getInstance().getQuaroraLocationMode(), 3000), 15000L, onLocationResultListener);
                    break;
                case R.id.myself_checkin_takephoto:
                    QuaroraPhotoService.cameraPhoto(this, onPhotoListener);
                    break;
                case R.id.myself_checkin_onduty:
                    // checkInType is set before submit because the success page reads this field,
                    // not the argument passed down.
                    checkInType = CHECKIN_ONDUTY;
                    submit(CHECKIN_ONDUTY);
                    break;
                case R.id.myself_checkin_offduty:
                    checkInType = CHECKIN_OFFDUTY;
                    submit(CHECKIN_OFFDUTY);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first validation message is shown. With no compressed file yet, the photo is
     * compressed in the background and the record is queued from the success callback. Otherwise
     * the record is queued at once.
     */
    protected void submit(final int type) {
        List<String> msgs = validate();
        if (msgs.size() != 0) {
            onToast(msgs.get(0));
            return;
        }

        loading(getString(R.string.alert_submitandwait));

        if (fileDALEx == null) {
            // A fresh random UUID names each compressed output, so photos from separate
            // submissions never share a file name.
            final String name = PhotoUtils.getPhotoPath(UUID.randomUUID().toString());
            Luban.get(this).load(new File(photoUri)).setFilename(name).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(File file) {
                    String filename = file.getName();
                    // The file id is the part of the name before the first dot, e.g. "abc.jpg"
                    // gives "abc".
                    String fileId = filename.split("\\.")[0];
                    String filepath = file.getAbsolutePath();
                    // When compression wrote a new file, the original camera photo is deleted,
                    // leaving only the compressed copy.
                    if (!photoUri.equals(filepath)) {
                        CoreFileUtils.deleteFile(new File(photoUri));
                    }
                    fileDALEx = FileDALEx.get().createFileDALEx(fileId, filepath);
                    // The file id must be on the record before saveToSendQueue saves it.
                    attendance.setFileid(fileDALEx.getFileid());
                    saveToSendQueue(type);
                    dismissLoading();
                    goToSuccessdPage(checkInType);
                }

                @Override
                public void onError(Throwable e) {
                    onToastErrorMsg(getString(R.string.alert_compressimagefailed));
                }
            }).launch();
        } else {
            saveToSendQueue(type);
            dismissLoading();
            goToSuccessdPage(checkInType);
        }
    }

    /**
     * Completes the record and hands it over: it packs the location into a JSON string with keys
     * lat, lon, address and extradata, stamps type, id, remark and server time, then saves and
     * enqueues it.
     */
    private void saveToSendQueue(int type) {
        try {
            JSONObject loc = new JSONObject();
            loc.put("lat", attendance.getLocationLat());

            loc.put("lon", attendance.getLocationLon());
            loc.put("address", attendance.getLocationAddress());
            loc.put("extradata", attendance.getExtraData());
            attendance.setLocation(loc.toString());
            attendance.setXwattendtype(type);
            attendance.setCardtype(2);
            // Each submission gets a new random attendance id, so two clock-ins from the same page
            // remain separate records.
            attendance.setXwattendanceid(UUID.randomUUID().toString());
            attendance.setXwremark(et_remark.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing or non-numeric server time is only logged, and the record is saved without a
        // new attend time. validate normally blocks an empty server time first.
        try {
            String severTime = CrmAppContext.getInstance().getServiceTime();
            attendance.setXwattendtime(CoreTimeUtils.transformLongToDate("yyyy-MM-dd HH:mm:ss", Long.valueOf(severTime)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The record is saved locally, then stored in the send queue and handed to
        // SendQueueHandler, in that order.
        attendance.saveOrUpdate();
        attendance.saveSendQueue();
        SendQueueHandler.get().add(this, attendance);
    }

    private void goToSuccessdPage(int type) {
        Intent intent = new Intent(MySelfCheckInActivity.this, MySelfCheckInSucceedActivity.class);
        // The extra is filled from the field checkInType, set in onClick just before submit.
        intent.putExtra("type", checkInType);
        startActivity(intent);
        // Finishing removes the check-in page, so returning from the success page does not land
        // back on a submitted form.
        finish();
    }

    private void setLocation(String locationString, boolean isLocating) {
        tv_address.setText(locationString);
        // The retry button is disabled while a location request is running and enabled for any
        // final result or failure text.
        if (isLocating) iv_retry.setClickable(false);
        else iv_retry.setClickable(true);
    }

    @Override
    protected List<String> validate() {
        List<String> msg = new ArrayList<String>();
        // A missing photo returns at once, so it is the only message reported even if location and
        // server time are also missing.
        if (!(photoUri != null)) {
            msg.add(getString(R.string.alert_pleasetakephoto));
            return msg;
        }
        // Location counts as missing when either coordinate is empty or "0.0", the value set while
        // locating, or when no address has been resolved.
        boolean invalidate = TextUtils.isEmpty(attendance.getLocationLat()) ||
                TextUtils.isEmpty(attendance.getLocationLon()) ||
                "0.0".equals(attendance.getLocationLat()) ||
                "0.0".equals(attendance.getLocationLon()) ||
                TextUtils.isEmpty(attendance.getLocationAddress());
        if (invalidate) {
            msg.add(getString(R.string.alert_pleaselocation));
        }
        if (TextUtils.isEmpty(CrmAppContext.getInstance().getServiceTime())) {
            msg.add(getString(R.string.alert_getservertimefailed));
        }
        return msg;
    }

    /**
     * Saves the photo, the location strings and the extra data so a recreated activity can restore
     * them in onCreate and onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("photoUri", photoUri);
        savedInstanceState.putString("locationAddress", locationAddress);
        savedInstanceState.putString("locationLon", locationLon);
        savedInstanceState.putString("locationLat", locationLat);
        savedInstanceState.putString("locationExtraData", locationExtraData);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoUri = savedInstanceState.getString("photoUri");
        locationAddress = savedInstanceState.getString("locationAddress");
        locationLat = savedInstanceState.getString("locationLat");
        locationLon = savedInstanceState.getString("locationLon");
        locationExtraData = savedInstanceState.getString("locationExtraData");
        attendance.setExtraData(locationExtraData);
        setImageByUri(photoUri);
    }

    private void setImageByUri(String photoUri) {
        // Empty or null paths are ignored, leaving any image already shown.
        if (!TextUtils.isEmpty(photoUri)) {
            iv_photo.setImageBitmap(CorePhotoUtils.decodeUriAsBitmapListThum(photoUri, 500, false));
        }
    }

    private QuaroraPhotoService.OnPhotoListener onPhotoListener = new QuaroraPhotoService.OnPhotoListener() {

        @Override
        public void onSelectedAlbum(String[] deletefile, String[] selectPhoto) {

        }

        @Override
        public void onCamera(String photoPath, String photoUriCamera) {
            // Clearing fileDALEx makes the next submit compress and register the new photo rather
            // than reuse an earlier file.
            fileDALEx = null;
            photoUri = photoUriCamera;
            setImageByUri(photoUri);
        }
    };

}
