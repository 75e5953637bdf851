/*
 * Lists download records in a ListView with two sections: active downloads (states 1, 2 and 4)
 * under one header row and finished ones (state 3) under another. syncDatas rebuilds the whole
 * list from DownloadBeanDALEx queries and inserts header beans whose bean id is empty.
 * getItemViewType uses that empty id to choose between the header layout and a CheckAbleView row.
 * DownloadObserver patches progress in place or calls syncDatas on state changes, but only between
 * register and unRegister. Taps go through operate, and check mode swaps each row's state icon for
 * its checkbox.
 */
package net.quarora.crm.widget.repository;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.data.model.repository.DocType;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.util.DownloadOperateUtil;
import net.quarora.crm.util.breakpointdownloader.DownloadManager;

public class DownloadStateAdapter extends BaseAdapter {
    /**
     * Passed as the second argument of queryFilesByStates: ORDER_START for the active section,
     * ORDER_FINISH for the finished one.
     */
    public final static int ORDER_START = 0;
    public final static int ORDER_FINISH = 1;
    /**
     * View-type ids; they must stay within 0 to getViewTypeCount() - 1, which BaseAdapter requires
     * for view recycling.
     */
    private final static int TYPE_TAG = 0;
    private final static int TYPE_ITEM = 1;
    /**
     * Read on every row bind; setCheckMode only stores it, so callers refresh the list for the new
     * mode to show.
     */
    private boolean isCheckMode = false;
    private Context mContext;
    private List<DownloadBeanDALEx> downloadBeans = new ArrayList<>();
    private DownloadObserver observer = new DownloadObserver();
    /**
     * Loaded once in the constructor and shared by every row's state ImageView.
     */
    private Drawable ingIcon, pauseIcon, errorIcon;

    public DownloadStateAdapter(Context context) {
        mContext = context;
        Resources res = mContext.getResources();
        ingIcon = res.getDrawable(R.drawable.repository_downloading);
        pauseIcon = res.getDrawable(R.drawable.repository_download_pause);
        errorIcon = res.getDrawable(R.drawable.repository_download_error);
        // Fills the list at once, so constructing the adapter queries the database before any
        // receiver is registered.
        syncDatas();
    }

