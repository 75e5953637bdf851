/*
 * A singleton that gathers app-wide lifecycle actions. It clears plugin files on first start or
 * after an APK update and pulls incremental base data in a background loop. It also sends the user
 * to SessionFailedActivity when the login, configuration or system state becomes invalid. The sync
 * keeps one SimpleTask in the task field plus a volatile canceltask flag, which cancelTask sets
 * and the loop checks around each request. UI messages and screen changes use
 * CrmAppContext.getContext() cast to an Activity and run on that activity's UI thread.
 */
package net.quarora.crm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.corelib.constant.Constant;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.data.dalex.basedata.DataVersionDALEx;
import net.quarora.crm.data.dalex.basedata.VersionDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.basicdata.BasicInCrementDataEntity;
import net.quarora.crm.data.model.VersionTypeModel;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.task.TaskManager;
import net.quarora.crm.ui.SessionFailedActivity;
import net.quarora.crm.ui.abstractpage.IHomePage;

public class SystemLogicHelper {
    /**
     * Set by cancelTask and reset in onPreExecute. It is volatile because doInBackground reads it
     * on a worker thread.
     */
    private volatile boolean canceltask=false;
    private static volatile SystemLogicHelper instance;
    /**
     * Double-checked locking: the volatile instance field makes sure other threads see a fully
     * constructed object.
     */
    public static SystemLogicHelper getInstance(){
        if (instance==null){
            synchronized (SystemLogicHelper.class){
                if (instance==null){
                    instance = new SystemLogicHelper();
                }
            }
        }
        return instance;
    }

    public synchronized static void runAppTask(Context context){
        TaskManager.getInstance().startAppTask(context);    //启动应用任务
    }

    public synchronized static void runFirstInstallApp(){
        //首次启动 清除pulgin文件

        File pluginfile = new File(Constant.PATH);
        if (pluginfile.exists()){
            CoreFileUtils.deleteFile(pluginfile);
        }
    }

    public synchronized static void runAfterApkUpdate(){

        File pluginfile = new File(Constant.PATH);
        if (pluginfile.exists()){
            CoreFileUtils.deleteFile(new File(CrmAppContext.PLUGINPATH)); //删除plugin目录
        }
    }

    /**
     * Besides cancel(true), the flag stops the while loop even if a request in progress ignores
     * the interruption.
     */
    public void cancelTask(){
        if (task!=null&&task.getStatus()== AsyncTask.Status.RUNNING){
            task.cancel(true);
            canceltask  = true;
        }
    }

