/*
 * Starts device location through a cache of one LocationService per map type, either with a single
 * provider or as a Baidu-then-AMAP fallback bounded by a countdown timer. The public entry points
 * first request the fine and coarse location permissions on API 23 and above, then run an
 * environment check. That check can halt the request with a toast, or with a mock-location dialog
 * whose continue button resumes it. The no-permission paths fetch or lazily build the service for
 * a map type, set its option and listener, and restart it. The dual path wraps the caller's
 * listener in two provider listeners that share isSuccess and the single countDownTimer, and each
 * new dual call cancels the previous timer and clears the flag. init must run before getInstance
 * returns anything other than null.
 */
package com.quarora.widgetlib.location_map;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;
import com.quarora.widgetlib.location_map.location.AmapLocationService;
import com.quarora.widgetlib.location_map.location.BaiduLocationService;
import com.quarora.widgetlib.location_map.location.LocationInfo;
import com.quarora.widgetlib.location_map.location.LocationService;
import com.quarora.widgetlib.location_map.location.OnLocationResultListener;
import com.quarora.widgetlib.location_map.location.QuaroraLocationOption;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.quarora.crm.corelib.util.CoreCommonUtil;

import rx.functions.Action1;

/**
 * 使用时，务必在Applicaton的onCreate（）方法里init
 */
public class QuaroraLocationService {

    /**
     * Keys of locationServiceMap; each value decides which LocationService implementation
     * doLocationNoPermission builds for it.
     */
    public enum MapType {
        BAIDU, AMAP
    }

    public static String LOCATIONSERVICE_TAG = "LocationService";

    /**
     * LinkedHashMap keeps the order in which services were added, and stop and onDestroy visit
     * them in that order.
     */
    private Map<MapType, LocationService> locationServiceMap = new LinkedHashMap<>();
    /**
     * Volatile so that the unlocked first check in init and the read in getInstance see a fully
     * constructed instance published by another thread.
     */
    private static volatile QuaroraLocationService instance = null;
    /**
     * Shared by both listeners of a dual location. It is cleared when a dual location starts, by
     * the timer's onFinish and by onDestroy.
     */
    private boolean isSuccess = false;
    /**
     * The one timer of the dual location: it is replaced on each dual call, cancelled when AMAP
     * fails, and cancelled and nulled by onDestroy.
     */
    private CountDownTimer countDownTimer;


    /**
     * Only the Baidu service is built eagerly; the AMAP one is created on its first use in
     * doLocationNoPermission.
     */
    private QuaroraLocationService(Context context) {
        locationServiceMap.put(MapType.BAIDU, new BaiduLocationService(context));
    }

    /**
     * 获取单例
     *
     * @return QuaroraLocationService
     */
    public static QuaroraLocationService getInstance() {
        // Until init has run, this logs an error and returns null, so a caller that may run before
        // init must handle null.
        if (instance != null) {
            return instance;
        } else {
            Log.e("QuaroraLocationService", "QuaroraLocationService should be inited First in ApplicationFile!");
        }
        return null;
    }

    /**
     * 最好初始化后使用 不然可能拿不到
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from building two instances. A later
        // call with another context changes nothing.
        if (instance == null) {
            synchronized (QuaroraLocationService.class) {
                if (instance == null) {
                    instance = new QuaroraLocationService(context);
                }
            }
        }
    }

    /**
     * 开启百度定位
     *
     * @param context                  上下文
     * @param onLocationResultListener 定位结果
     */
    public void doLocation(Context context, OnLocationResultListener onLocationResultListener) {
        // Baidu with no option, which doLocationNoPermission turns into a fresh default option.
        doLocation(context, MapType.BAIDU, null, onLocationResultListener);
    }

    /**
     * 开启百度定位
     *
     * @param context                  上下文
     * @param option                   百度定位选项
     * @param onLocationResultListener 定位结果
     */
    public void doLocation(Context context, QuaroraLocationOption option, OnLocationResultListener onLocationResultListener) {
        doLocation(context, MapType.BAIDU, option, onLocationResultListener);
    }

