/*
 * Runs one of four team-stream requests, chosen by the task type passed to the constructor, and
 * broadcasts a matching refresh when it finishes. doInBackground picks the service call and reads
 * its arguments from params. onPostExecute sends its broadcast whatever the result, and the
 * new-post type sends none. These tasks run on the shared parallel pool.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.quarora.crm.data.service.CRMTeamService;
import net.quarora.crm.receiver.BroadcastConstants;

public class CRMTeamTask extends CrmBackgroundTask {

    public static final int Task_ReceiveCRMTeam = 0x64;//获取信息流
    public static final int Task_ReceiveCRMTeamMore = 0x65;//获取更多信息流
    public static final int Task_CRMTeamInfo = 0x66;//获取信息流详情
    public static final int Task_CRMTeamNew = 0x67; //发送信息流的信息


    Context context;

    /**
     * One of the Task_ constants; any other value makes doInBackground return null.
     */
    private int taskType;

    private String crmteamId;

    public CRMTeamTask(Context context,int taskType) {
        super(context);
        this.context = context;
        this.taskType = taskType;
    }

    @Override
    protected String doInBackground(Object... params) {

        CRMTeamService service = new CRMTeamService();
        try {
            String json = null;
            switch (taskType) {
                case Task_ReceiveCRMTeam:
                    // The first page passes an empty string as the first argument and params[0] as
                    // the second; the "more" variant takes both arguments from params.
                    json = service.receiverCRMTeam("",(String)params[0]);
                    break;
                case Task_ReceiveCRMTeamMore:
                    json = service.receiverCRMTeam((String)params[0],(String)params[1]);
                    break;
                case Task_CRMTeamInfo:
                    crmteamId = (String) params[0];
                    json = service.crmteamInfo(crmteamId);
                    break;
                case Task_CRMTeamNew:
                    json = service.crmteamNew((String)params[0]);
                    break;
                default:
                    break;
            }
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        //按任务类型发送刷新广播
        if(taskType == Task_ReceiveCRMTeam){
            context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_CRMTEAM));
        } else if(taskType == Task_CRMTeamInfo){
            context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_CRMTEAM_INFO));
        } else if(taskType == Task_CRMTeamNew){

        } else if(taskType == Task_ReceiveCRMTeamMore){
            context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_CRMTEAM_FOOT));
        }
    }

    @Override
    public void startTask(Context context, Object[] params) {
        if (params == null) {
            params = new Object[0];
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Unlike the photo task, these requests use the parallel pool, so several can overlap.
            executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(), params);
        } else {
            execute(params);
        }
    }

    @Override
    public void reStart(Context context, Object[] params) {

    }
}