    private SimpleTask task = null;
    /**
     * Only one sync runs at a time, and a call made while one is running returns at once.
     * versionMap supplies the version number for each version field and is forwarded to the
     * response handling.
     */
    public void checkIncrementData(Map<String,Integer> versionMap){
        if (task!=null&&task.getStatus()== AsyncTask.Status.RUNNING) return;
        final Map<String,List<String>> incrementdata = DataVersionDALEx.get().getInCrementDataList(versionMap);
        // An empty result means no version type needs data, so no task is started.
        if (incrementdata.size()==0){
            return;
        }
        task = new SimpleTask() {
            BasicInCrementDataEntity entity;
            List<VersionTypeModel> args = new ArrayList<>();
            // Starts true so the loop always makes at least one request.
            boolean hasmoredata=true;
            Map<String,String> versionargs = new HashMap<>();
            @Override
            protected void onPreExecute() {
                canceltask = false;
                entity = new BasicInCrementDataEntity();
                Set<String> key = incrementdata.keySet();
                 for (String keyi:key){
                     List<String> params = incrementdata.get(keyi);
                     // For each version type this records the number from versionMap, found
                     // through fieldmap, and handleJson receives it later with each response.
                     versionargs.put(DataVersionDALEx.fieldmap.get(keyi),String.valueOf(versionMap.get(DataVersionDALEx.fieldmap.get(keyi))));
                     for (String si:params){
                        VersionTypeModel m = new VersionTypeModel();
                        m.setVersionType(Integer.valueOf(keyi));  //设置版本类型
                        m.setVersionKey(si);  //设置 版本key
                        VersionDALEx ex = VersionDALEx.get().queryBySynckey(si);
                        // A key with no local version row is sent with version 0.
                        m.setRecVersion((ex==null)?0:ex.getRecversion());  //版本号 在表中
                         args.add(m);
                     }
                 }
                showUpdateInfo(CrmAppContext.getContext().getString(R.string.syncdatastart));
            }

            @Override
            protected Object doInBackground(String... params) {
                // Each pass sends args. A successful response that yields a non-empty list
                // replaces args for the next pass, so the loop pages until an empty list, an
                // error, a timeout or cancellation.
                while (hasmoredata&&!canceltask){
                    //需要每次重新请求参数
                    String response = entity.requestJson(args);
                    // After a cancelled request the response is dropped without being handled.
                    if (canceltask){
                        return BaseResponseEntity.TAG_SUCCESS;
                    }
                    entity.handleResponseWithOutCheckVersion(response, new BaseResponseEntity.OnResponseListener<BasicInCrementDataEntity>() {
                        @Override
                        public void onSuccess(String srcjson, BasicInCrementDataEntity cremententity) {
                            List<VersionTypeModel> o = cremententity.handleJson(srcjson,cremententity,versionargs);
                            if (o!=null&&o.size()!=0){
                                hasmoredata=true;
                                args.clear();
                                args.addAll(o);
                            }else{
                                hasmoredata=false;
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            hasmoredata = false;
                        }

                        @Override
                        public void onTimeout() {
                            hasmoredata=false;
                        }
                    });
                }

                // Returns the success tag even when the loop ended on an error or timeout.
                return BaseResponseEntity.TAG_SUCCESS;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // AsyncTask calls onCancelled instead of onPostExecute after cancel, so the end
                // message appears only when the loop finishes on its own.
                showUpdateInfo(CrmAppContext.getContext().getString(R.string.syncdataend));
            }
        };
        task.startTask();
    }

    private synchronized void showUpdateInfo(final String msg){
        // Returns quietly when there is no app context. The cast expects that context to be an
        // Activity.
        final Activity activity = (Activity)CrmAppContext.getContext();
        if (null == activity) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CrmAppContext.getContext(),msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    public  synchronized void runReLogin(){
        runReLoginBase(CrmAppContext.getContext().getString(R.string.alert_accountloginothermachine));
    }

    public  synchronized void runConfigChange(){
        runReLoginBase(CrmAppContext.getContext().getString(R.string.alert_restartforsystemchange));
    }

    public  synchronized void runOutOfDate(){
        runReLoginBase(CrmAppContext.getContext().getString(R.string.alert_systemoutofdate));
    }

    /**
     * The hint is passed as the "Tag_text" extra. A new screen opens only when no
     * SessionFailedActivity is in the activity tree, so repeated triggers do not stack screens.
     */
    public  void runReLoginBase(final String hint){
        final Activity activity = (Activity)CrmAppContext.getContext();
        if (null == activity) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SessionFailedActivity mActivity = (SessionFailedActivity) CrmObjectCache.getInstance().getActivityInTree(SessionFailedActivity.class.getName());
                if (mActivity==null) {
                    Intent intent = new Intent(CrmAppContext.getContext(), SessionFailedActivity.class);
                    intent.putExtra("Tag_text",hint);
                    CrmAppContext.getContext().startActivity(intent);
                }
            }
        });
    }

    public synchronized static void runAlertError(final String error_msg){
        final Activity activity = (Activity)CrmAppContext.getContext();
        if (null == activity) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SessionFailedActivity sessionFailedActivity = (SessionFailedActivity) CrmObjectCache.getInstance().getActivityInTree(SessionFailedActivity.class.getName());
                IHomePage homePage = CrmObjectCache.getInstance().getHomePage();
                // Unlike runReLoginBase, this also requires that a home page is registered before
                // the error screen opens.
                if (sessionFailedActivity==null&&homePage!=null) {
                    Intent intent = new Intent(CrmAppContext.getContext(), SessionFailedActivity.class);
                    intent.putExtra("Tag_text",error_msg);
                    activity.startActivity(intent);
                }
            }
        });
    }

    //删除所有数据库
    public static synchronized void runDatabaseUpgrade(Context context , SQLiteDatabase db){
        // Deletes every database that the context lists, not only the one passed in.
        String s[]=context.databaseList();
        int size = s.length;
        for (int i = 0;i<size;i++){
            context.deleteDatabase(s[i]);
        }
        //清空时间戳
        CrmAppContext.getInstance().writePreferences("lastLoginTime_" + CrmAppContext.getInstance().getLastAccount(), "");
        //重新返回登陆页
        CrmAppContext.getInstance().registerLogion();

    }
}
