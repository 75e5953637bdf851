/*
 * Builds one clickable row for a sales stage key event. The row shows the event name, an upload
 * icon and a finished checkbox, and when the event carries files it also shows a list of
 * attachments that can be downloaded or opened. Clicking the row flips the checkbox and writes the
 * new finish state back into the event object, which getIsFinish and getEvent expose. Each
 * attachment looks up its download record by file id on every bind and click. A broadcast
 * receiver, registered only when files exist, redraws the list whenever the download manager
 * reports a state change, and it is unregistered when the row leaves the window.
 */
package net.quarora.crm.ui.customize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.data.model.SalesStageData;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.DownloadActivity;
import net.quarora.crm.util.DownloadOperateUtil;
import net.quarora.crm.util.breakpointdownloader.download.IDownloadBeanModel;
import net.quarora.crm.util.breakpointdownloader.DownloadManager;

public class SalesStageKeyEvent extends LinearLayout {

    @BindView(R.id.item_key_event_cb)
    CheckBox cb_keyEvent;
    @BindView(R.id.iv_key_event_file_icon)
    ImageView iv_icon;
    @BindView(R.id.tv_key_event_name)
    TextView tv_name;
    @BindView(R.id.filelist)
    XRecyclerView filelist;
    @BindView(R.id.keyevent_root)
    LinearLayout keyroot;

    /**
     * The event passed in at construction; setIsFinish changes it directly, so the caller's object
     * sees the finish state.
     */
    private SalesStageData.StageEvent event;
    /**
     * Copy of the event's files that backs the attachment list; it is filled once in init.
     */
    private List<AttactListModel> filedata = new ArrayList<>();
    /**
     * Values written to the event's finish flag: 1 means finished, 0 means not finished.
     */
    private static final int FINISH = 1;
    private static final int NOTFINISH = 0;

    /**
     * Registered only when the event has files, which is also when attachListAdapter is created,
     * so the adapter exists whenever this receiver runs.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(DownloadManager.DOWNLOAD_STATE_CHANGE)){
                //下载状态改变、更新adapter
                attachListAdapter.notifyDataSetChanged();
            }
        }
    };
    @BindView(R.id.layout_download)
    LinearLayout layout_download;
    AttachListAdapter attachListAdapter;
    /**
     * Set once the receiver is registered, so a row without files skips unregistering when
     * detached.
     */
    boolean isregister;

    public SalesStageKeyEvent(Context context, SalesStageData.StageEvent event) {
        super(context);
        this.event = event;
        init();
    }

