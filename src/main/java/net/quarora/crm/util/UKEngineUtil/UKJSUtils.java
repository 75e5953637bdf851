/*
 * Converts values coming from Rhino JavaScript into org.json types and plain Java numbers, and
 * broadcasts new data for a tagged data source. argsNativeObjectAdjust turns script objects,
 * arrays and concatenated strings into JSONObject, JSONArray and String. argsDouble2IntegerAdjust
 * can then walk that JSON tree and turn whole-number doubles back into integers.
 */
package net.quarora.crm.util.UKEngineUtil;

import android.content.Context;
import android.content.Intent;

import java.math.BigDecimal;
import java.util.Iterator;

import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.SerializableParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;

public class UKJSUtils {

    /**
     * Recurses depth first, so nested objects and arrays are converted before they are stored.
     * Keys become strings through String.valueOf, and any other value, null included, is returned
     * unchanged.
     */
    public static Object argsNativeObjectAdjust(Object obj){
        if(obj instanceof NativeObject){
            JSONObject jsonObject = new JSONObject();
            NativeObject nativeObject = (NativeObject)obj;
            for (Object k : nativeObject.keySet()) {

                Object addObj = nativeObject.get(k);
                addObj = argsNativeObjectAdjust(addObj);
                try {
                    // A value that put rejects is printed and that key is left out; the rest of
                    // the object is still converted.
                    jsonObject.put(String.valueOf(k),addObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            obj = jsonObject;
        }else if(obj instanceof NativeArray){
            JSONArray jsonArray = new JSONArray();
            NativeArray nativeArray = (NativeArray) obj;
            for (int i=0; i<nativeArray.size(); i++) {
                Object addObj = nativeArray.get(i);
                jsonArray.put(argsNativeObjectAdjust(addObj));
            }
            obj = jsonArray;
        }else if(obj instanceof ConsString){
            obj = obj.toString();
        }
        return obj;
    }

    /**
     * js传入的数字都被转换到了Double，在这儿蛋疼的做兼容
     * @param obj
     * @return
     */
    public static Object argsDouble2IntegerAdjust(Object obj){
        // Changes the given JSON containers in place, replacing each value with its adjusted form,
        // and returns the same instance.
        if(obj instanceof JSONObject){
            JSONObject jsonObject = (JSONObject)obj;
            Iterator<String> iter = jsonObject.keys();
            while(iter.hasNext()){
                String k = iter.next();
                try {
                    jsonObject.put(k,argsDouble2IntegerAdjust(jsonObject.get(k)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            obj = jsonObject;
        }else if(obj instanceof JSONArray){
            JSONArray jsonArray = (JSONArray)obj;
            for (int i = 0; i<jsonArray.length(); i++) {
                Object addObj = null;
                try {
                    addObj = jsonArray.get(i);
                    jsonArray.put(i,argsDouble2IntegerAdjust(addObj));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            obj = jsonArray;
        }else if(obj instanceof Double){
            Double d = (Double)obj;
            // The exact BigDecimal of the double is compared with its int cast, so 3.0 becomes 3
            // while 3.5 stays. 3e10 also stays a Double, because the cast saturates at 2147483647
            // and no longer matches. NaN and infinities are excluded first.
            if(!d.isNaN() && !d.isInfinite() && new BigDecimal(d).compareTo(new BigDecimal((int)d.doubleValue()))==0){
                obj = d.intValue();
            }
        }
        return obj;
    }

    public static void notifyDesignateDataSourceChange(Context context, final Object newData, String tag) {
        // Returns at once on the main thread, so only a background caller, which can afford the
        // delay below, gets the broadcast.
        if (CoreCommonUtil.isMainThread()) {
            return ;
        }
        // Receivers listen on the fixed prefix joined with the tag and read the new data from the
        // wrapped extra.
        Intent intent = new Intent("broadcast_refresh_designatenodechange_" + tag);
        intent.putExtra("broadcast_designatedatasourcenew", new SerializableParams(newData));
        try {
            Thread.sleep(50); // Fixme 延迟发送
        } catch (InterruptedException e) {
            // An interrupt is only printed; the broadcast is still sent.
            e.printStackTrace();
        }
        context.sendBroadcast(intent);
    }

}
