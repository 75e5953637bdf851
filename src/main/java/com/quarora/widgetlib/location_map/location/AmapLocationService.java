/*
 * Obtains a position from the AMap location client, converts it into Baidu coordinates, and
 * resolves the address through the Baidu reverse geocoder in LocationUtils instead of using AMap's
 * own address. A caller sets an OnLocationResultListener, may adjust options, then calls start.
 * Each fix reaches aMapLocationListener, which either reports onLocationFailed or passes the
 * converted point to the geocoder. The geocoder's answer arrives in resultListener and is
 * forwarded as onLocationResult followed by onAddressResult. Every callback is skipped while no
 * listener is set.
 */
package com.quarora.widgetlib.location_map.location;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.quarora.widgetlib.location_map.QuaroraLocationService;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.quarora.crm.corelib.util.CoreCommonUtil;

public class AmapLocationService implements LocationService {

    // 高德定位服务
    private AMapLocationClient amapClient;

    private AMapLocationClientOption amapOption;

    private Context appContext;

    /**
     * Read on every successful fix. While false, that fix is reported as a failure.
     */
    private boolean isConnectInternet;

    private OnLocationResultListener onLocationResultListener;

    // 坐标转地址的回调
    private LocationUtils.GeoCodeResultListener resultListener = new LocationUtils.GeoCodeResultListener() {
        @Override
        public void onAddressResult(double latitude, double longitude, String address) {
            LocationInfo locationInfo = new LocationInfo(latitude, longitude, address);
            if(onLocationResultListener != null) {
                onLocationResultListener.onLocationResult(locationInfo);
            }
            if(!TextUtils.isEmpty(address)) {
                if(onLocationResultListener != null) {
                    onLocationResultListener.onAddressResult(address);
                    Log.i(QuaroraLocationService.LOCATIONSERVICE_TAG, "AmapLocationService 坐标转地址 " + address);
                }
            }else if(onLocationResultListener != null) {
                Log.i(QuaroraLocationService.LOCATIONSERVICE_TAG, "高德获取地址失败1");
                onLocationResultListener.onAddressResult("获取地址失败，请检查网络");
            }
        }

        @Override
        public void onAddressFailed() {
            Log.i(QuaroraLocationService.LOCATIONSERVICE_TAG, "高德获取地址失败2");
            if(onLocationResultListener != null) {
                onLocationResultListener.onAddressResult("获取地址失败，请检查网络");
            }
        }
    };

    // 经纬度
    private double latitude, longitute;

