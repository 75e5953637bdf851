/*
 * Connects the widget library's location and map features to a Cordova page. location() starts a
 * device fix and reports coordinates plus address through a LocationResultCallback. showAddress()
 * opens a map for a known address, and pickFromMap() lets the user choose a point. One shared
 * listener collects a fix in steps: coordinates from onLocationResult are held until
 * onAddressResult delivers the whole result to whichever callback was stored last.
 */
package net.quarora.crm.cordova.event.impl;

import android.text.TextUtils;

import com.quarora.widgetlib.location_map.QuaroraLocationService;
import com.quarora.widgetlib.location_map.QuaroraMapService;
import com.quarora.widgetlib.location_map.location.LocationInfo;
import com.quarora.widgetlib.location_map.location.OnLocationResultListener;

import net.quarora.crm.cordova.event.IEventLocation;
import net.quarora.crm.cordova.model.LocationInfoModel;
import net.quarora.crm.cordova.model.LocationResultModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

public class EventLocationImpl implements IEventLocation {

    CrmCordovaInterface cordova;

    public EventLocationImpl(CrmCordovaInterface cordova){
        this.cordova = cordova;
    }

    /**
     * Set by both location() and pickFromMap() and read by the shared listener when it reports, so
     * a later call redirects any pending location result.
     */
    LocationResultCallback callback;

    /**
     * Listener handed to the location service; its three string fields carry state between the
     * callbacks of one fix.
     */
    OnLocationResultListener onLocationResultListener = new OnLocationResultListener() {
        private String latitude;
        private String longitude;
        private String address;

        @Override
        public void onLocationStart() {
            // Cleared at the start of each fix so values from an earlier fix are never reported
            // with a new one.
            latitude = "";
            longitude = "";
            address = "";
        }

        @Override
        public void onAddressResult(String addr) {
            // The result is delivered only here; if the address arrives before onLocationResult,
            // the model carries empty coordinates.
            address = addr;
            if (EventLocationImpl.this.callback != null){
                // Arguments are passed longitude first, matching the call in pickFromMap.
                LocationInfoModel locationInfoModel = new LocationInfoModel(longitude,latitude,address);
                LocationResultModel result = new LocationResultModel(locationInfoModel);
                result.result = true;
                EventLocationImpl.this.callback.onResult(result);
            }
        }

        @Override
        public void onLocationResult(LocationInfo locationInfo) {
            // Numbers become strings by concatenation with an empty string. The address is reset
            // because the address for these coordinates arrives separately in onAddressResult.
            latitude = "" + locationInfo.getLatitude();
            longitude = "" + locationInfo.getLongitude();
            address = "";
        }

        @Override
        public void onLocationFailed() {
            address = "";

            if (EventLocationImpl.this.callback != null){
                // A failed fix reports a null location model with result false, so callers must
                // check result before reading the model.
                LocationResultModel result = new LocationResultModel(null);
                result.result = false;
                EventLocationImpl.this.callback.onResult(result);
            }
        }

        // Environment and scan notices are ignored and never reach the callback.
        @Override
        public void onLocationEnviromentMonitorListener(LocationEnviromentMonitorType locationEnviromentMonitorType, String msg) {
        }

        @Override
        public void onLocationScan(boolean b) {
        }
    };

    /**
     * 定位（百度与高德）
     */
    public void location(final LocationResultCallback callback){
        // Stored before starting so the listener has a target once the service answers.
        this.callback = callback;
        QuaroraLocationService.getInstance().doBaiduAndAmapLocation(cordova.getActivity(), onLocationResultListener);
    }

    /**
     * 显示地图
     */
    public void showAddress(LocationInfoModel locationInfoModel){
        // Nothing is shown without an address; coordinates alone do not open the map.
        if ( TextUtils.isEmpty(locationInfoModel.address) ){
            return;
        }
        // The map service receives the model's string form, not its separate fields.
        QuaroraMapService.showAddress(cordova.getActivity(),locationInfoModel.toString());

    }

    /**
     * 地图-点选
     * @param callback
     */
    public void pickFromMap(LocationInfoModel locationInfoModel,final LocationResultCallback callback){
        this.callback = callback;
        String address = "";
        // Empty branch on purpose: a null model or one without an address leaves address as the
        // empty string, so the picker opens with no preset location.
        if (locationInfoModel == null || TextUtils.isEmpty(locationInfoModel.address) ){
        }else {
            address = locationInfoModel.toString();
        }
        QuaroraMapService.pick(cordova.getActivity(), address, new QuaroraMapService.OnMapResultListener() {
            @Override
            public void onLocationResult(LocationInfo locationInfo) {
                // Uses the callback argument captured here, not the field, so a later location()
                // call does not redirect a pick result.
                if (callback != null){
                    LocationInfoModel locationInfoModel = new LocationInfoModel(locationInfo.getLongitude() + "",locationInfo.getLatitude() + "",locationInfo.getAddr());
                    LocationResultModel result = new LocationResultModel(locationInfoModel);
                    result.result = true;
                    callback.onResult(result);
                }
            }
        });
    }

    @Override
    public String getEventId() {
        return "IEventLocation";
    }
}
