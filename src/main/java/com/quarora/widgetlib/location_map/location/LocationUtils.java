/*
 * Reverse-geocodes points with one lazily created Baidu GeoCoder, shared by all callers. The
 * answer goes to the listener passed with the most recent request. Because that listener is a
 * single static field, a request made before an earlier one has answered sends both answers to the
 * newer listener.
 */
package com.quarora.widgetlib.location_map.location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class LocationUtils {

    private static GeoCoder geoCoder;
    private static GeoCodeResultListener resultListener;

    public static void getGeoCodeResult(double latitude, double longitude, GeoCodeResultListener resultListener) {
        // Wraps the coordinates in a LatLng as given; no coordinate conversion is applied.
        getGeoCodeResult(new LatLng(latitude, longitude), resultListener);
    }

    public static void getGeoCodeResult(LatLng latLng, GeoCodeResultListener resultListener) {
        // The GeoCoder and its callback are set up on first use; later calls reuse them.
        if(geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
            geoCoder.setOnGetGeoCodeResultListener(onGetGeoCoderResultListener);
        }
        LocationUtils.resultListener = resultListener;
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }


    public static OnGetGeoCoderResultListener onGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            // Only reverse results are used, and the forward-geocode callback below does nothing.
            // The result's point and address are passed on; a null result or any error code goes
            // to onAddressFailed.
            if(reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                reverseGeoCodeResult.getAddressDetail();
                LatLng latLng = reverseGeoCodeResult.getLocation();
                String address = reverseGeoCodeResult.getAddress();
                resultListener.onAddressResult(latLng.latitude, latLng.longitude, address);
            }else {
                resultListener.onAddressFailed();
            }

        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        }
    };

    public static interface GeoCodeResultListener {
        void onAddressResult(double latitude, double longitude, String address);

        void onAddressFailed();
    }


}