    /**
     * AMap's address is stored and logged but never reported; the reported address always comes
     * from the geocoder.
     */
    private String addr = "";

    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if(aMapLocation == null) {
                if(onLocationResultListener != null) {
                    Log.i(QuaroraLocationService.LOCATIONSERVICE_TAG, "高德定位失败1");
                    onLocationResultListener.onLocationFailed();
                }
            }else {
                if(aMapLocation != null) {
                    // A non-zero error code counts as a failed fix and is reported without
                    // geocoding.
                    if(aMapLocation.getErrorCode() == 0) {
                        latitude = aMapLocation.getLatitude();
                        longitute = aMapLocation.getLongitude();
                        addr = aMapLocation.getAddress();
                        Log.i(QuaroraLocationService.LOCATIONSERVICE_TAG, "高德地址信息 --> latitude: " + latitude + " ,longitute : " + longitute + " ,addr : " + addr);

                        // Converts the point from the SDK's COMMON coordinate type into Baidu
                        // coordinates, which the Baidu geocoder reads and which match the bd09ll
                        // fixes of BaiduLocationService.
                        CoordinateConverter coordinateConverter = new CoordinateConverter();
                        coordinateConverter.from(CoordinateConverter.CoordType.COMMON);
                        coordinateConverter.coord(new LatLng(latitude, longitute));
                        LatLng latLng = coordinateConverter.convert();
                        latitude = latLng.latitude;
                        longitute = latLng.longitude;

                        // Rounds each axis to ten decimals, so 39.90872345678912 becomes
                        // 39.9087234568. Locale.US keeps '.' as the separator, so Double.valueOf
                        // can parse the text on devices whose locale uses a comma.
                        DecimalFormat decimalFormat = new DecimalFormat("#.0000000000", DecimalFormatSymbols.getInstance(Locale.US));
                        latitude = Double.valueOf(decimalFormat.format(latitude));
                        longitute = Double.valueOf(decimalFormat.format(longitute));

                        // A zero on either axis, or no network at the time of the fix, counts as a
                        // failed fix.
                        isConnectInternet = CoreCommonUtil.isConnectInternet(appContext);
                        if(latitude == Double.MIN_VALUE || longitute == Double.MIN_VALUE || latitude == 0 || longitute == 0 || !isConnectInternet) {
                            if(onLocationResultListener != null) {
                                Log.i(QuaroraLocationService.LOCATIONSERVICE_TAG, "高德定位失败2");
                                onLocationResultListener.onLocationFailed();
                            }
                            return;
                        }
                        // The geocoder gets the converted latLng before rounding; the rounded
                        // fields serve only the check above.
                        LocationUtils.getGeoCodeResult(latLng, resultListener);
                    }else {
                        if(onLocationResultListener != null) {
                            Log.i(QuaroraLocationService.LOCATIONSERVICE_TAG, "高德定位失败3");
                            onLocationResultListener.onLocationFailed();
                        }
                    }
                }
            }
        }
    };

    public AmapLocationService(Context context) {
        amapClient = new AMapLocationClient(context);
        amapOption = getDefaultAMAPOption();
        appContext = context.getApplicationContext();
        init();
    }

    private void init() {
        amapClient.setLocationOption(amapOption);
    }

    /**
     * Protected, so a subclass can supply other defaults; the constructor applies the result
     * through init. The defaults give one high-accuracy fix per start without waiting for GPS
     * first, a 30000 ms network timeout, and addresses from AMap.
     */
    protected AMapLocationClientOption getDefaultAMAPOption() {
        AMapLocationClientOption amapOption = new AMapLocationClientOption();
        amapOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        amapOption.setGpsFirst(false);
        amapOption.setHttpTimeOut(30000);
        amapOption.setInterval(2000);
        amapOption.setNeedAddress(true);
        amapOption.setOnceLocation(true);
        amapOption.setOnceLocationLatest(false);
        // Static call, not tied to the amapOption instance being built.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);

        return amapOption;
    }

    /**
     * Returns this for chaining, as in new
     * AmapLocationService(ctx).setOnLocationResultListener(l).start(). Passing null silences every
     * report.
     */
    @Override
    public LocationService setOnLocationResultListener(OnLocationResultListener onLocationResultListener) {
        this.onLocationResultListener = onLocationResultListener;
        return this;
    }

    /**
     * Spans above 1000 ms switch to repeated fixes at that interval, so 5000 gives a fix every 5
     * s. A span of 1000 or less changes neither setting, so once single-fix mode is off it stays
     * off. The mode is always applied, and the option is set on the client again.
     */
    @Override
    public void setQuaroraLocationOption(QuaroraLocationOption quaroraLocationOption) {
        if(quaroraLocationOption.scanSpan > 1000) {
            amapOption.setOnceLocation(false);
            amapOption.setInterval(quaroraLocationOption.scanSpan);
        }
        amapOption.setLocationMode(quaroraLocationOption.quaroraLocationMode.AmapMode());
        amapClient.setLocationOption(amapOption);
    }

    @Override
    public void stop() {
        // Unregisters the listener before stopping so no later fix reaches the callbacks; start
        // registers it again.
        if(amapClient != null) {
            amapClient.unRegisterLocationListener(aMapLocationListener);
            amapClient.stopLocation();
        }
    }

    @Override
    public void start() {
        if(amapClient != null) {
            amapClient.setLocationListener(aMapLocationListener);
            amapClient.startLocation();
        }
    }

    @Override
    public boolean isStarted() {
        if(amapClient != null) {
            return amapClient.isStarted();
        }
        return false;
    }

}
