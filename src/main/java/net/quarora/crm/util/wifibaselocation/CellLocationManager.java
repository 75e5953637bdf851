package net.quarora.crm.util.wifibaselocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Gathers the cells and Wi-Fi access points around the phone: start() scans, and
 * onLocationChanged is called (on the UI thread) each time new results are in, until stop().
 */
public abstract class CellLocationManager {
    private final Context context;
    private final CellInfoManager cellInfoManager;
    private final WifiInfoManager wifiInfoManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;
    private String cellInfo = "";
    private String wifiInfo = "";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    public CellLocationManager(Context context, CellInfoManager cellInfoManager, WifiInfoManager wifiInfoManager) {
        this.context = context.getApplicationContext();
        this.cellInfoManager = cellInfoManager;
        this.wifiInfoManager = wifiInfoManager;
    }

    public abstract void onLocationChanged();

    public void start() {
        if (started) {
            return;
        }
        started = true;
        context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        if (!wifiInfoManager.startScan()) {
            // no scan coming: report what is known now
            handler.post(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        context.unregisterReceiver(receiver);
    }

    /**
     * The cells as a JSON array text.
     */
    public String getCellInfo() {
        return cellInfo;
    }

    /**
     * The Wi-Fi access points as a JSON array text.
     */
    public String getWifiInfo() {
        return wifiInfo;
    }

    private void update() {
        if (!started) {
            return;
        }
        cellInfo = cellInfoManager.cellTowers().toString();
        wifiInfo = wifiInfoManager.wifiTowers().toString();
        onLocationChanged();
    }
}
