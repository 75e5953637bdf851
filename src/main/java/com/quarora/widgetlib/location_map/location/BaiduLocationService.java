/*
 * Obtains position fixes from the Baidu location client in bd09ll coordinates and reports them
 * through an OnLocationResultListener. Each fix reaches bdLocationListener, which logs the fix
 * type and rejects null fixes, zero coordinates or a missing network connection. For an accepted
 * fix it fills the shared locationInfo and reports it, then reports Baidu's own address. When that
 * address is empty, it asks LocationUtils to reverse-geocode the point. start registers the
 * listener and stop removes it, so callbacks arrive only between those two calls.
 */
package com.quarora.widgetlib.location_map.location;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quarora.widgetlib.location_map.QuaroraLocationService;

import net.quarora.crm.corelib.util.CoreCommonUtil;

public class BaiduLocationService implements LocationService {

    /**
     * A single instance, created in the constructor and updated in place on every accepted fix.
     * Each onLocationResult call from the fix path therefore passes the same object, and a
     * listener that keeps it sees later fixes overwrite it.
     */
    private LocationInfo locationInfo;

    // 百度定位服务
    private LocationClient locationClient;

    private LocationClientOption option;

    private Context appContext;

    /**
     * Read on every fix. While false, that fix is reported as a failure.
     */
    private boolean isConnectInternet;

    private OnLocationResultListener onLocationResultListener;

    // 坐标转地址的回调
    private LocationUtils.GeoCodeResultListener resultListener = new LocationUtils.GeoCodeResultListener() {
        @Override
        public void onAddressResult(double latitude, double longitude, String address) {
            LocationInfo info = new LocationInfo(latitude, longitude, address);
            if(onLocationResultListener != null) {
                onLocationResultListener.onLocationResult(info);
            }
            if(!TextUtils.isEmpty(address)) {
                if(onLocationResultListener != null) {
                    onLocationResultListener.onAddressResult(address);
                    Log.d(QuaroraLocationService.LOCATIONSERVICE_TAG, "BaiduLocationService 坐标转地址 " + address + "  , lon: " + info.getLongitude() + " , lat:" + info.getLatitude());
                }
            }else if(onLocationResultListener != null) {
                Log.d(QuaroraLocationService.LOCATIONSERVICE_TAG, "百度获取地址失败1");
                onLocationResultListener.onAddressResult("获取地址失败，请检查网络");
            }
        }

        @Override
        public void onAddressFailed() {
            Log.d(QuaroraLocationService.LOCATIONSERVICE_TAG, "百度获取地址失败2");
            if(onLocationResultListener != null) {
                onLocationResultListener.onAddressResult("获取地址失败，请检查网络");
            }
        }
    };

    // 经纬度
    private double latitude, longitute;

    private String addr = "";

