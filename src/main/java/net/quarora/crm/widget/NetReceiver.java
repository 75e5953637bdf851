/*
 * Reacts to connectivity broadcasts and skips the first one each instance receives. On loss of
 * network it stops the send queue, records the IDs of running downloads and pauses all downloads.
 * onWifiOnline resumes the recorded tasks at once. onDataOnline pauses everything and asks the
 * user on the top Activity before resuming over mobile data. The recorded IDs are static and so
 * shared by all receiver instances.
 */
package net.quarora.crm.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quarora.widgetlib.common.sweet.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.sendqueue.SendQueueHandler;
import net.quarora.crm.util.breakpointdownloader.DownloadManager;

public class NetReceiver extends BroadcastReceiver {

    /**
     * Replaced on each offline event and not cleared after a resume, so a later resume retries the
     * same IDs.
     */
    private static final List<String> downloadingIds = new ArrayList<>();

    /**
     * Per instance, so each newly created receiver drops its own first broadcast.
     */
    private boolean isInit = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isInit) {
            //过滤第一次
            isInit = true;
            return;
        }
        // Any failure in the handlers is printed and dropped, so a broadcast never throws out of
        // onReceive.
        try {
            Log.v("性能调试", getClass().getSimpleName() + "网络变化，isNetworkAvailable = " + CoreCommonUtil.isNetworkAvailable(context));
            if (CoreCommonUtil.isNetworkAvailable(context)) {
                onOnline(context);
            } else {
                onOffline();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onOffline() {
        SendQueueHandler.get().stop();
        downloadingIds.clear();
        // The IDs are taken before pauseAll, so they are the tasks that were running when the
        // network dropped.
        downloadingIds.addAll(DownloadManager.getInstance().getAllDownloadingId());
        DownloadManager.getInstance().pauseAll();
    }

    public void onWifiOnline() {
        resumeDownloading();
    }

    public void onDataOnline() {
        // With no recorded tasks there is nothing to offer, and no dialog is shown.
        if (downloadingIds.size() == 0) return;
        // Paused before asking, so no mobile data is used until the user confirms.
        DownloadManager.getInstance().pauseAll();
        try {
            // If no top Activity can host the dialog, the exception is printed and the downloads
            // stay paused.
            SweetAlertDialog dialog = new SweetAlertDialog(CrmObjectCache.getInstance().getTopActivityInTree(), 3);
            dialog.setTitleText("是否使用手机数据流量下载未完成任务？");
            dialog.setConfirmText(CrmAppContext.getContext().getString(R.string.common_confirm));
            dialog.setCancelText(CrmAppContext.getContext().getString(R.string.common_cancel));
            dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // Cancel only closes the dialog; the tasks stay paused until a later resume.
                    sweetAlertDialog.cancel();
                }
            });
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.cancel();
                    resumeDownloading();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onOnline(Context context) {
    }

    private void resumeDownloading() {
        // The database lookups run on a new thread, off the thread that delivered the broadcast.
        // Each recorded ID is queried and the results go to resumeTask in one batch.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DownloadBeanDALEx> datas = new ArrayList<>();
                for (String id : downloadingIds) {
                    datas.add(DownloadBeanDALEx.get().queryById(id));
                }
                DownloadManager.getInstance().resumeTask(datas);
            }
        }).start();
    }
}
