/*
 * Asks the server whether a newer version exists and reports the outcome through hooks that
 * callers can override. doInBackground sends the current version and platform codes. onPostExecute
 * calls onSuccess when the result is "200" and onFail otherwise, then always broadcasts a settings
 * refresh. showUpdateDialog builds the prompt from the returned entity; accepting starts an
 * ApkDownloadTask, while cancelling a forced update exits the app.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.constant.Constant;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.login.CheckversionEntity;
import net.quarora.crm.widget.CommonDialog;
import net.quarora.crm.receiver.BroadcastConstants;

public class CheckVersionTask extends CrmBackgroundTask {

    /**
     * Set in doInBackground and read in onPostExecute; it is handed to onSuccess only when the
     * request returned "200".
     */
    private CheckversionEntity checkversionEntity;

    public CheckVersionTask(Context context) {
        super(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        try {
            // params[0] is the current version code and params[1] the platform code, both
            // Integers; a missing or non-Integer value is caught and gives null, which then goes
            // to onFail.
            int versioncode = (Integer) params[0];
            int platformcode = (Integer) params[1];
            checkversionEntity = new CheckversionEntity();
            return checkversionEntity.request(versioncode, platformcode);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Success is the literal string "200"; null or any other code is passed to onFail
        // unchanged.
        if (!"200".equals(s)) {
            onFail(s);
        } else {
            onSuccess(checkversionEntity);
        }
        context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_SETTING));
    }

    @Override
    public void startTask(Context context, Object[] params) {
        // Replaces the task's context with the one passed here; the broadcast and the dialog then
        // use it.
        this.context = context;
        if (params == null) {
            params = new Object[0];
        }
        // API level 11 is Honeycomb; from that level on, the parallel pool is used.
        if (Build.VERSION.SDK_INT >= 11) {
            executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(), params);
        } else {
            execute(params);
        }
    }

    public void showUpdateDialog(final CheckversionEntity entity) {
        // Nothing is shown when there is no entity or no download URL.
        if (entity == null || TextUtils.isEmpty(entity.data.updateurl))
            return;
        String versionname = entity.data.versionname;
        String title = String.format(context.getString(R.string.alert_version), versionname);
        String remark = entity.data.getRemark();
        final boolean mustUpdate = entity.data.enforceupdate;
        CommonDialog.Builder builder = new CommonDialog.Builder(context).setMessage(remark).setTitle(title).setNegativeIcon(R.drawable.login_cancellcall, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClickCancel(mustUpdate);
            }
        }).setPositiveButton(context.getString(R.string.alert_updatenow), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String filePath = entity.data.updateurl;
                String[] urls = filePath.split("/");
                // The file name is the last path segment of the URL, so a URL ending in /v2.apk is
                // saved as v2.apk under the update directory.
                String fileName = urls[urls.length - 1];
                String savePath = Constant.UPDATEPATH + "/" + fileName;
                boolean necessary = entity.data.enforceupdate;
                // A forced update gets the blocking download dialog; an optional one gets a
                // notification.
                new ApkDownloadTask(context,necessary).execute(filePath,savePath);
                onClickUpdate(mustUpdate);
            }
        });
        // A forced update has no "later" button, and touching outside does not close the dialog;
        // cancelling it, for example with the back key, calls onClickCancel and then exits the
        // app.
        if (mustUpdate) {
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    onClickCancel(mustUpdate);
                    CrmAppContext.getInstance().exitApp();
                }
            });
            builder.setCanceledOnTouchOutside(false);
        } else {
            // An optional update offers a "later" button; both that button and a plain cancel just
            // call onClickCancel.
            builder.setNegativeButton(context.getString(R.string.alert_updatenexttime), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onClickCancel(mustUpdate);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    onClickCancel(mustUpdate);
                }
            });
        }
        builder.create().show();
    }

    /**
     * Empty hooks that callers override to react; onSuccess receives the parsed version entity.
     */
    public void onSuccess(BaseResponseEntity response) {
    }

    public void onFail(String s) {
    }

    // 更新取消
    public void onClickCancel(boolean force) {

    }

    // 点击更新
    public void onClickUpdate(boolean mustUpdate) {
    }

    @Override
    public void reStart(Context context, Object[] params) {
    }
}
