/*
 * Callbacks a location service uses to report fixes, addresses and failures. The AMap and Baidu
 * services here call only onLocationResult, onAddressResult and onLocationFailed.
 */
package com.quarora.widgetlib.location_map.location;

public interface OnLocationResultListener {

    public static enum LocationEnviromentMonitorType {
        VIRTUALLOCAIONOPEN
    }

    public void onLocationStart();

    public void onLocationScan(boolean isScan);

    public void onLocationResult(LocationInfo locationInfo);

    public void onAddressResult(String addr);

    public void onLocationFailed();

    public void onLocationEnviromentMonitorListener(LocationEnviromentMonitorType type, String msg);
}