    private BDAbstractLocationListener bdLocationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Builds a log-only description of the fix type; a null fix or an unlisted type logs
            // an empty line, and nothing here changes what is reported.
            StringBuffer sb = new StringBuffer(256);
            if(bdLocation == null) {
                sb.append("");
            }else if(bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
                sb.append("gps定位成功");
            }else if(bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                sb.append("网络定位成功");
            }else if(bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
                sb.append("离线定位成功，离线定位结果也是有效的");
            }else if(bdLocation.getLocType() == BDLocation.TypeServerError) {
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            }else if(bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
            }else if(bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }
            Log.i(QuaroraLocationService.LOCATIONSERVICE_TAG, sb.toString());
            if(bdLocation == null) {
                if(onLocationResultListener != null) {
                    onLocationResultListener.onLocationFailed();
                    Log.d(QuaroraLocationService.LOCATIONSERVICE_TAG, "百度定位失败");
                }
            }else {
                // Coordinates are used as delivered, without the conversion and rounding that the
                // AMap service applies.
                latitude = bdLocation.getLatitude();
                longitute = bdLocation.getLongitude();

                // Same rejection rule as the AMap service: a zero axis or no network at the time of
                // the fix means failure.
                isConnectInternet = CoreCommonUtil.isConnectInternet(appContext);
                if(latitude == Double.MIN_VALUE || longitute == Double.MIN_VALUE || latitude == 0 || longitute == 0 || !isConnectInternet) {
                    if(onLocationResultListener != null) {
                        onLocationResultListener.onLocationFailed();
                        Log.d(QuaroraLocationService.LOCATIONSERVICE_TAG, "百度定位失败2 , option.getScanSpan(): " + option.getScanSpan());
                    }
                    return;
                }

                if(locationInfo != null) {
                    locationInfo.setAddr(bdLocation.getAddrStr());
                    locationInfo.setLatitude(bdLocation.getLatitude());
                    locationInfo.setLongitude(bdLocation.getLongitude());
                    locationInfo.setAddrDescribe(bdLocation.getLocationDescribe());
                }
                // Reported before any address is known. In the geocoding branch the listener
                // therefore gets onLocationResult twice: first this object without a usable
                // address, then, on a successful geocode, the object built in resultListener.
                if(onLocationResultListener != null) {
                    onLocationResultListener.onLocationResult(locationInfo);
                }

                // The reported text is the street address followed by the location description in
                // parentheses, so "A Road 1" with description "near B" gives "A Road 1(near B)".
                if(!TextUtils.isEmpty(bdLocation.getAddrStr())) {
                    if(onLocationResultListener != null) {
                        onLocationResultListener.onAddressResult(bdLocation.getAddrStr() + "("+ bdLocation.getLocationDescribe()+")");
                    }
                    Log.d(QuaroraLocationService.LOCATIONSERVICE_TAG, "百度定位成功。。。" + bdLocation.getAddrStr() + " , option.getScanSpan(): " + option.getScanSpan());
                }else {
                    // Geocodes the bdLocation coordinates directly, because the option already
                    // requests bd09ll coordinates.
                    LocationUtils.getGeoCodeResult(bdLocation.getLatitude(), bdLocation.getLongitude(), resultListener);
                }

            }
        }
    };

    public BaiduLocationService(Context context) {
        locationClient = new LocationClient(context);
        locationInfo = new LocationInfo();
        // The network check on each fix uses this application context.
        appContext = context.getApplicationContext();
        init();
    }

    private void init() {
        initLocationClient(locationClient);
    }

    /**
     * Keeps the option in a field so that setQuaroraLocationOption can modify it and the listener
     * can log its scan span, then applies it to the client.
     */
    private void initLocationClient(LocationClient locationClient) {
        option = new LocationClientOption();
        //定位模式，高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        option.setCoorType("bd09ll");//坐标类型
        // 0 gives a single fix per start; setQuaroraLocationOption can change it.
        option.setScanSpan(0);//定位间隔，单位 ms
        option.setIsNeedAddress(true);//获取地址描述
        option.setOpenGps(true);//是否使用GPS
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(true);//是否需要位置语义化结果
        option.setIsNeedLocationPoiList(true);//是否需要POI结果
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
    }

    @Override
    public LocationService setOnLocationResultListener(OnLocationResultListener onLocationResultListener) {
        this.onLocationResultListener = onLocationResultListener;
        return this;
    }

    /**
     * Unlike the AMap service, there is no threshold here. The span is passed through unchanged,
     * the mode is always replaced, and the changed option is set on the client again.
     */
    @Override
    public void setQuaroraLocationOption(QuaroraLocationOption quaroraLocationOption) {
        //定位间隔
        option.setScanSpan(quaroraLocationOption.scanSpan);
        //定位模式
        option.setLocationMode(quaroraLocationOption.quaroraLocationMode.BaiduMode());
        locationClient.setLocOption(option);
    }

    @Override
    public void stop() {
        if(locationClient != null) {
            // Removes the listener before stopping so no later fix is reported.
            locationClient.unRegisterLocationListener(bdLocationListener);
            locationClient.stop();
        }
    }

    @Override
    public void start() {
        if(locationClient != null) {
            locationClient.registerLocationListener(bdLocationListener);
            locationClient.start();
        }
    }

    @Override
    public boolean isStarted() {
        if(locationClient != null) {
            return locationClient.isStarted();
        }
        return false;
    }

    /**
     * True only while the client runs with a positive scan span. A started client with span 0
     * returns false, as does any client that is not started.
     */
    public boolean isScanLocation() {
        if(option.getScanSpan() > 0 && locationClient.isStarted()) {
            return true;
        }else {
            return false;
        }
    }
}