    /**
     * Rebuilds from scratch as header, states 1/2/4, header, state 3. With two active and one
     * finished download the list is [header, a, b, header, c], size 5, so the positions of real
     * rows shift whenever either section changes size. Locks the adapter instance, as
     * deleteItemsAtPosition does.
     */
    private synchronized void syncDatas() {
        downloadBeans.clear();
        //加入下载中
        DownloadBeanDALEx title = new DownloadBeanDALEx();
        // The empty bean id is the only thing that marks this bean as a header; real downloads
        // must carry a non-empty id or they render as headers.
        title.setBeanId("");
        title.setXwname(mContext.getString(R.string.downloadmanager_downloading));
        downloadBeans.add(title);
        // 1: downloading, 2: paused, 4: failed
        downloadBeans.addAll(DownloadBeanDALEx.get().queryFilesByStates(new Integer[]{1, 2, 4}, ORDER_START));

        DownloadBeanDALEx finishedTitle = new DownloadBeanDALEx();
        finishedTitle.setBeanId("");
        finishedTitle.setXwname(mContext.getString(R.string.downloadmanager_downloaded));
        downloadBeans.add(finishedTitle);
        // 3: finished
        downloadBeans.addAll(DownloadBeanDALEx.get().queryFilesByStates(new Integer[]{3}, ORDER_FINISH));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // setItems can install null, which this guard reports as an empty list.
        return downloadBeans == null ? 0 : downloadBeans.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public DownloadBeanDALEx getItem(int position) {
        return downloadBeans == null ? null : downloadBeans.get(position);
    }

    public void setItems(List<DownloadBeanDALEx> downloadBeans) {
        // Stores the caller's list itself, so the next syncDatas clears and refills that same
        // list.
        this.downloadBeans = downloadBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // TextUtils.isEmpty also treats a null bean id as empty, so such a bean is drawn as a
        // header.
        return TextUtils.isEmpty(getItem(position).getBeanId()) ? TYPE_TAG : TYPE_ITEM;
    }

    /**
     * Keys in checkedItems are adapter positions, header rows included, and keys absent from the
     * array read as false. The chosen beans go to DownloadOperateUtil in one batch; this method
     * does not change downloadBeans itself.
     */
    public synchronized void deleteItemsAtPosition(SparseBooleanArray checkedItems) {
        List<DownloadBeanDALEx> deleteItems = new ArrayList<>();
        for (int i = 0; i < downloadBeans.size(); i++) {
            if (checkedItems.get(i)) {
                deleteItems.add(getItem(i));
            }
        }
        DownloadOperateUtil.deleteDownloads(deleteItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Casting a recycled convertView's tag is sound because ListView only passes back views
        // built for the same view type.
        if (getItemViewType(position) == TYPE_TAG) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_repository_downloadtag, parent, false);
                TagHolder holder = new TagHolder(convertView);
                holder.setValue(getItem(position));
                convertView.setTag(holder);
            } else {
                TagHolder holder = (TagHolder) convertView.getTag();
                holder.setValue(getItem(position));
            }
        } else if (getItemViewType(position) == TYPE_ITEM) {
            if (convertView == null) {
                // CheckAbleView inflates the row layout into itself, so DocHolder finds its child
                // views by id inside it.
                convertView = new CheckAbleView(mContext);
                DocHolder docHolder = new DocHolder(convertView);
                docHolder.setValue(getItem(position));
                convertView.setTag(docHolder);
            } else {
                DocHolder docHolder = (DocHolder) convertView.getTag();
                docHolder.setValue(getItem(position));
            }
        }
        return convertView;
    }

    /**
     * Pauses state 1, resumes state 2, opens state 3 and retries state 4; any other state does
     * nothing. The connectivity check runs first for every state except opening a finished file.
     * mContext must be a BasicSherlockActivity or the casts throw ClassCastException.
     */
    public void operate(int position) {
        DownloadBeanDALEx download = downloadBeans.get(position);
        if (download == null)
            return;
        if (download.getDownloadstate() != 3 && !CoreCommonUtil.isConnectInternet(mContext)) {
            ((BasicSherlockActivity) mContext).onToastErrorMsg(mContext.getString(R.string.alert_cannotloadoffline));
            return;
        }
        switch (download.getDownloadstate()) {
            case 1:
                DownloadOperateUtil.pauseDownload(download, (BasicSherlockActivity) mContext);
                break;
            case 2:
                DownloadOperateUtil.resumeDownload(download, (BasicSherlockActivity) mContext);
                break;
            case 3:
                DownloadOperateUtil.openDownload(download, (BasicSherlockActivity) mContext);
                break;
            case 4:
                DownloadOperateUtil.retryDownload(download, (BasicSherlockActivity) mContext);
                break;
        }

    }

    public void setCheckMode(boolean checkMode) {
        this.isCheckMode = checkMode;
    }

    /**
     * Must be paired with unRegister on the same context; unregisterReceiver throws
     * IllegalArgumentException when the receiver is not registered.
     */
    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.DOWNLOAD_STATE_CHANGE);
        filter.addAction(DownloadManager.DOWNLOAD_PROGRESS_CHANGE);
        mContext.registerReceiver(observer, filter);
    }

    public void unRegister() {
        mContext.unregisterReceiver(observer);
    }

    /**
     * Holder for header rows; shows the section title stored as the header bean's name.
     */
    class TagHolder {
        TextView tag;

        TagHolder(View itemView) {
            tag = (TextView) itemView.findViewById(R.id.repository_download_tag);
        }

        void setValue(DownloadBeanDALEx downloadBean) {
            tag.setText(downloadBean.getXwname());
        }
    }

    /**
     * Holder for download rows; each rebind replaces doc and rewrites the views from it, because
     * recycled rows keep what the previous bean set.
     */
    class DocHolder {
        ImageView icon;
        TextView name;
        TextView time;
        TextView size;
        TextView progress;
        ImageView state;
        CheckBox cb;
        DownloadBeanDALEx doc = null;

        DocHolder(View itemView) {
            icon = (ImageView) itemView.findViewById(R.id.item_repository_icon);
            state = (ImageView) itemView.findViewById(R.id.item_repository_state);
            name = (TextView) itemView.findViewById(R.id.item_repository_name);
            time = (TextView) itemView.findViewById(R.id.item_repository_createtime);
            size = (TextView) itemView.findViewById(R.id.item_repository_size);
            progress = (TextView) itemView.findViewById(R.id.item_repository_progress);
            cb = (CheckBox) itemView.findViewById(R.id.item_repository_cbselect);
        }

        void setValue(DownloadBeanDALEx downloadBean) {
            this.doc = downloadBean;

            setItemValue();
        }

        private void setItemValue() {
            icon.setImageResource(DocType.ofType(doc.getXwextension()).getResId());
            name.setText(doc.getXwname());
            if (!TextUtils.isEmpty(doc.getStartTime())) {
                // Keeps only the text before the first space; a value without a space is shown
                // whole.
                time.setText(doc.getStartTime().split(" ")[0]);
            } else {
                time.setText("");
            }
            size.setText(doc.getXwsize());
            // Check mode shows the checkbox in place of the state icon; the switch below re-shows
            // the icon only when check mode is off.
            if (isCheckMode) {
                state.setVisibility(View.GONE);
                cb.setVisibility(View.VISIBLE);
            } else {
                state.setVisibility(View.VISIBLE);
                cb.setVisibility(View.GONE);
            }
            switch (doc.getDownloadstate()) {
                case 1:
                    progress.setVisibility(View.VISIBLE);
                    progress.setText(doc.getProgress() + "%");
                    if (!isCheckMode) {
                        state.setVisibility(View.VISIBLE);
                        state.setImageDrawable(ingIcon);
                    }
                    break;
                case 2:
                    progress.setVisibility(View.VISIBLE);
                    progress.setText(doc.getProgress() + "%");
                    if (!isCheckMode) {
                        state.setVisibility(View.VISIBLE);
                        state.setImageDrawable(pauseIcon);
                    }
                    break;
                // Finished rows hide both the progress text and the state icon in either mode.
                case 3:
                    progress.setVisibility(View.GONE);
                    state.setVisibility(View.GONE);
                    break;
                // A failed row reuses the progress view for the failure message in place of a
                // percentage.
                case 4:
                    progress.setVisibility(View.VISIBLE);
                    progress.setText(mContext.getString(R.string.alert_downloadfailed));
                    if (!isCheckMode) {
                        state.setVisibility(View.VISIBLE);
                        state.setImageDrawable(errorIcon);
                    }
                    break;
            }
        }
    }

    /**
     * Implements Checkable so a ListView in choice mode can set each row's checked state, which is
     * passed on to the inner checkbox.
     */
    class CheckAbleView extends RelativeLayout implements Checkable {

        CheckBox cb;

        public CheckAbleView(Context context) {
            super(context);
            initView();
        }

        public CheckAbleView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView();
        }

        private void initView() {
            // Inflating with this as root attaches the layout's views directly to this
            // RelativeLayout.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_repository_docdownloading, this);
            cb = (CheckBox) view.findViewById(R.id.item_repository_cbselect);
            cb.setBackgroundResource(R.drawable.checkbox_selector);
        }

        @Override
        public void setChecked(boolean checked) {
            cb.setChecked(checked);
        }

        @Override
        public boolean isChecked() {
            return cb.isChecked();
        }

        @Override
        public void toggle() {
            cb.toggle();
        }
    }

    /**
     * Runs on the main thread, the default for receivers registered without a handler, so it can
     * change downloadBeans and notify directly.
     */
    class DownloadObserver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.DOWNLOAD_PROGRESS_CHANGE)) {
                // Only the first bean with a matching id is updated, and headers are skipped by
                // their empty id. An id not in the list changes nothing, and a missing progress
                // extra reads as 0.
                for (DownloadBeanDALEx downloadBean : downloadBeans) {
                    String id = intent.getStringExtra("id");
                    int progress = intent.getIntExtra("progress", 0);
                    if (!TextUtils.isEmpty(downloadBean.getBeanId()) && downloadBean.getBeanId().equals(id)) {
                        downloadBean.setProgress(progress);
                        notifyDataSetChanged();
                        return;
                    }
                }
            } else if (intent.getAction().equals(DownloadManager.DOWNLOAD_STATE_CHANGE) ||
                    intent.getAction().equals(DownloadManager.DOWNLOAD_STATE_DONE) ||
                    intent.getAction().equals(DownloadManager.DOWNLOAD_STATE_ING) ||
                    intent.getAction().equals(DownloadManager.DOWNLOAD_STATE_PAUSE) ||
                    intent.getAction().equals(DownloadManager.DOWNLOAD_STATE_ERROR) ||
                    intent.getAction().equals(DownloadManager.DOWNLOAD_STATE_NOTSTART)) {
                // Any state change reloads both sections from the database, because a bean may
                // move from the active section to the finished one.
                syncDatas();
            }
        }
    }
}
