package net.quarora.crm.corelib.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CoreCommonUtil {

    /**
     * Calls started by usePhoneCall since the current screen was shown; screens reset it to 0
     * when paused, so a double tap dials once.
     */
    public static int PHONE_CLICK_NUM = 0;

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnectInternet(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * An id for this installation, made once and kept in the app's preferences.
     */
    public static synchronized String getDeviceUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("core_device", Context.MODE_PRIVATE);
        String id = sp.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("uuid", id).commit();
        }
        return id;
    }

    /**
     * The version name, e.g. "5.2"; "" when unknown.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The manifest meta-data value under the key as text, or "" when absent.
     */
    public static String getManifestMetal(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Shows (true) or hides (false) the soft keyboard for the view.
     */
    public static void keyboardControl(Context context, boolean show, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null || view == null) {
            return;
        }
        if (show) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the dialer on the number; only the first call after the screen was shown does.
     */
    public static void usePhoneCall(Context context, String tel) {
        if (PHONE_CLICK_NUM++ > 0) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Whether mock locations are allowed in the developer settings.
     */
    public static boolean isAllowMockLocation(Context context) {
        return !"0".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
    }

    /**
     * The text of an asset file, or null when it cannot be read.
     */
    public static String loadJsonFile(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            return CoreFileUtils.readInputStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Groups the integer part by thousands, e.g. "-1234567.5" gives "-1,234,567.5".
     */
    public static String addComma(String number) {
        if (number == null) {
            return null;
        }
        int dot = number.indexOf('.');
        String integer = dot < 0 ? number : number.substring(0, dot);
        String rest = dot < 0 ? "" : number.substring(dot);
        String sign = integer.startsWith("-") ? "-" : "";
        integer = integer.substring(sign.length());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < integer.length(); i++) {
            if (i > 0 && (integer.length() - i) % 3 == 0) {
                sb.append(',');
            }
            sb.append(integer.charAt(i));
        }
        return sign + sb + rest;
    }

    /**
     * The number with exactly the given count of decimals, rounded half up, e.g. ("2.345", 2)
     * gives "2.35"; a text that is no number is returned as it is.
     */
    public static String decimal2Str(String number, int digits) {
        try {
            return new BigDecimal(number.trim().replaceAll(",", "")).setScale(digits, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }

    public static String decimal2Str(double number, int digits) {
        return decimal2Str(BigDecimal.valueOf(number).toPlainString(), digits);
    }

    /**
     * A JSON object as a map (numbers become Double).
     */
    public static Map<String, Object> Json2Map(String json) {
        return new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    /**
     * The entries whose values are maps or collections, with those values as JSON text, so a map
     * can travel in an Intent. parseSerializedMapWithJson undoes it.
     */
    public static Map<String, Object> serializeMapWithJSON(Map<String, Object> map) {
        Map<String, Object> result = new HashMap<String, Object>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (e.getValue() instanceof Map || e.getValue() instanceof Collection) {
                result.put(e.getKey(), JSON.toJSONString(e.getValue()));
            }
        }
        return result;
    }

    /**
     * The entries whose values are JSON object or array text, with those values parsed.
     */
    public static Map<String, Object> parseSerializedMapWithJson(Map<String, Object> map) {
        Map<String, Object> result = new HashMap<String, Object>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (e.getValue() instanceof String) {
                String text = ((String) e.getValue()).trim();
                if (text.startsWith("{") || text.startsWith("[")) {
                    try {
                        result.put(e.getKey(), JSON.parse(text));
                    } catch (Exception ex) {
                        // plain text that only looks like JSON
                    }
                }
            }
        }
        return result;
    }
}
