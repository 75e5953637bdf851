/*
 * Runs a login user-info request in the background and records whether it succeeded. Callers read
 * the outcome through isSuccess once the task has finished.
 */
package net.quarora.crm.task.basic;

import android.content.Context;
import android.os.Build;

import net.quarora.crm.data.entity.login.LoginUserInfoEntity;
import net.quarora.crm.task.CrmBackgroundTask;
import net.quarora.crm.task.TaskManager;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * 异步登录的Task
 */
public class SyncUserInfoTask extends CrmBackgroundTask {

    private String reason = "";
    /**
     * Stays false until onPostExecute runs, so reading it earlier cannot tell a failure from an
     * unfinished task.
     */
    private boolean isSuccess = false;

    public SyncUserInfoTask(Context ctx) {
        super(ctx);
    }

    @Override
    protected String doInBackground(Object... params) {
        LoginUserInfoEntity loginUserInfoEntity = new LoginUserInfoEntity();
        return loginUserInfoEntity.request();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Only an exact match with the success tag counts; a null or any other response sets the
        // flag to false.
        if (BaseResponseEntity.TAG_SUCCESS.equals(result)){
            setSuccess(true);
        }else{
            setSuccess(false);
        }
    }

    @Override
    public void startTask(Context ctx, Object[] params) {
        // The given context replaces the inherited context field before execution starts.
        this.context = ctx;
        if (params == null)
            params = new Object[]{};
        // On Honeycomb and later the request runs on the shared parallel pool; older platforms use
        // the default execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(),
                    params);
        } else {
            super.execute(params);
        }
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    @Override
    public void reStart(Context ctx, Object[] params) {

    }

}
