/*
 * Turns a JSON object into a flat map of string values and keeps the original JSON text alongside
 * it. parseAppdata converts each top-level value. Doubles become decimal strings with trailing
 * zeros trimmed, and JSON null or the text "null" becomes "". Anything else, including nested
 * objects and arrays, becomes its toString form.
 */
package net.quarora.crm.data.model.customize;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicEntityBean implements Serializable{
    public DynamicEntityBean(JSONObject jsonObject){
        beanMap = parseAppdata(jsonObject);
        // beanJson keeps the full original text, so nested structure and number types that the
        // flattened map loses can still be read back.
        beanJson = jsonObject.toString();
    }

    public static Map<String,Object> parseAppdata(JSONObject appdataJson){

        Map<String,Object> beanMap = new HashMap<String,Object>();
        Iterator<String> appdataKeys = appdataJson.keys();
        try {
            while (appdataKeys.hasNext()){
                String appdataKey = appdataKeys.next();
                Object appdataValue = appdataJson.get(appdataKey);
                if(appdataValue instanceof Double) {
                    // Rounds to four places, e.g. 1.23456 becomes "1.2346"; Locale.US keeps "." as
                    // the decimal separator whatever the device locale.
                    String format = String.format(Locale.US, "%.4f", (Double) appdataValue);
                    StringBuilder stringBuilder = new StringBuilder(format);
                    // Strips trailing zeros but stops at the dot, so digits left of it survive:
                    // "10.0000" becomes "10.", not "1.".
                    while (!(stringBuilder.charAt(stringBuilder.length() - 1) == '.') && stringBuilder.charAt(stringBuilder.length() - 1) == '0') {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    }
                    // Drops a dot left bare by the loop, e.g. 2.0 gives "2.0000", then "2.", then
                    // "2"; 3.5 stops at "3.5" and skips this step.
                    if (stringBuilder.charAt(stringBuilder.length() - 1) == '.') {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    }
                    beanMap.put(appdataKey,stringBuilder.toString());
                }else if(appdataValue == null || appdataValue.toString().equals("null")){
                    beanMap.put(appdataKey,"");
                }else{
                    beanMap.put(appdataKey,appdataValue.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return beanMap;

    }
    /**
     * setBeanMap replaces this map without touching beanJson, so after that call the two may no
     * longer match.
     */
    Map<String,Object> beanMap;

    public Map<String, Object> getBeanMap() {
        return beanMap;
    }

    public void setBeanMap(Map<String, Object> beanMap) {
        this.beanMap = beanMap;
    }

    private String beanJson;

    public String getBeanJson() {
        return beanJson;
    }

}
