/*
 * Builds the personal tab: a scrolling page of item rows that open other screens, start the QR
 * scanner, open the feedback form, offer a phone-call dialog and check for an app update.
 * onCreateView inflates and binds the layout once, wires each row, then calls refreshView.
 * refreshView shows the version label, the update notice point taken from the cached check-version
 * entity, the icon layout and the send-queue notice point. The versionEntity field is shared:
 * refreshView reloads it from CrmObjectCache, while the check-version click creates or reuses it,
 * queries the server and, when the response has an update URL, writes it back to the cache before
 * refreshing. Broadcasts registered in the constructor re-run parts of this refresh.
 */
package net.quarora.crm.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.data.dalex.SendQueueDALEx;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityTypeDALEx;
import net.quarora.crm.data.entity.login.CheckversionEntity;
import net.quarora.crm.task.CheckVersionTask;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.AboutActivity;
import net.quarora.crm.ui.CrmSettingActivity;
import net.quarora.crm.ui.DownloadActivity;
import net.quarora.crm.ui.ScannerActivity;
import net.quarora.crm.ui.SendQueueListActivity;
import net.quarora.crm.ui.TemporaryListActivity;
import net.quarora.crm.ui.customize.CustomizeAddActivity;
import net.quarora.crm.ui.qrcode.QuaroraScanActivity;
import net.quarora.crm.widget.PopDialog;
import net.quarora.crm.widget.myself.MySelfIconLayout;
import net.quarora.crm.widget.myself.MySelfItemView;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class MySelfFragment extends CrmBaseFragment{

    public static final String TAG = "MySelfFragment";

    @BindView(R.id.crmmyself_scrollview)
    ScrollView mScrollView;
    @BindView(R.id.myself_iconlayout)
    MySelfIconLayout iconLayout;
    @BindView(R.id.myself_item_sendqueue)
    MySelfItemView item_sendqueue;
    @BindView(R.id.myself_item_feedback)
    MySelfItemView item_feedback;
    @BindView(R.id.myself_item_phone)
    MySelfItemView item_phone;
    @BindView(R.id.myself_item_checkversion)
    MySelfItemView item_checkversion;
    @BindView(R.id.myself_item_about)
    MySelfItemView item_about;
    @BindView(R.id.myself_item_setting)
    MySelfItemView item_setting;
    @BindView(R.id.myself_item_download)
    MySelfItemView item_download;
    @BindView(R.id.myself_item_scanner)
    MySelfItemView item_scanner;

    @BindView(R.id.myself_item_temporarysave)
    MySelfItemView item_temporarysave;

    public MySelfFragment() {
        super();
        // Registered in the constructor so the three refresh actions reach onBroadCast for the
        // whole life of the fragment object.
        registerBroadCast(new String[]{
                BroadcastConstants.REFRESH_MYICON,BroadcastConstants.REFRESH_SETTING,BroadcastConstants.REFRESH_SENDQUEUE,});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootview is kept when the view is recreated, so binding, listener wiring and the first
        // refresh run only once, and later calls return the same view.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_crmmyself, container, false);
            ButterKnife.bind(this, rootview);
            // Rows given setNextPage open that activity on their own; rows that need extra work
            // get plain click listeners instead.
            item_sendqueue.setNextPage(SendQueueListActivity.class);

            item_feedback.setOnClickListener(feedbackOnclickListener);
            item_phone.setOnClickListener(phoneOnclickListener);
            item_checkversion.setOnClickListener(checkVersionOnClickListener);

            item_scanner.setOnClickListener(scannerOnclickListener);

            item_about.setNextPage(AboutActivity.class);
            item_setting.setNextPage(CrmSettingActivity.class);
            item_download.setNextPage(DownloadActivity.class);

            item_temporarysave.setNextPage(TemporaryListActivity.class);


            //反馈意见入口的标题
            String defaultfeedbackLabeDes = getString(R.string.mine_tellus);
            // The feedback row label starts as the string resource and is replaced by the entity
            // name when the feedback entity exists locally, which matches the title that
            // feedbackOnclickListener uses.
            EntityDALEx dalEx = (EntityDALEx) EntityDALEx.get().findById(EntityDALEx.Entity_FeedBack);
            if(dalEx != null){
                defaultfeedbackLabeDes = dalEx.getEntityname();
            }
            item_feedback.setLabel(defaultfeedbackLabeDes);

            refreshView();
        }
        return rootview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is handled, whatever its request code. The scanned text is read from the
        // "result" extra and passed on to ScannerActivity under its RESULT key.
        if (resultCode == Activity.RESULT_OK) {
            String url = data.getExtras().getString("result");
            Intent intent = new Intent(getContext(), ScannerActivity.class);
            intent.putExtra(ScannerActivity.RESULT, url);
            startActivity(intent);
        }
    }



    @Override
    public void initFragmentActionBar() {
        // The title and left button are set only while the fragment is attached, since getString
        // needs a context; the right button is hidden in every case.
        if(isAdded()) {
            activity.getDefaultNavigation().setTitle(getString(R.string.mine)).getLeftButton().hide();
        }
        activity.getDefaultNavigation().getRightButton().hide();
    }

    /**
     * 刷新 sendqueue 的 noticepoint 图标
     */
    private void refreshSendQueueStates() {
        // The notice point shows while at least one queued send has not succeeded. For example, a
        // count of 1 makes it VISIBLE and 0 makes it GONE.
        if (SendQueueDALEx.get().countUnSucessed() > 0) {
            item_sendqueue.setNoticePoint(View.VISIBLE);
        } else {
            item_sendqueue.setNoticePoint(View.GONE);
        }
    }

    /**
     * 刷新本地存储的检查更新实体，和按钮的NoticePoint
     */
    private void refreshView() {
        //更新version
        String version = CoreCommonUtil.getVersion(activity) + "." +
                CoreCommonUtil.getVersionCode(activity);
        // Only the text after the last underscore is kept. A version name "beta_1.2" with code 45
        // gives "beta_1.2.45", which splits to ["beta", "1.2.45"] and yields the label "V1.2.45";
        // without an underscore the whole string is used.
        String[] split_ver = version.split("_");
        item_checkversion.setLabelDescrit("V" + split_ver[split_ver.length-1]);

        //检查更新小红点
        versionEntity = CrmObjectCache.getInstance().getCheckversionEntity();


        // The red dot needs both a cached entity and a non-empty update URL in its data; a null
        // entity, null data or an empty URL all hide it.
        boolean hasnewversion = versionEntity != null;
        if (!hasnewversion) {
            item_checkversion.setNoticePoint(View.GONE);
        } else if (versionEntity.data != null && !TextUtils.isEmpty(versionEntity.data.updateurl)) {
            item_checkversion.setNoticePoint(View.VISIBLE);
        } else {
            item_checkversion.setNoticePoint(View.GONE);
        }

        iconLayout.refresh();

        refreshSendQueueStates();
    }

    /**
     * Shared between refreshView and the check-version task; it may be null until the cache holds
     * an entity or the first check runs.
     */
    CheckversionEntity versionEntity;

    private View.OnClickListener scannerOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent cpdIntent = new Intent(getContext(), QuaroraScanActivity.class);
            // Uses request code 0; the result comes back through onActivityResult.
            startActivityForResult(cpdIntent, 0);
        }
    };

    private View.OnClickListener feedbackOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String entityId = EntityDALEx.Entity_FeedBack;
            // Fallback category id, used only when no entity type record is found for the feedback
            // entity.
            String categoryId = "48a05e80-19be-42a0-b8bb-b1334be0b659";
            EntityTypeDALEx ex = EntityTypeDALEx.get().findOneById(entityId);
            EntityDALEx entityDalEx = (EntityDALEx) EntityDALEx.get().findById(entityId);

            if(ex != null) {
                categoryId = ex.getCategoryid();
            }

            String title = getString(R.string.mine_tellus);
            if(entityDalEx != null){
                title = entityDalEx.getEntityname();
            }
            CustomizeAddActivity.startCustomizeAddActivity(getContext(), entityId, categoryId, title);
        }
    };

    private View.OnClickListener phoneOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The negative icon gets no listener, so the call is placed only from the positive
            // icon's handler.
            new PopDialog.Builder(activity).setMainContentView(R.layout.activity_dialog_callphone)
                    .setNegativeIcon(R.drawable.login_cancellcall, null).
                            setPositiveIcon(R.drawable.login_callphone, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Dashes are stripped so the number reaches usePhoneCall
                                    // without separators.
                                    String callphone = "400-000-0000";
                                    callphone = callphone.replace("-", "");
                                    CoreCommonUtil.usePhoneCall(getContext(), callphone);
                                }
                            }).create().show();
        }
    };

    private View.OnClickListener checkVersionOnClickListener = new View.OnClickListener() {
        @Override
        @SuppressLint("StaticFieldLeak")
        public void onClick(View v) {
            new SimpleDialogTask(activity) {
                @Override
                public Object onAsync() {
                    // Runs off the UI thread. The entity is created on the first check and reused
                    // afterwards; request fills its data, and its return value is compared with
                    // TAG_SUCCESS in onResult.
                    if (versionEntity == null) {
                        versionEntity = new CheckversionEntity();
                    }
                    return versionEntity.request(CoreCommonUtil.getVersionCode(activity), 7);
                }

                @Override
                public void onResult(Object o) {
                    // Any result other than TAG_SUCCESS, including null, passes the failure
                    // message with Toast.LENGTH_LONG to setDismissCallback and leaves the cache
                    // untouched.
                    if (!BaseResponseEntity.TAG_SUCCESS.equals(o)) {
                        setDismissCallback(getContext().getString(R.string.alert_checkupdatefailed), Toast.LENGTH_LONG);
                        return;
                    }

                    // A successful response without an update URL shows the latest-version
                    // message, and nothing is cached.
                    if (versionEntity == null || versionEntity.data == null ||
                        TextUtils.isEmpty(versionEntity.data.updateurl)) {

                        setDismissCallback(getString(R.string.alert_latestversion));
                        return;
                    }

                    // Caching comes before refreshView so that refreshView reads this entity back
                    // and shows the update notice point.
                    CrmObjectCache.getInstance().setCheckversionEntity(versionEntity);
                    new CheckVersionTask(activity) {
                        @Override
                        public void onClickCancel(boolean isForce) {
                            super.onClickCancel(isForce);
                        }
                    }.showUpdateDialog(versionEntity);
                    refreshView();
                }
            }.startTask(getString(R.string.alert_checkingupdate));
        }
    };

    @Override
    public void onBroadCast(Intent intent) {
        String action = intent.getAction();
        // Each registered action re-runs only the part of the page it concerns; REFRESH_SETTING
        // re-runs the whole refreshView.
        if (action.equals(BroadcastConstants.REFRESH_MYICON)) {
            iconLayout.refresh();
        } else if (action.equals(BroadcastConstants.REFRESH_SETTING)) {
            refreshView();
        } else if (action.equals(BroadcastConstants.REFRESH_SENDQUEUE)) {
            refreshSendQueueStates();
        }
    }
}
