/*
 * Opens the map screens. showAddress shows QuaroraMapDisplayActivity, and pick starts
 * QuaroraMapPickActivity and returns the chosen LocationInfo through OnMapResultListener. Each
 * comes in two overloads: one takes a position string parsed by LocationInfo.pares, the other a
 * ready LocationInfo. Both put the location in the intent bundle under Tag_LocationInfo.
 */
package com.quarora.widgetlib.location_map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.location_map.location.LocationInfo;
import com.quarora.widgetlib.location_map.map.QuaroraMapDisplayActivity;
import com.quarora.widgetlib.location_map.map.QuaroraMapPickActivity;
import com.quarora.widgetlib.location_map.map.QuaroraMapBaseActivity;

/**
 * 显示具体位置信息和选择位置信息
 */

public class QuaroraMapService {

    /**
     * Bundle key under which every method here puts the LocationInfo handed to the map activity.
     */
    public static final String Tag_LocationInfo = "Tag_LocationInfo";
    public static final int Tag_MapResultCode = 1001;

    /**
     * 显示具体位置信息
     */
    public static void showAddress(Context activity, String position) {
        // A null or empty position opens nothing.
        if (TextUtils.isEmpty(position)) {
            return;
        }
        // The string is turned into a LocationInfo so that both showAddress overloads send the
        // display activity the same extra.
        LocationInfo locationInfo = LocationInfo.pares(position);
        Intent mapIntent = new Intent(activity, QuaroraMapDisplayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(Tag_LocationInfo, locationInfo);
        mapIntent.putExtras(bundle);
        activity.startActivity(mapIntent);
    }

    /**
     * 显示具体位置信息
     */
    public static void showAddress(Context activity, LocationInfo locationInfo) {
        // A null LocationInfo opens nothing; unlike the string overload, no parsing happens here.
        if (locationInfo == null) {
            return;
        }
        Intent mapIntent = new Intent(activity, QuaroraMapDisplayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(Tag_LocationInfo, locationInfo);
        mapIntent.putExtras(bundle);
        activity.startActivity(mapIntent);
    }

    /**
     * 用户选择位置信息
     */
    public static void pick(final QuaroraBasicActivity activity, String position, final OnMapResultListener onMapResultListener) {
        // The position string is parsed and sent as the starting location of the pick screen.
        Intent mapIntent = new Intent(activity, QuaroraMapPickActivity.class);
        LocationInfo locationInfo = LocationInfo.pares(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable(Tag_LocationInfo, locationInfo);
        mapIntent.putExtras(bundle);
        activity.startActivityForListener(mapIntent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                // The picked location is read under QuaroraMapBaseActivity.Tag_LocationResult, not
                // under Tag_LocationInfo, and is passed on only when a listener was given.
                LocationInfo locationInfo = data.getParcelableExtra(QuaroraMapBaseActivity.Tag_LocationResult);
                if (onMapResultListener != null) {
                    onMapResultListener.onLocationResult(locationInfo);
                }
            }
        });
    }

    /**
     * 用户选择位置信息
     */
    public static void pick(final QuaroraBasicActivity activity, LocationInfo locationInfo, final OnMapResultListener onMapResultListener) {
        // Same flow as the string overload, except that the given LocationInfo is put into the
        // bundle as it is.
        Intent mapIntent = new Intent(activity, QuaroraMapPickActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(Tag_LocationInfo, locationInfo);
        mapIntent.putExtras(bundle);
        activity.startActivityForListener(mapIntent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                LocationInfo locationInfo = data.getParcelableExtra(QuaroraMapBaseActivity.Tag_LocationResult);
                if (onMapResultListener != null) {
                    onMapResultListener.onLocationResult(locationInfo);
                }
            }
        });
    }

    /**
     * Receives the location that the user picked in QuaroraMapPickActivity.
     */
    public interface OnMapResultListener {
        void onLocationResult(LocationInfo locationInfo);
    }
}
