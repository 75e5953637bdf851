package net.quarora.crm.util.wifibaselocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The Wi-Fi access points the phone sees, as the JSON that the location services take.
 */
public class WifiInfoManager {
    private final WifiManager wifiManager;

    public WifiInfoManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Asks for a new scan; false when Wi-Fi cannot scan.
     */
    public boolean startScan() {
        try {
            return wifiManager != null && wifiManager.startScan();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * [{"mac_address", "signal_strength", "ssid", "age"}] of the last scan.
     */
    @SuppressLint("MissingPermission")
    public JSONArray wifiTowers() {
        JSONArray array = new JSONArray();
        try {
            List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
            if (results == null) {
                return array;
            }
            for (ScanResult result : results) {
                JSONObject wifi = new JSONObject();
                wifi.put("mac_address", result.BSSID);
                wifi.put("signal_strength", result.level);
                wifi.put("ssid", result.SSID);
                wifi.put("age", 0);
                array.put(wifi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }
}
