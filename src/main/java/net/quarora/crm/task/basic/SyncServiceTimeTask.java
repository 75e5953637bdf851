/*
 * Requests the service time in the background and, when the reply is anything other than the
 * success tag, routes the failure to the session-failed screen. startTask picks the executor and
 * doInBackground makes the blocking request, returning its response string. onPostExecute then
 * runs on the UI thread and either opens that screen or, when one is already open, sends a
 * broadcast instead.
 */
package net.quarora.crm.task.basic;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.entity.office.ServiceTimeEntity;
import net.quarora.crm.task.CrmBackgroundTask;
import net.quarora.crm.task.TaskManager;
import net.quarora.crm.ui.SessionFailedActivity;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class SyncServiceTimeTask extends CrmBackgroundTask {
    public SyncServiceTimeTask(Context ctx) {
        super(ctx);
    }

    @Override
    public void reStart(Context ctx, Object[] params) {
    }

    @Override
    protected String doInBackground(Object... params) {
        ServiceTimeEntity serviceTimeEntity = new ServiceTimeEntity();
        return serviceTimeEntity.request();
    }

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        // A null result is ignored, as is the success tag; any other string is treated as the
        // failure message.
        if (result != null && !result.equals(BaseResponseEntity.TAG_SUCCESS)) {
            SessionFailedActivity sfa = (SessionFailedActivity) CrmObjectCache.getInstance().getActivityInTree(SessionFailedActivity.class
                    .getName());
            // When no such screen is in the activity tree, a new one is opened carrying the
            // message under "Tag_text". Otherwise a REFRESH_SERVICETIME broadcast is sent instead
            // of opening a second copy.
            if (sfa == null) {
                Intent intent = new Intent(context, SessionFailedActivity.class);
                intent.putExtra("Tag_text", result);
                context.startActivity(intent);
            }else{
                context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_SERVICETIME));
            }
        }
    }


    @Override
    public void startTask(Context ctx, Object... params) {
        if (params == null)
            params = new Object[]{};
        // From Honeycomb on, the task runs on the shared parallel pool from TaskManager rather
        // than the default executor; older platforms fall back to execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(),
                    params);
        } else {
            super.execute(params);
        }
    }
}
