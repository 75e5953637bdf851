/*
 * Common contract of the AMap and Baidu location services: set a listener, optionally set options,
 * then start and later stop.
 */
package com.quarora.widgetlib.location_map.location;

public interface LocationService {
    public LocationService setOnLocationResultListener(OnLocationResultListener onLocationResultListener);

    public void setQuaroraLocationOption(QuaroraLocationOption quaroraLocationOption);

    public void stop();

    public void start();

    public boolean isStarted();
}
