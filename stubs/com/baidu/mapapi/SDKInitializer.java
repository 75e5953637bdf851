// Stands in for com.baidu.mapapi.SDKInitializer (Baidu Map SDK): nothing to set up for the plain map stand-in.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
