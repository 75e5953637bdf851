/*
 * Application entry point that sets up process-wide services each time the process starts.
 * onCreate first stores the application context in CrmAppContext and then opens the common
 * database. It also opens the database of the last account when one is recorded. After that it
 * starts image loading, location, push, tasks, maps, logging, language and crash reporting.
 * getProcessName reads the current process's command line so that crash uploads can be limited to
 * the main process.
 */
package net.quarora.crm.base;

import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.stetho.Stetho;
import com.lzy.okgo.OkGo;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.quarora.widgetlib.location_map.QuaroraLocationService;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.push.QuaroraPushManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import net.quarora.crm.BuildConfig;
import net.quarora.crm.corelib.constant.Constant;
import net.quarora.crm.corelib.util.CoreImageURLUtils;
import net.quarora.crm.task.TaskManager;
import net.quarora.crm.util.MultiLanguageUtil;

public class CrmApplication extends MultiDexApplication {

    public static boolean isDebug=false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate runs, so classes outside the main dex
        // can be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the chosen language after a system configuration change such as a locale
        // switch.
        MultiLanguageUtil.autoUpdateLanguageEnviroment(CrmAppContext.getContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Stetho.initializeWithDefaults(this);
        OkGo.getInstance().init(this);

        Log.d("CrmApplication Debug", "Application OnCreate");

        // Must come before the database calls below, because getQuaroraDbFromUserAccunt builds
        // QuaroraDB from CrmAppContext.getContext().
        CrmAppContext.setContext(getApplicationContext());
        CrmAppContext.getInstance().setServiceTime(System.currentTimeMillis() + "");
        CrmAppContext.getInstance().getServiceTimer().start();

        // 初始化数据库
        CrmObjectCache.getInstance().getQuaroraDbFromUserAccunt(CrmAppContext.DB_COMMON);
        // Each database call makes its account the current one, so the account database, when
        // present, takes over from the common one opened just before.
        if (!TextUtils.isEmpty(CrmAppContext.getInstance().getLastOriginalAccount())) {
            CrmObjectCache.getInstance().getQuaroraDbFromUserAccunt();
        }
        Constant.setAppPath(this.getPackageName());
        initQuaroraImageLoader(getApplicationContext());
        QuaroraLocationService.init(this.getApplicationContext());
        QuaroraPushManager.init(this.getApplicationContext());
        TaskManager.getInstance();
        SDKInitializer.initialize(this);

        // Logger
        Logger.init("QuaroraCrm").methodCount(10).hideThreadInfo();

        // 自动更新多语言
        MultiLanguageUtil.autoUpdateLanguageEnviroment(this);

        // crashreport
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Only the process whose name equals the package name, or whose name could not be read,
        // uploads reports; the app's other processes do not.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", isDebug, strategy);
        CrashReport.setUserId(CrmAppContext.getInstance().getLastOriginalAccount());
    }

    private void initQuaroraImageLoader(Context context) {
        QuaroraImageLoader.init(context);
        CoreImageURLUtils.setHost(BuildConfig.FILE_HOST);

        CoreImageURLUtils.setSecretKey("YOUR_SECRET_KEY");
    }

    /**
     * 获取进程号对应的进程名
     *
     * @param pid 进程号
     * @return 进程名
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the process name followed by NUL bytes, which String.trim strips
            // because they count as whitespace; any failure, including a missing file, ends in
            // null.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
