/*
 * Runs a login in the background: fetches a server RSA public key, encrypts the timestamp-prefixed
 * password with it, submits the login, and reports each stage to an OnLoginListener. After a "200"
 * result it starts a version check; when no update URL comes back, or onClickCancel reports no
 * update, validateSuccessTask starts ten sync tasks and waits on a CountDownLatch sized to them.
 * Each sync task reports a weighted progress value on success and counts the latch down when it
 * finishes or is cancelled. The isCancel flag, the basicTask list and the latch are the state
 * shared between the outer task, the version check and the sync tasks. An AsyncTask executes only
 * once, so each login attempt needs a new LoginTask.
 */
package net.quarora.crm.task.basic;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.CoreRSAUtil;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.login.CheckversionEntity;
import net.quarora.crm.data.entity.login.GetPublicKeyEntity;
import net.quarora.crm.data.entity.login.LoginInEntity;
import net.quarora.crm.task.CheckVersionTask;
import net.quarora.crm.task.CrmBackgroundTask;
import net.quarora.crm.task.TaskManager;

public class LoginTask extends CrmBackgroundTask {

    // Relative weights of each login step, used to compute the progress percentage
    private static int timeweight_validatesuccess = 1;
    private static int timeweight_basicsuccess = 4;
    private static int timeweight_dicsuccess = 3;
    private static int timeweight_entitysuccess = 5;
    private static int timeweight_flowsuccess = 2;
    private static int timeweight_msgsuccess = 1;
    private static int timeweight_powersuccess = 4;
    private static int timeweight_userinfosuccess = 2;
    private static int timeweight_chatgroupsuccess = 1;
    private static int timeweight_productsuccess = 2;
    private static int timeweight_languagetypesuccess = 1;
    private static int timeweight_checkappversion = 1;

    /**
     * Sum of all twelve weights, 27, used as the divisor in getProgressSizeByTimeWeight.
     */
    private static int timeweightsum = timeweight_flowsuccess + timeweight_basicsuccess + timeweight_dicsuccess + timeweight_entitysuccess +
            timeweight_userinfosuccess + timeweight_validatesuccess + timeweight_productsuccess + timeweight_powersuccess + timeweight_chatgroupsuccess +
            timeweight_msgsuccess + timeweight_checkappversion + timeweight_languagetypesuccess;

    /**
     * Only this taskType makes doInBackground do any work; any other value returns null, which
     * onPostExecute treats as a failed validation.
     */
    public static final int Type_Login = 10101;
    private String eAccount;
    private String password;
    private boolean rememberPsw;

    private int taskType;

    private Context context;

    /**
     * Created in onPostExecute after validation succeeds, with one count per sync task (10). It
     * must exist before validateSuccessTask waits on it and before any sync callback counts down.
     */
    CountDownLatch latch;
    /**
     * Set by any cancellation callback and read by validateSuccessTask.onPostExecute to choose
     * between the cancel report and the success or failure report.
     */
    boolean isCancel = false;
    /**
     * Holds the sync tasks only between a successful validation and the end of the sync stage, so
     * cancelLogin and isLoginRunning see them only during that window.
     */
    private List<CrmBackgroundTask> basicTask = new ArrayList<>();

    /**
     * Created lazily in onPreExecute. onPostExecute reads its security data when the result is not
     * "200".
     */
    private LoginInEntity loginInEntity;

    private OnLoginListener onLoginListener;

    /**
     * Runs after validation and gates the sync stage. Only its no-update success path and
     * onClickCancel with bUpdate false start validateSuccessTask.
     */
    CheckVersionTask syncAppVersionTask = new CheckVersionTask(context) {
        @Override
        public void onSuccess(BaseResponseEntity baseResponseEntity) {
            CheckversionEntity entity = (CheckversionEntity) baseResponseEntity;
            CrmObjectCache.getInstance().setCheckversionEntity(entity);
            // No update URL means no update is pending. The version-check weight (1, giving 3) is
            // reported, and the sync stage starts.
            if (entity.data == null || TextUtils.isEmpty(entity.data.updateurl)) {
                if (onLoginListener != null) {
                    onLoginListener.onValidateSuccess(getProgressSizeByTimeWeight(timeweight_checkappversion));
                }
                validateSuccessTask.execute();
            } else {
                // Login does not proceed from this branch; it resumes only through onClickCancel
                // with bUpdate false.
                showUpdateDialog(entity);
            }
        }

        @Override
        public void onClickUpdate(boolean bUpdate) {
            // Choosing to update abandons the login, clearing auto-login and the stored token
            // through cancelLogin.
            cancelLogin();
        }

        @Override
        public void onClickCancel(boolean bUpdate) {
            // bUpdate false continues into the sync stage; true cancels the login just as
            // onClickUpdate does.
            if (!bUpdate) {
                validateSuccessTask.execute();
            } else {
                cancelLogin();
            }
        }

        @Override
        public void onFail(String ex) {
            super.onFail(ex);
            // The listener receives onLoginCancel from cancelLogin as well as the onLoginFailed
            // call below.
            cancelLogin();
            if (onLoginListener != null) {
                onLoginListener.onLoginFailed(true, ex);
            }
        }
    };

