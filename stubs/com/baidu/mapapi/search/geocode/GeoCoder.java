// Stands in for com.baidu.mapapi.search.geocode.GeoCoder (Baidu Map SDK). There is no map service here: it answers
// from the places it was given with addPlace (an address and its point); a reverse lookup names the nearest known
// place within about 1 km of the point, else RESULT_NOT_FOUND. Answers come on the main thread, as the SDK's do.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.LinkedHashMap;
import java.util.Map;

public class GeoCoder {
    private static final Map<String, LatLng> PLACES = new LinkedHashMap<String, LatLng>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    /** Stand-in only: teaches every GeoCoder an address and its point. */
    public static synchronized void addPlace(String address, LatLng location) {
        PLACES.put(address, location);
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Releases the listener: answers still on their way are not delivered. */
    public void destroy() {
        listener = null;
    }

    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        synchronized (GeoCoder.class) {
            result.address = option.address;
            result.location = PLACES.get(option.address);
        }
        if (result.location == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        double best = 0.01;
        synchronized (GeoCoder.class) {
            for (Map.Entry<String, LatLng> place : PLACES.entrySet()) {
                double d = Math.hypot(place.getValue().latitude - option.location.latitude,
                        place.getValue().longitude - option.location.longitude);
                if (d <= best) {
                    best = d;
                    result.address = place.getKey();
                    result.error = SearchResult.ERRORNO.NO_ERROR;
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }
}
