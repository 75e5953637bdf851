/*
 * Static helpers that a screen calls with a DownloadBeanDALEx. startDownload picks resume, retry
 * or a new DownloadManager task from the bean's stored state, and resumeDownload and retryDownload
 * simply route to it. openDownload builds a view Intent for the finished file and reports a
 * missing file or a missing viewer through the activity's error toast. pauseDownload and
 * deleteDownloads pass straight to the DownloadManager singleton.
 */
package net.quarora.crm.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.util.breakpointdownloader.DownloadManager;

/**
 * What a click on a downloadable file does: start (or resume, or retry) its download, or open
 * the downloaded copy.
 */
public class DownloadOperateUtil {

    public static void startDownload(DownloadBeanDALEx bean, BasicSherlockActivity activity) {
        if (bean == null) {
            return;
        }
        // Without a network nothing is queued, and the user sees only the network error toast.
        if (!CoreCommonUtil.isNetworkAvailable(activity)) {
            activity.onToastErrorMsg(activity.getString(R.string.network_failed));
            return;
        }
        switch (bean.getDownloadstate()) {
            case DownloadBeanDALEx.STATE_DOWNLOAD_PAUSE:
                DownloadManager.getInstance().resumeTask(bean);
                break;
            case DownloadBeanDALEx.STATE_DOWNLOAD_ERROR:
                DownloadManager.getInstance().retryTask(bean);
                break;
            // Any other state, such as a bean that never started, is added as a new task.
            default:
                DownloadManager.getInstance().addTask(bean);
                break;
        }
    }

    /**
     * Opens the downloaded file with an app that views its type.
     */
    public static void openDownload(DownloadBeanDALEx bean, BasicSherlockActivity activity) {
        File file = bean == null ? null : new File(bean.getAbsolutePath());
        if (file == null || !file.exists()) {
            activity.onToastErrorMsg(activity.getString(R.string.alert_downloadfailed));
            return;
        }
        // The extension is taken from the name alone. For "Report.PDF" it is "PDF", which is
        // lowercased to "pdf" for the MIME lookup.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(CoreFileUtils.getUriFromFile(activity, file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app for the type, the exception's message is shown instead of the activity
            // failing.
            activity.onToastErrorMsg(e.getMessage());
        }
    }

    public static void pauseDownload(DownloadBeanDALEx bean, BasicSherlockActivity activity) {
        DownloadManager.getInstance().pauseTask(bean.getBeanId());
    }

    public static void resumeDownload(DownloadBeanDALEx bean, BasicSherlockActivity activity) {
        startDownload(bean, activity);
    }

    public static void retryDownload(DownloadBeanDALEx bean, BasicSherlockActivity activity) {
        startDownload(bean, activity);
    }

    public static void deleteDownloads(List<DownloadBeanDALEx> beans) {
        DownloadManager.getInstance().deleteTask(beans);
    }
}
