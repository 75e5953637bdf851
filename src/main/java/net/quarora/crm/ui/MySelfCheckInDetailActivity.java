/*
 * Shows one stored clock record: date, time, weekday, address, an optional remark and an on or off
 * duty flag, plus a map marker. The record comes from the intent as a Serializable extra, while
 * the map location comes from a separate string extra under the inherited Tag_LocationInfo key.
 * The location is parsed into the inherited locationInfo and drawn on the inherited map view.
 */
package net.quarora.crm.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.location_map.location.LocationInfo;
import com.quarora.widgetlib.location_map.map.QuaroraMapBaseActivity;
import com.quarora.widgetlib.location_map.map.QuaroraMapView;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.AttendanceDALEx;

/**
 * 功能介绍：打卡记录详情
 */
public class MySelfCheckInDetailActivity extends QuaroraMapBaseActivity {

    @BindView(R.id.myself_checkin_date)
    TextView myselfCheckinDate;
    @BindView(R.id.myself_checkin_time)
    TextView myselfCheckinTime;
    @BindView(R.id.myself_checkin_week)
    TextView myselfCheckinWeek;
    @BindView(R.id.myself_checkin_location)
    TextView myselfCheckinLocation;
    @BindView(R.id.myself_checkin_detail)
    TextView myselfCheckinDetail;
    @BindView(R.id.myself_checkin_flag)
    ImageView myselfCheckinFlag;
    @BindView(R.id.myself_checkin_remarklabel)
    TextView myselfCheckinRemarklabel;
    @BindView(R.id.myself_checkin_remarkdetail)
    TextView myselfCheckinRemarkDetail;

    AttendanceDALEx attendace;
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself_checkin_detail);
        // Views must be bound before init writes into them.
        ButterKnife.bind(this);
        init();
        // The shared navigation shows a right button by default; this read-only page hides it.
        getDefaultNavigation().getRightButton().hide();
        // quaroraMapView is inherited. It is assigned and zoomed before showLocationInfo() places the
        // overlay.
        quaroraMapView = (QuaroraMapView) findViewById(R.id.bmapView);
        quaroraMapView.zoomTo(16);
        showLocationInfo();

    }

    private void init() {
        getDefaultNavigation().setTitle(getString(R.string.clockin_detail));
        // The caller must put an AttendanceDALEx under "attendance"; the following lines use it
        // without a null check.
        attendace = (AttendanceDALEx) getIntent().getSerializableExtra("attendance");
        myselfCheckinDate.setText(CoreTimeUtils.dateToYYYYMMdd(attendace.getXwattendtime()));
        myselfCheckinTime.setText(CoreTimeUtils.dateToHHmm(attendace.getXwattendtime()));
        myselfCheckinWeek.setText(CoreTimeUtils.dateToEEEE(attendace.getXwattendtime(), MySelfCheckInDetailActivity.this));
        myselfCheckinLocation.setText(attendace.getLocationAddress());
        // The remark label text is always set, but the label and detail only become visible when a
        // remark exists.
        myselfCheckinRemarklabel.setText(String.format("%s：", getString(R.string.clockin_makearemark)));
        if (!TextUtils.isEmpty(attendace.getXwremark())) {
            myselfCheckinRemarklabel.setVisibility(View.VISIBLE);
            myselfCheckinRemarkDetail.setVisibility(View.VISIBLE);
            myselfCheckinRemarkDetail.setText(attendace.getXwremark());
        }
        // Type 1 matches CHECKIN_OFFDUTY in MySelfCheckInActivity and switches the flag, text and
        // colour; any other value keeps the layout's default presentation.
        if (attendace.getXwattendtype() == 1) {
            Resources resource = getResources();
            myselfCheckinFlag.setImageDrawable(resource.getDrawable(R.drawable.img_checkin_flag_offduty));
            myselfCheckinDetail.setText(getString(R.string.clockin_offduty));
            myselfCheckinDetail.setTextColor(resource.getColor(R.color.attendance_detail_offduty_text_color));
        }
    }

    private void showLocationInfo() {
        String mapluginfo = getIntent().getStringExtra(Tag_LocationInfo);
        // Without a location string the map is left with no overlay.
        if (TextUtils.isEmpty(mapluginfo)) {
            return;
        }
        // Parsing may yield null, so the overlay is drawn only for a parsed location.
        locationInfo = LocationInfo.pares(mapluginfo);
        // 展示图标
        if (locationInfo != null) {
            quaroraMapView.showOverLay(locationInfo);
        }
    }

}
