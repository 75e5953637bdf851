/*
 * Downloads a team photo in the background through CRMTeamService. On success it broadcasts a
 * photo refresh that carries the task id given to the constructor. These tasks run on the shared
 * single-task pool, so photo downloads happen one after another.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.quarora.crm.data.service.CRMTeamService;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class CRMTeamImageTask extends CrmBackgroundTask {

    Context context;

    private String taskid;

    public CRMTeamImageTask(Context context,String taskid) {
        super(context);
        this.context = context;
        this.taskid = taskid;
    }

    @Override
    protected String doInBackground(Object... params) {

        CRMTeamService service = new CRMTeamService();
        try {
            // Expects two string parameters; a missing one or any thrown exception gives null,
            // which onPostExecute treats as failure.
            return service.crmteamDownloadPhoto((String)params[0],(String)params[1]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        //刷新成功后发送广播
        if (BaseResponseEntity.TAG_SUCCESS.equals(s)) {
            Intent intent = new Intent(BroadcastConstants.REFRESH_CRMTEAM_PHOTO);
            intent.putExtra("taskid",taskid);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void startTask(Context context, Object[] params) {
        // Null params are replaced with an empty array before the task runs.
        if (params == null) {
            params = new Object[0];
        }
        // From Honeycomb on, the task runs on the single-task pool; older versions use the default
        // execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(TaskManager.getInstance().getSingleTaskPool(), params);
        } else {
            execute(params);
        }
    }

    @Override
    public void reStart(Context context, Object[] params) {

    }
}
