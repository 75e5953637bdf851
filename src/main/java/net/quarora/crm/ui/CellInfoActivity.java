/*
 * Reads nearby cell towers and Wi-Fi access points once and prints them as text. A location
 * manager subclass is started in onCreate; on its first change callback the cell and Wi-Fi JSON
 * arrays are parsed with Gson into the two inner classes. The results are written into the
 * TextView, after which the manager stops itself and the field is nulled. onDestroy stops the
 * manager only if that first callback has not yet run.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.util.wifibaselocation.CellInfoManager;
import net.quarora.crm.util.wifibaselocation.CellLocationManager;
import net.quarora.crm.util.wifibaselocation.WifiInfoManager;

import org.json.JSONArray;
import org.json.JSONException;

public class CellInfoActivity extends BasicSherlockActivity {
    /**
     * Refilled from scratch on each callback; the callback only appends, so they are cleared
     * first.
     */
    private List<BaseCell> baseCells = new ArrayList<>();
    private List<Wifi> baseWifis = new ArrayList<>();
    private CellLocationManager cellLocationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cell_info);
        getDefaultNavigation().setTitle("基站信息");
        final TextView cell_info = (TextView) findViewById(R.id.cell_info);
        cell_info.setText(getString(R.string.alert_loaddatanow));
        CellInfoManager cellInfoManager = new CellInfoManager(CellInfoActivity.this);
        WifiInfoManager wifiInfoManager = new WifiInfoManager(CellInfoActivity.this);
        // The anonymous subclass supplies onLocationChanged and reads the data through the
        // manager's own getCellInfo and getWifiInfo.
        cellLocationManager = new CellLocationManager(CellInfoActivity.this, cellInfoManager, wifiInfoManager) {
            @Override
            public void onLocationChanged() {
                String cells = getCellInfo();
                String wifis = getWifiInfo();
                baseCells.clear();
                baseWifis.clear();
                if (!TextUtils.isEmpty(cells)) {
                    try { // {"cell_id":5033,"location_area_code":4,"mobile_country_code":460,"mobile_network_code":1,"signal_strength":34,"age":0}
                        // A malformed array or element stops parsing at that point; entries
                        // already added stay and are still printed.
                        JSONArray cellsArray = new JSONArray(cells);
                        for (int i = 0; i < cellsArray.length(); i++) {
                            String cell = cellsArray.getJSONObject(i).toString();
                            // Each element is re-serialized and mapped by Gson onto BaseCell,
                            // whose field names match the JSON keys.
                            baseCells.add(new Gson().fromJson(cell, BaseCell.class));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(wifis)) {
                    try {
                        JSONArray wifisArray = new JSONArray(wifis);
                        for (int i = 0; i < wifisArray.length(); i++) {
                            String wifi = wifisArray.getJSONObject(i).toString();
                            baseWifis.add(new Gson().fromJson(wifi, Wifi.class));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Both headers are always printed, so an empty scan shows just the two headings.
                String arr = "基站信息：\n";
                for (BaseCell baseCell : baseCells) {
                    arr += baseCell.toString() + "\n";
                }
                arr += "WIFI信息：\n";
                for (Wifi wifi : baseWifis) {
                    arr += wifi.toString() + "\n";
                }
                cell_info.setText(arr);
                // Stopping after the first reading makes this a one-shot scan; nulling the field
                // tells onDestroy there is nothing left to stop.
                stop();
                CellInfoActivity.this.cellLocationManager = null;
            }
        };
        cellLocationManager.start();
    }

    @Override
    protected void onDestroy() {
        // Still set only when no reading arrived before the screen closed.
        if (cellLocationManager != null) {
            cellLocationManager.stop();
            cellLocationManager = null;
        }
        super.onDestroy();
    }

    /**
     * Gson fills these fields by name from the cell JSON keys; a missing key leaves the int at 0.
     */
    protected class BaseCell {
        private int cell_id; //基站id
        private int mobile_country_code; //移动国家代码
        private int mobile_network_code; //移动网络代码
        private int location_area_code; //位置区域码
        private int age;
        private int signal_strength; //信号强度

        @Override
        public String toString() {
            return "cell_id: " + String.valueOf(cell_id) + "\n" +
                    "location_area_code: " + String.valueOf(location_area_code) + "\n" +
                    "mobile_country_code: " + String.valueOf(mobile_country_code) + "\n" +
                    "mobile_network_code: " + String.valueOf(mobile_network_code) + "\n" +
                    "signal_strength: " + String.valueOf(signal_strength) + "\n" +
                    "age: " + String.valueOf(age) + "\n";
        }
    }

    /**
     * Filled from the Wi-Fi JSON the same way; missing strings stay null and print as "null".
     */
    protected class Wifi {
        private String mac_address; // wifi接入点 mac 地址
        private int signal_strength; // 信号强度
        private String ssid; // wifi接入点的名字
        private int age;

        @Override
        public String toString() {
            return "mac_address: " + mac_address + "\n" +
                    "signal_strength: " + String.valueOf(signal_strength) + "\n" +
                    "ssid: " + ssid + "\n" +
                    "age: " + String.valueOf(age) + "\n";
        }
    }
}