    public void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_sales_stage_key_event, this);
        ButterKnife.bind(this);
        // A null event leaves the inflated layout unfilled, with no listeners set.
        if (event == null) {
            return;
        }
        tv_name.setText(event.getEventname());
        int isUploadFile = event.getIsuploadfile();
        // A value of 0 hides the icon and 1 shows it; any other value leaves the layout's default
        // visibility.
        if (isUploadFile == 0) {
            iv_icon.setVisibility(View.GONE);
        } else if (isUploadFile == 1) {
            iv_icon.setVisibility(View.VISIBLE);
        }
        // Brings the checkbox in line with the stored flag before the click listener is attached.
        setIsFinish(event.getIsfinish());

        int isNeedFile  = event.getIsneedupfile();
        if (isNeedFile==1){
            layout_download.setVisibility(View.VISIBLE);
        }else{
            layout_download.setVisibility(View.GONE);
        }
        keyroot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is taken from the checkbox, not the event, and setIsFinish updates
                // both.
                if (cb_keyEvent.isChecked()) {
                    setIsFinish(NOTFINISH);
                } else {
                    setIsFinish(FINISH);
                }
            }
        });

        // With no files the row stops here: no adapter, no download click handler and no receiver
        // registration.
        if (event.getFiles()==null||event.getFiles().size()==0){
            return;
        }
        filedata.addAll(event.getFiles());
        attachListAdapter = new AttachListAdapter(getContext(),filedata);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        filelist.setLayoutManager(layoutManager);
        // Pull-to-refresh and load-more are turned off for this list.
        filelist.setPullRefreshEnabled(false);
        filelist.setLoadingMoreEnabled(false);
        filelist.setAdapter(attachListAdapter);
        layout_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), DownloadActivity.class));
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.DOWNLOAD_STATE_CHANGE);
        getContext().registerReceiver(receiver, filter);
        isregister = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters only what init registered, because unregistering a receiver that was never
        // registered throws.
        if (receiver!=null&&isregister){
            getContext().unregisterReceiver(receiver);
        }
    }

    /**
     * 是否所有事项已经完成
     * 1:完成
     * 0:未完成
     *
     * @return
     */
    public int getIsFinish() {
        return event.getIsfinish();
    }

    /**
     * 是否需要关联附件
     *
     * @return 1 需要关联
     *         0 不需要关联
     */
    public int getIsNeedFile() {
        return event.getIsneedupfile();
    }

    public int getIsUploadFile() {
        return event.getIsuploadfile();
    }

    /**
     * Any value other than FINISH unchecks the box, but the exact value passed in is stored in the
     * event.
     */
    public void setIsFinish(int isfinish) {

        if (isfinish == FINISH) {
            cb_keyEvent.setChecked(true);
        } else {
            cb_keyEvent.setChecked(false);
        }
        event.setIsfinish(isfinish);
    }

    public SalesStageData.StageEvent getEvent() {
        return event;
    }

    /**
     * Attachment entry whose download state is stored in DownloadBeanDALEx, keyed by fileid.
     */
    public class AttactListModel implements IDownloadBeanModel {
        private String filename, fileid;
        private long filesize;

        public String getFileid() {
            return fileid;
        }

        public void setFileid(String fileid) {
            this.fileid = fileid;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public long getFilelength() {
            return filesize;
        }

        public void setFilelength(long filesize) {
            this.filesize = filesize;
        }

        @Override
        public String getBeanId() {
            return fileid;
        }

        /**
         * Returns the stored state for this file, or 0 when no record exists yet.
         */
        public int getDownloadState() {
            if (DownloadBeanDALEx.get().isExist(fileid))
                return DownloadBeanDALEx.get().queryById(fileid).getDownloadstate();
            return 0;
        }

        @Override
        public DownloadBeanDALEx getDownloadBean() {
            // An existing record is returned as is; otherwise a new bean is built from the
            // attachment, using fileid as both bean id and url and a path under external storage.
            if (DownloadBeanDALEx.get().isExist(fileid))
                return DownloadBeanDALEx.get().queryById(fileid);
            else {
                DownloadBeanDALEx downloadBean = new DownloadBeanDALEx();
                downloadBean.setBeanId(fileid);
                downloadBean.setXwname(filename);
                downloadBean.setXwurl(fileid);
                // The size is stored as text; for example, 2048 becomes "2048".
                downloadBean.setXwsize(filesize + "");
                downloadBean.setXwextension(CoreFileUtils.getFileSuffixes(filename));
                downloadBean.setPath(Environment.getExternalStorageDirectory().toString() + "/" + CrmAppContext.ATTACHPATH);
                return downloadBean;
            }
        }
    }

    private class AttachListAdapter extends BaseRecyclerViewAdapter<AttactListModel> {

        public AttachListAdapter(Context mContext, List<AttactListModel> mList) {
            super(mContext, R.layout.item_formfield_attach, mList);
        }

        @Override
        protected void convert(BaseRecyclerViewHolder helper, final AttactListModel item, int position) {
            final TextView filename = (TextView) helper.getView(R.id.formfield_filename_textview);
            ImageView iv = (ImageView) helper.getView(R.id.iv_download);
            View item_list = helper.getView(R.id.item_list);
            // The divider is hidden on the last row only.
            item_list.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
            filename.setText(item.getFilename());

            // download state 3: finished
            if (item.getDownloadState() == 3) {
                iv.setVisibility(GONE);
            } else {
                iv.setVisibility(VISIBLE);
            }

            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is read again at click time, so a download that finished after
                    // binding opens instead of starting again. The cast needs the view's context
                    // to be a BasicSherlockActivity, which the fragment supplies.
                    if (item.getDownloadState() == 3) {
                        DownloadOperateUtil.openDownload(item.getDownloadBean(), (BasicSherlockActivity) mContext);
                    } else {
                        DownloadOperateUtil.startDownload(item.getDownloadBean(), (BasicSherlockActivity) mContext);
                    }
                }
            });

            // Tapping anywhere on the row does the same as tapping the download icon.
            helper.getConvertView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getDownloadState() == 3) {
                        DownloadOperateUtil.openDownload(item.getDownloadBean(), (BasicSherlockActivity) mContext);
                    } else {
                        DownloadOperateUtil.startDownload(item.getDownloadBean(), (BasicSherlockActivity) mContext);
                    }
                }
            });
        }
    }
}