    /**
     * @param context                  上下文
     * @param mapType                  地图类型
     * @param option                   定位配置 可以为空
     * @param onLocationResultListener 定位结果
     */
    public void doLocation(final Context context, final MapType mapType, final QuaroraLocationOption option, final OnLocationResultListener onLocationResultListener) {
        // Run from the mock-location dialog's continue button; it goes straight to the start path
        // and skips the environment check that showed the dialog.
        final OnLocationContinueListener onLocationContinueListener = new OnLocationContinueListener() {
            @Override
            public void onLocationContinue() {
                doLocationNoPermission(context.getApplicationContext(), mapType, option, onLocationResultListener);
            }
        };
        // Runtime permission requests exist from API 23 (M); below that, location permissions are
        // granted at install time, so only the environment check gates the start.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // The granted value is not read: whether the permission was given or refused, the
            // environment check runs next and decides whether location starts.
            RxPermissions.getInstance(context)
                    .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            if (locationEnvironmentMonitor(context, onLocationResultListener, onLocationContinueListener)) {
                                // The application context is handed on, so services cached in the
                                // map hold that context rather than the caller's.
                                doLocationNoPermission(context.getApplicationContext(), mapType, option, onLocationResultListener);
                            }
                        }
                    });
        } else {
            //直接执行
            if (locationEnvironmentMonitor(context, onLocationResultListener, onLocationContinueListener)) {
                doLocationNoPermission(context.getApplicationContext(), mapType, option, onLocationResultListener);
            }
        }
    }

    /**
     * 不做权限检查，直接开启定位
     *
     * @param context                  上下文
     * @param mapType                  地图类型
     * @param option                   定位选项
     * @param onLocationResultListener 定位结果
     */
    private void doLocationNoPermission(Context context, MapType mapType, QuaroraLocationOption option, OnLocationResultListener onLocationResultListener) {
        // Returns the cached service for this type or builds one; after onDestroy empties the map,
        // every type is rebuilt here on its next use.
        LocationService locationService = locationServiceMap.get(mapType);
        if (locationService == null) {
            // MapType has only BAIDU and AMAP, so the default branch is not reached by those
            // values; it falls back to Baidu.
            switch (mapType) {
                case BAIDU: {
                    locationService = new BaiduLocationService(context.getApplicationContext());
                }
                break;
                case AMAP: {
                    locationService = new AmapLocationService(context.getApplicationContext());
                }
                break;
                default: {
                    locationService = new BaiduLocationService(context.getApplicationContext());
                }
            }
            // Cached so that later calls, stop and onDestroy reach this same instance.
            locationServiceMap.put(mapType, locationService);
        }
        // With no option given, a fresh QuaroraLocationOption(0) replaces whatever option the cached
        // service had from an earlier call.
        if (option != null) {
            locationService.setQuaroraLocationOption(option);
        } else {
            locationService.setQuaroraLocationOption(new QuaroraLocationOption(0));
        }
        // Replaces any earlier listener on the cached service; in the dual path, this is how AMAP
        // receives amapLocationListener.
        locationService.setOnLocationResultListener(onLocationResultListener);
        // A running service is stopped first, so each call begins a new run with the option and
        // listener just set.
        if (locationService.isStarted()) {
            locationService.stop();
        }
        locationService.start();
        Log.i(LOCATIONSERVICE_TAG, "开启定位 ,mapType:" + mapType);
    }

    /**
     * 开启双定位
     *
     * @param context                  上下文
     * @param onLocationResultListener onLocationResultListener
     */
    public void doBaiduAndAmapLocation(Context context, final OnLocationResultListener onLocationResultListener) {
        // Defaults are no option, for which the dual path uses high accuracy with 3 * 1000, and a
        // timeout of 15 * 1000 = 15000 ms.
        doBaiduAndAmapLocation(context, null, 15 * 1000L, onLocationResultListener);
    }


    /**
     * 开启双定位总入口
     *
     * @param context                  上下文
     * @param inputOption              百度定位选项 可以为空
     * @param duration                 定时器时间
     * @param onLocationResultListener 回调
     */
    public void doBaiduAndAmapLocation(final Context context, QuaroraLocationOption inputOption, long duration, final OnLocationResultListener onLocationResultListener) {
        // As in doLocation, both the continue listener and the permission callback lead to the
        // no-permission dual path, capturing inputOption and duration, which are effectively
        // final.
        final OnLocationContinueListener onLocationContinueListener = new OnLocationContinueListener() {
            @Override
            public void onLocationContinue() {
                doBaiduAndAmapLocationWithNoPermission(context.getApplicationContext(), inputOption, duration, onLocationResultListener);
            }
        };
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            RxPermissions.getInstance(context)
                    .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            if (locationEnvironmentMonitor(context, onLocationResultListener, onLocationContinueListener)) {
                                doBaiduAndAmapLocationWithNoPermission(context.getApplicationContext(), inputOption, duration, onLocationResultListener);
                            }
                        }
                    });
        } else {
            // The environment check alone decides here, since no runtime permission request exists
            // below API 23.
            if (locationEnvironmentMonitor(context, onLocationResultListener, onLocationContinueListener)) {//直接执行
                doBaiduAndAmapLocationWithNoPermission(context.getApplicationContext(), inputOption, duration, onLocationResultListener);
            }
        }
    }

    /**
     * @param context                  上下文
     * @param inputOption              百度参数
     * @param duration                 时间
     * @param onLocationResultListener 回调
     */
    private void doBaiduAndAmapLocationWithNoPermission(Context context, QuaroraLocationOption inputOption, long duration, final OnLocationResultListener onLocationResultListener) {
        //设置默认参数
        QuaroraLocationOption option = inputOption != null ? inputOption : new QuaroraLocationOption(QuaroraLocationOption.QuaroraLocationMode.Hight_Accuracy, 3 * 1000);
        // Index 0 is BAIDU and index 1 is AMAP; both listeners below look services up in
        // locationServiceMap by these indexes.
        final MapType[] mapTypeArray = new MapType[]{MapType.BAIDU, MapType.AMAP};
        //高德定位构造
        final OnLocationResultListener amapLocationListener = new OnLocationResultListener() {
            @Override
            public void onLocationStart() {

            }

            @Override
            public void onLocationResult(LocationInfo locationInfo) {
                // Positions from either provider are forwarded as they arrive; unlike an address
                // result, they do not set isSuccess.
                onLocationResultListener.onLocationResult(locationInfo);
            }

            @Override
            public void onAddressResult(String addressLong) {
                // An address marks the whole dual location as successful, so any later failure
                // from either provider only reports onLocationScan(true).
                isSuccess = true;
                onLocationResultListener.onAddressResult(addressLong);
                onLocationResultListener.onLocationScan(true);
                Log.i(LOCATIONSERVICE_TAG, "onLocationScan true 2");
            }

            @Override
            public void onLocationFailed() {
                if (!isSuccess) {
                    // AMAP is the last provider. If it fails while still started and nothing has
                    // succeeded, it is stopped and the timer is cancelled so that onFinish cannot
                    // report a second failure. The caller then gets onLocationFailed and
                    // onLocationScan(false).
                    if (locationServiceMap.get(mapTypeArray[1]) != null && locationServiceMap.get(mapTypeArray[1]).isStarted()) {
                        locationServiceMap.get(mapTypeArray[1]).stop();
                        //失败时先结束倒计时
                        countDownTimer.cancel();
                        onLocationResultListener.onLocationFailed();
                        onLocationResultListener.onLocationScan(false);
                        Log.i(LOCATIONSERVICE_TAG, "高德失败 运行结束");
                    }
                }
                if (isSuccess) {
                    Log.i(LOCATIONSERVICE_TAG, "onLocationScan true 1");
                    onLocationResultListener.onLocationScan(true);
                }
            }

            @Override
            public void onLocationScan(boolean isScan) {

            }

            @Override
            public void onLocationEnviromentMonitorListener(LocationEnviromentMonitorType type, String content) {

            }
        };
        //百度定位构造
        OnLocationResultListener baiduLocationListener = new OnLocationResultListener() {
            @Override
            public void onLocationStart() {

            }

            @Override
            public void onLocationResult(LocationInfo locationInfo) {
                // Same forwarding as the AMAP listener: a position alone does not count as
                // success.
                onLocationResultListener.onLocationResult(locationInfo);
            }

            @Override
            public void onAddressResult(String addressLong) {
                // Setting the shared flag here also keeps the timer's onFinish from reporting
                // failure later.
                isSuccess = true;
                onLocationResultListener.onAddressResult(addressLong);
                onLocationResultListener.onLocationScan(true);
            }

            @Override
            public void onLocationFailed() {
                if (!isSuccess) {
                    // Baidu failed before any address arrived: it is stopped and AMAP starts with
                    // the same option. The timer keeps running, so the fallback still has to
                    // finish within the original duration.
                    if (locationServiceMap.get(mapTypeArray[0]) != null && locationServiceMap.get(mapTypeArray[0]).isStarted()) {
                        //百度定位失败 关闭百度 开启高德
                        locationServiceMap.get(mapTypeArray[0]).stop();
                        doLocationNoPermission(context, mapTypeArray[1], option, amapLocationListener);
                    }
                }
                // After a success, a Baidu failure no longer triggers AMAP; it only repeats
                // onLocationScan(true).
                if (isSuccess) {
                    Log.i(LOCATIONSERVICE_TAG, "onLocationScan true 1");
                    onLocationResultListener.onLocationScan(true);
                }
            }

            @Override
            public void onLocationScan(boolean isScan) {

            }

            @Override
            public void onLocationEnviromentMonitorListener(LocationEnviromentMonitorType type, String content) {

            }
        };

        //定时器构造
        if (countDownTimer != null) {
            // A previous dual run's timer is cancelled, so its onFinish cannot stop the services
            // or report a failure during this run.
            countDownTimer.cancel();
        }
        // Cleared before any provider of this run is started, so a success from an earlier run
        // cannot carry over.
        isSuccess = false;
        // The tick interval equals duration and onTick does nothing, so the only effect is
        // onFinish after duration ms, for example 15000 ms with the short overload.
        countDownTimer = new CountDownTimer(duration, duration) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // On timeout all cached services are stopped. Failure is reported only if no
                // address arrived, onLocationScan(false) is sent in either case, and the flag is
                // then reset.
                stop();
                if (!isSuccess) {
                    //如果双定位失败，抛出失败
                    onLocationResultListener.onLocationFailed();
                }
                onLocationResultListener.onLocationScan(false);
                isSuccess = false;
                Log.i(LOCATIONSERVICE_TAG, "countdowntimer 运行结束");
            }
        };

        //百度定位开始-》定时器开始-》拿到结果结束 ---》超时未拿到结果 ---》自动结束
        doLocationNoPermission(context, MapType.BAIDU, option, baiduLocationListener);
        // Baidu is started before onLocationStart and before the timer, so the timeout counts from
        // after Baidu's start call.
        onLocationResultListener.onLocationStart();
        Log.i(LOCATIONSERVICE_TAG, "双定位开启");
        countDownTimer.start();
    }

    /**
     * 停止定位
     */
    public void stop() {
        // Stops every cached service that is running. The timer and isSuccess are left as they
        // are, so a pending dual countdown still calls onFinish later.
        Iterator<Map.Entry<MapType, LocationService>> serviceIterater = locationServiceMap.entrySet().iterator();
        while (serviceIterater.hasNext()) {
            Map.Entry<MapType, LocationService> keyValue = serviceIterater.next();
            if (keyValue.getValue() != null) {
                if (keyValue.getValue().isStarted()) {
                    keyValue.getValue().stop();
                }
            }
        }
    }

    /**
     * 销毁
     */
    public void onDestroy() {
        // Stops and drops each service, leaving the map empty; the next location call rebuilds the
        // services lazily in doLocationNoPermission.
        Iterator<MapType> lisIt = locationServiceMap.keySet().iterator();
        while (lisIt.hasNext()) {
            MapType key = lisIt.next();
            if (locationServiceMap.get(key).isStarted()) {
                locationServiceMap.get(key).stop();
            }
            lisIt.remove();
            locationServiceMap.remove(key);
        }
        // Cancelled and nulled so that no pending onFinish acts after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Reset so that the next dual location starts with no success recorded.
        isSuccess = false;
    }

    /**
     * 检查定位环境
     *
     * @return 是否可以直接定位
     */
    private boolean locationEnvironmentMonitor(final Context context, final OnLocationResultListener onLocationResultListener, final OnLocationContinueListener onLocationContinueListener) {
        //检查网络连接
        if (!CoreCommonUtil.isNetworkAvailable(context)) {
            // The checks run in order: network, location switch, then mock location. The first
            // that fails returns false. For the first two, only a toast informs the user; the
            // result listener is not called.
            Toast.makeText(context, "网络服务未连接，请检查", Toast.LENGTH_LONG).show();
            return false;
        }
        //检查定位开关
        if (!CoreCommonUtil.isLocationEnabled(context)) {
            // Same outcome as a missing network: a toast and false, with no retry.
            Toast.makeText(context, "定位服务未开启，请检查", Toast.LENGTH_LONG).show();
            return false;
        }
        //检查虚拟位置
        if (CoreCommonUtil.isAllowMockLocation(context)) {
            // Mock location does not block for good. The dialog offers the settings screen or
            // continuing, and returning false only stops the caller from starting right away.
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, 3);
            sweetAlertDialog.setTitleText("监测到【允许虚拟位置】已开启。请关闭后重新定位，如若继续本次定位数据将被记录");
            sweetAlertDialog.setConfirmText("去设置");
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.cancel();
                    // Opens the developer options screen, where the mock-location setting is
                    // found; location does not resume on this path.
                    context.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                }
            });
            sweetAlertDialog.setCancelText("继续");
            sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.cancel();
                    // The listener first learns that mock location is on; location then resumes
                    // through the continue listener, without running this check again.
                    if (onLocationResultListener != null) {
                        onLocationResultListener.onLocationEnviromentMonitorListener(
                                OnLocationResultListener.LocationEnviromentMonitorType.VIRTUALLOCAIONOPEN,
                                "Android手机开启虚拟位置");
                    }
                    if (onLocationContinueListener != null) {
                        onLocationContinueListener.onLocationContinue();
                    }
                }
            });
            // The dialog needs a context that can show a window; the method returns before the
            // user answers.
            sweetAlertDialog.show();
            return false;
        }
        // Network on, location switched on and mock location off: the caller may start location at
        // once.
        return true;
    }

    /**
     * Callback that resumes a location request after the user chooses to continue past the
     * mock-location dialog.
     */
    public interface OnLocationContinueListener {
        void onLocationContinue();
    }
}
