/*
 * Checks whether text parses as a JSON object or as a JSON array with org.json; null or empty text
 * and any parse exception give false.
 */
package net.quarora.crm.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {
    public static boolean isJsonObject(String json){
        if(TextUtils.isEmpty(json)) return false;
        try {
            // The parsed object is discarded; only whether the constructor throws matters.
            new JSONObject(json);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean isJsonArray(String json){
        if(TextUtils.isEmpty(json)) return false;
        try {
            new JSONArray(json);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
}