    /**
     * Every sync task below follows this pattern. It reports progress only on success but always
     * counts the latch down, so the wait ends after all ten have finished, whatever their outcome.
     * The basic-data weight of 4 gives 400/27 = 14.
     */
    SyncBasicDataTask basictask = new SyncBasicDataTask(context) {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isSuccess()) {
                if (onLoginListener != null) {
                    onLoginListener.onSyncBasicDataSuccess(getProgressSizeByTimeWeight(timeweight_basicsuccess));
                }
                System.out.println("latch --------- SyncBasicDataTask success!");
            }
            // Counting down on failure too is what lets validateSuccessTask wake up and report
            // which step failed.
            latch.countDown();
            System.out.println("latch --------- SyncBasicDataTask countDown!");
        }

        // Only flags the cancellation. The countdown sits in the String overload so that one
        // cancelled task releases the latch once.
        @Override
        protected void onCancelled() {
            super.onCancelled();
            isCancel = true;
        }

        // Counts down so that a cancelled task does not leave validateSuccessTask waiting forever.
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            latch.countDown();
            isCancel = true;
        }
    };

    /**
     * Weight 3, giving 300/27 = 11.
     */
    SyncDicDataTask dictask = new SyncDicDataTask(context) {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isSuccess()) {
                if (onLoginListener != null) {
                    onLoginListener.onSyncDicDataSuccess(getProgressSizeByTimeWeight(timeweight_dicsuccess));
                }
                System.out.println("latch --------- SyncDicDataTask success!");
            }
            latch.countDown();
            System.out.println("latch --------- SyncDicDataTask countDown!");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isCancel = true;
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            latch.countDown();
            isCancel = true;
        }
    };

    /**
     * Weight 5, the largest, giving 500/27 = 18.
     */
    SyncEntityDataTask entitytask = new SyncEntityDataTask(context) {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isSuccess()) {
                if (onLoginListener != null) {
                    onLoginListener.onSyncEntityDataSuccess(getProgressSizeByTimeWeight(timeweight_entitysuccess));
                }
                System.out.println("latch --------- SyncEntityDataTask success!");
            }
            latch.countDown();
            System.out.println("latch --------- SyncEntityDataTask countDown!");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isCancel = true;
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            latch.countDown();
            isCancel = true;
        }
    };

    /**
     * Weight 2, giving 200/27 = 7.
     */
    SyncFlowDataTask flowtask = new SyncFlowDataTask(context) {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isSuccess()) {
                if (onLoginListener != null) {
                    onLoginListener.onSyncFlowDataSuccess(getProgressSizeByTimeWeight(timeweight_flowsuccess));
                }
                System.out.println("latch --------- SyncFlowDataTask success!");
            }
            latch.countDown();
            System.out.println("latch --------- SyncFlowDataTask countDown!");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isCancel = true;
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            latch.countDown();
            isCancel = true;
        }
    };

    /**
     * Weight 1, giving 100/27 = 3.
     */
    SyncMsgDataTask msgtask = new SyncMsgDataTask(context) {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isSuccess()) {
                if (onLoginListener != null) {
                    onLoginListener.onSyncMsgDataSuccess(getProgressSizeByTimeWeight(timeweight_msgsuccess));
                }
                System.out.println("latch --------- SyncMsgDataTask success!");
            }
            latch.countDown();
            System.out.println("latch --------- SyncMsgDataTask countDown!");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isCancel = true;
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            latch.countDown();
            isCancel = true;
        }
    };

    /**
     * Weight 4, giving 400/27 = 14.
     */
    SyncPowerDataTask powertask = new SyncPowerDataTask(context) {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isSuccess()) {
                if (onLoginListener != null) {
                    onLoginListener.onSyncPowerDataSuccess(getProgressSizeByTimeWeight(timeweight_powersuccess));
                }
                System.out.println("latch --------- SyncPowerDataTask success!");
            }
            latch.countDown();
            System.out.println("latch --------- SyncPowerDataTask countDown!");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isCancel = true;
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            latch.countDown();
            isCancel = true;
        }
    };

    /**
     * Weight 2, giving 7.
     */
    SyncProductDataTask producttask = new SyncProductDataTask(context) {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isSuccess()) {
                if (onLoginListener != null) {
                    onLoginListener.onSyncProductDataSuccess(getProgressSizeByTimeWeight(timeweight_productsuccess));
                }
                System.out.println("latch --------- SyncProductDataTask success!");
            }
            latch.countDown();
            System.out.println("latch --------- SyncProductDataTask countDown!");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isCancel = true;
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            latch.countDown();
            isCancel = true;
        }
    };

    /**
     * Weight 2, giving 7.
     */
    SyncUserInfoTask task_userinfo = new SyncUserInfoTask(context) {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isSuccess()) {
                if (onLoginListener != null) {
                    onLoginListener.onSyncUserInfoSuccess(getProgressSizeByTimeWeight(timeweight_userinfosuccess));
                }
                System.out.println("latch --------- SyncUserInfoTask success!");
            }
            latch.countDown();
            System.out.println("latch --------- SyncUserInfoTask countDown!");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isCancel = true;
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            latch.countDown();
            isCancel = true;
        }
    };

    /**
     * Weight 1, giving 3.
     */
    SyncChatGroupTask task_chatgroup = new SyncChatGroupTask(context) {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isSuccess()) {
                if (onLoginListener != null) {
                    onLoginListener.onSyncChatGroupSuccess(getProgressSizeByTimeWeight(timeweight_chatgroupsuccess));
                }
                System.out.println("latch --------- SyncChatGroupTask success!");
            }
            latch.countDown();
            System.out.println("latch --------- SyncChatGroupTask countDown!");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isCancel = true;
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            latch.countDown();
            isCancel = true;
        }
    };

    /**
     * Weight 1, giving 3.
     */
    SyncMultiLanguageTypeTask task_languagetype = new SyncMultiLanguageTypeTask(context) {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isSuccess()) {
                if (onLoginListener != null) {
                    onLoginListener.onSyncLanguageTypeSuccess(getProgressSizeByTimeWeight(timeweight_languagetypesuccess));
                }
                System.out.println("latch --------- SyncMultiLanguageTypeTask success!");
            }
            latch.countDown();
            System.out.println("latch --------- SyncMultiLanguageTypeTask countDown!");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isCancel = true;
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            latch.countDown();
            isCancel = true;
        }
    };

    /**
     * Starts the ten sync tasks, waits off the UI thread until all have counted down, and then
     * reports a single overall result. It is run with execute(), so only the first call of
     * execute() on it is accepted.
     */
    AsyncTask<String, Integer, Boolean> validateSuccessTask = new AsyncTask<String, Integer, Boolean>() {
        @Override
        protected void onPreExecute() {
            // onPreExecute runs before doInBackground, so all ten tasks are started before the
            // await begins and none can count down against a missing latch.
            basictask.startTask(context, new Object[0]);
            dictask.startTask(context, new Object[0]);
            entitytask.startTask(context, new Object[0]);
            flowtask.startTask(context, new Object[0]);
            msgtask.startTask(context, new Object[0]);
            powertask.startTask(context, new Object[0]);
            producttask.startTask(context, new Object[0]);
            task_userinfo.startTask(context, new Object[0]);
            task_chatgroup.startTask(context, new Object[0]);
            task_languagetype.startTask(context, new Object[0]);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                System.out.println(" latch ---------- await 等待所有线程执行完成后才进入主界面");
                // Has no timeout. It returns only after ten countdowns, or when the thread is
                // interrupted, as cancel(true) from cancelLogin does.
                latch.await();
                System.out.println(" latch ---------- await finish(), 开始修改界面 ");
            } catch (InterruptedException e) {
                // After an interrupt the method still returns normally. If the task was cancelled,
                // AsyncTask delivers onCancelled instead of onPostExecute.
                e.printStackTrace();
            }
            // The Boolean result is never read; onPostExecute decides from the sync tasks' own
            // state.
            return null;
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            isCancel = true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // A single cancelled sync task turns the whole outcome into a cancel report, even if
            // the others succeeded.
            if (isCancel) {
                // 取消登陆
                if (onLoginListener != null) {
                    onLoginListener.onLoginCancel();
                }
            } else {
                if (basictask.isSuccess() && dictask.isSuccess() && entitytask.isSuccess() && flowtask.isSuccess() &&
                        msgtask.isSuccess() && task_userinfo.isSuccess() && task_chatgroup.isSuccess() && powertask.isSuccess() &&
                        producttask.isSuccess() && task_languagetype.isSuccess()) {
                    if (onLoginListener != null) {
                        onLoginListener.onLoginSuccess();
                    }
                } else {
                    // Any failed sync task turns off auto-login, so the next start asks for
                    // credentials again.
                    CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.IsAutoLogin, false);

                    // Messages are gathered in a fixed order, and only the first goes to the
                    // listener. If the dictionary and permission tasks both fail, only the
                    // dictionary message is reported.
                    List<String> msgs = new ArrayList<>();
                    if (!basictask.isSuccess()) msgs.add("加载基础数据失败");
                    if (!dictask.isSuccess()) msgs.add("加载字典数据失败");
                    if (!entitytask.isSuccess()) msgs.add("加载实体数据失败");
                    if (!flowtask.isSuccess()) msgs.add("加载流程配置失败");
                    if (!msgtask.isSuccess()) msgs.add("加载消息分组失败");
                    if (!powertask.isSuccess()) msgs.add("加载权限数据失败");
                    if (!task_userinfo.isSuccess()) msgs.add("加载个人信息失败");
                    if (!task_chatgroup.isSuccess()) msgs.add("加载群组信息失败");
                    if (!producttask.isSuccess()) msgs.add("加载产品数据失败");
                    if (!task_languagetype.isSuccess()) msgs.add("加载多语言类型失败");
                    if (onLoginListener != null && msgs.size() > 0) {
                        onLoginListener.onLoginFailed(true, msgs.get(0));
                    }
                }
            }
            // Emptying the list means isLoginRunning now depends only on this task's own status,
            // and cancelLogin has no sync tasks left to cancel.
            basicTask.clear();
        }
    };

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (onLoginListener != null) {
            onLoginListener.onLoginStart();
        }
        // Keeps an entity that already exists, so the same LoginInEntity is the one inspected
        // later in onPostExecute.
        if (loginInEntity == null) {
            loginInEntity = new LoginInEntity();
        }
    }

    @Override
    protected String doInBackground(Object... objects) {
        String ret = null;
        switch (taskType) {
            case Type_Login:
                // Expects the account String, the password String and a boolean remember flag, in
                // that order. A wrong type fails the cast, and a null flag fails unboxing.
                eAccount = (String) objects[0];
                password = (String) objects[1];
                rememberPsw = (boolean) objects[2];

                GetPublicKeyEntity runningEntity = new GetPublicKeyEntity();
                // The request returns a status string, where "200" means success. Any other value
                // is returned as is and becomes the error text in onPostExecute.
                ret = runningEntity.request();
                if ("200".equals(ret)) {
                    // 加密密码
                    String encryptedPassword = null;
                    try {
                        // The plaintext is "<timestamp>_<password>" as bytes in the platform
                        // default charset, encrypted with the server's key.
                        encryptedPassword = CoreRSAUtil.encryptByPublicKey((runningEntity.data.timestamp + "_" + password).getBytes(), runningEntity.data.rsapublickey);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // This fixed text reaches onValidateFailed unless the login entity carries
                        // a security policy result.
                        ret = "加密密码失败";
                        return ret;
                    }
                    // The login request receives the account, the password, the public key, the
                    // encrypted value and the remember flag.
                    ret = loginInEntity.request(eAccount, password, runningEntity.data.rsapublickey, encryptedPassword, rememberPsw, 1);
                } else {
                    return ret;
                }
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    protected void onPostExecute(java.lang.String s) {
        super.onPostExecute(s);
        // "200" means the credentials were accepted, and the version check and sync stage follow.
        if ("200".equals(s)) {
            // 校验成功
            if (onLoginListener != null) {
                // 更新登陆进度
                onLoginListener.onValidateSuccess(getProgressSizeByTimeWeight(timeweight_validatesuccess));

                // The list and the latch are rebuilt only inside the listener check, so with no
                // listener set the version check and sync stage never start.
                basicTask.clear();
                basicTask.add(basictask);
                basicTask.add(dictask);
                basicTask.add(entitytask);
                basicTask.add(flowtask);
                basicTask.add(msgtask);
                basicTask.add(powertask);
                basicTask.add(task_userinfo);
                basicTask.add(task_chatgroup);
                basicTask.add(producttask);
                basicTask.add(task_languagetype);
                // The count (10) must match the number of sync tasks that count down, or await
                // never returns.
                latch = new CountDownLatch(basicTask.size());

                // Starts the version check with the app's version code. Its callbacks decide
                // whether the sync stage runs.
                syncAppVersionTask.startTask(context, new Object[]{CoreCommonUtil.getVersionCode(context), 7});
            }
        } else if (loginInEntity.data != null && loginInEntity.data.security != null &&
                (loginInEntity.data.security.getPolicy_reuslt() != 0)) {
            // A rejected login whose response carries a non-zero policy result is reported as a
            // password-policy case, with its code and message, not as a plain failure.
            if (onLoginListener != null) {
                onLoginListener.onPasswordValidate(loginInEntity.data.security.getPolicy_reuslt(), loginInEntity.data.security.getPolicy_msg());
            }
        } else {
            // A null or empty result, such as one from a taskType other than Type_Login, is shown
            // as the fixed timeout text.
            String errorStr = TextUtils.isEmpty(s) ? "登陆超时" : s;
            if (onLoginListener != null) {
                onLoginListener.onValidateFailed(errorStr);
            }
        }
    }

    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);
        // Cancelling this task before onPostExecute means the version check and sync stage never
        // start.
        isCancel = true;
    }

    @Override
    public void reStart(Context context, Object[] Params) {
    }

    /**
     * The stored context starts the nested tasks, and cancelLogin casts it to Activity, so it must
     * be an Activity for cancellation to work.
     */
    public LoginTask(Context base, int taskType) {
        super(base);
        this.context = base;
        this.taskType = taskType;
    }

    @Override
    public void startTask(Context context, Object... Params) {
        // On Honeycomb and later the login runs on TaskManager's single task pool; older platforms
        // use execute(). The context argument is not used here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            executeOnExecutor(TaskManager.getInstance().getSingleTaskPool(), Params);
        else
            execute(Params);
    }

    /**
     * Must be set before startTask; without it no progress is reported and the sync stage never
     * begins.
     */
    public void setLoginSuccessListener(OnLoginListener onLoginListener) {
        this.onLoginListener = onLoginListener;
    }


    /**
     * Callback order: onLoginStart, then one of onValidateSuccess, onPasswordValidate or
     * onValidateFailed. After a success, onValidateSuccess comes again from the version check, the
     * sync callbacks follow in completion order, and onLoginSuccess, onLoginFailed or
     * onLoginCancel comes last. Progress values are per-step amounts; because every division
     * truncates, the twelve together add up to 93, not 100.
     */
    public interface OnLoginListener {
        public void onLoginStart();

        public void onValidateSuccess(int progress);

        public void onPasswordValidate(int policy_result, String MSG);

        public void onValidateFailed(String errorMsg);

        public void onSyncBasicDataSuccess(int progress);

        public void onSyncDicDataSuccess(int progress);

        public void onSyncEntityDataSuccess(int progress);

        public void onSyncFlowDataSuccess(int progress);

        public void onSyncMsgDataSuccess(int progress);

        public void onSyncPowerDataSuccess(int progress);

        public void onSyncUserInfoSuccess(int progress);

        public void onSyncProductDataSuccess(int progress);

        public void onSyncLanguageTypeSuccess(int progress);

        public void onSyncChatGroupSuccess(int progress);

        public void onLoginSuccess();

        /**
         * Every call in this class passes true for the flag.
         */
        public void onLoginFailed(boolean b, String msg);

        public void onLoginCancel();
    }

    /**
     * Stops the outer task, the waiting task and every listed sync task, then clears auto-login
     * and the stored token. Cancelling an AsyncTask that has already finished has no effect, so
     * calling this late is harmless to the tasks, but the preferences are still reset.
     */
    public void cancelLogin() {
        this.cancel(true);
        validateSuccessTask.cancel(true);
        for (CrmBackgroundTask task : basicTask) {
            task.cancel(true);
        }
        basicTask.clear();

        CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.IsAutoLogin, false);
        CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.LastToken, "");
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onLoginListener != null) {
                    onLoginListener.onLoginCancel();
                }
            }
        });

    }

    /**
     * True while any listed sync task or this task itself is running and not cancelled. Outside
     * the sync stage the list is empty, so only this task's status counts.
     */
    public boolean isLoginRunning() {
        for (CrmBackgroundTask task : basicTask) {
            if (task.getStatus() == AsyncTask.Status.RUNNING && task.isCancelled() != true) {
                return true;
            }
        }
        if (this.getStatus() == AsyncTask.Status.RUNNING && this.isCancelled() != true) {
            return true;
        }

        for (CrmBackgroundTask task : basicTask) {
            if (task.getStatus() == AsyncTask.Status.RUNNING && task.isCancelled() != true) {
                return true;
            }
        }

        return false;
    }

    /**
     * Integer division truncates the result; for example, weight 4 gives 400/27 = 14.
     */
    private int getProgressSizeByTimeWeight(int index) {
        return 100 * index / timeweightsum;
    }
}
