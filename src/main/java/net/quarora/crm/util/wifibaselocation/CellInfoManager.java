/*
 * cellTowers asks TelephonyManager for all visible cells and turns each GSM, WCDMA, LTE or CDMA
 * entry into one JSON object through put, which writes the same six keys for every radio type.
 * Each radio's own identity fields are mapped onto those shared keys. Other cell types are
 * skipped. Any exception stops the loop, and the cells collected so far are returned.
 */
package net.quarora.crm.util.wifibaselocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The cells (base stations) the phone sees, as the JSON that the location services take.
 */
public class CellInfoManager {
    private final TelephonyManager telephonyManager;

    public CellInfoManager(Context context) {
        // The service is taken from the application context, so this object keeps no reference to
        // the calling screen.
        telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * [{"cell_id", "location_area_code", "mobile_country_code", "mobile_network_code",
     * "signal_strength", "age"}], empty when the cells cannot be read (no permission or no radio).
     */
    @SuppressLint("MissingPermission")
    public JSONArray cellTowers() {
        JSONArray array = new JSONArray();
        try {
            // getAllCellInfo can return null, which gives an empty array.
            List<CellInfo> cells = telephonyManager == null ? null : telephonyManager.getAllCellInfo();
            if (cells == null) {
                return array;
            }
            for (CellInfo info : cells) {
                JSONObject cell = new JSONObject();
                if (info instanceof CellInfoGsm) {
                    CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
                    put(cell, id.getCid(), id.getLac(), id.getMcc(), id.getMnc(), ((CellInfoGsm) info).getCellSignalStrength().getDbm());
                } else if (info instanceof CellInfoWcdma) {
                    CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
                    put(cell, id.getCid(), id.getLac(), id.getMcc(), id.getMnc(), ((CellInfoWcdma) info).getCellSignalStrength().getDbm());
                } else if (info instanceof CellInfoLte) {
                    CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
                    // For LTE, the cell identity from getCi goes into cell_id and the tracking
                    // area code into location_area_code.
                    put(cell, id.getCi(), id.getTac(), id.getMcc(), id.getMnc(), ((CellInfoLte) info).getCellSignalStrength().getDbm());
                } else if (info instanceof CellInfoCdma) {
                    CellIdentityCdma id = ((CellInfoCdma) info).getCellIdentity();
                    // A CDMA identity has no country code, so mobile_country_code is written as 0.
                    // The base station, network and system ids fill cell_id, location_area_code
                    // and mobile_network_code.
                    put(cell, id.getBasestationId(), id.getNetworkId(), 0, id.getSystemId(), ((CellInfoCdma) info).getCellSignalStrength().getDbm());
                } else {
                    // Unknown cell types are left out rather than added as empty objects.
                    continue;
                }
                array.put(cell);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    private static void put(JSONObject cell, int cid, int lac, int mcc, int mnc, int dbm) throws Exception {
        cell.put("cell_id", cid);
        cell.put("location_area_code", lac);
        cell.put("mobile_country_code", mcc);
        cell.put("mobile_network_code", mnc);
        cell.put("signal_strength", dbm);
        // age is written as 0 for every cell.
        cell.put("age", 0);
    }
}
