/*
 * Wraps a flat map of string values built from a JSON object and can write that map back as JSON.
 * Both parsing constructors run the static parseAppdata, which turns each top-level entry into a
 * string. The typed getters then read fixed keys from that map, and toJson serializes the map with
 * every value as a JSON string.
 */
package net.quarora.crm.data.model.customizeform;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeFormItem implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private String original;
    
    protected Map<String, String> value=new HashMap<String, String>();
    
    public final static String APPID="appid";
    public final static String AUDITSTATUS="auditstatus";
    public final static String FLOWID="flowid";
    public final static String NEEDFLOW="needflow";
    
    public CustomizeFormItem() {
        super();
    }
    
    /**
     * If the text is not valid JSON, the error is printed and value stays the empty map from its
     * field initializer, while original still keeps the raw text.
     */
    public CustomizeFormItem(String jsonValue) {
        super();
        this.original = jsonValue;
        try {
			JSONObject jsonObject = new JSONObject(jsonValue);
			this.value = parseAppdata(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public CustomizeFormItem(JSONObject jsonObject){
    	
    	if (jsonObject!=null) {
    		original = jsonObject.toString();
		}
    	this.value = parseAppdata(jsonObject);
    	
    }
    
    /**
     * Non-Double values are stored through toString, and null or JSON null values become the empty
     * string. A JSONException ends the loop and returns the entries parsed so far.
     */
    public static Map<String, String> parseAppdata(JSONObject jsonObject){
    	Map<String, String> value=new HashMap<String, String>();
    	try {
            Iterator<String> it=jsonObject.keys();
            
            while (it.hasNext()) {
                String key=it.next();
                Object obj=jsonObject.get(key);
                if (obj instanceof Double) {
                	// Format with four decimals, then drop trailing zeros and a bare decimal point
                	StringBuilder val=new StringBuilder (String.format(Locale.US, "%.4f", (Double)obj));
                	// Example: 3.5 formats as "3.5000", and the loop strips three zeros to stop at
                	// "3.5". 2.0 becomes "2.0000", is stripped to "2." and then loses the point to
                	// give "2". Locale.US keeps the separator a point.
                	while (val.charAt(val.length()-1)!='.') {
                		if (val.charAt(val.length()-1)=='0') {
                			val.deleteCharAt(val.length()-1);
						}else {
							break;
						}
					}
                	if (val.charAt(val.length()-1)=='.') {
                		val.deleteCharAt(val.length()-1);
					}
                    value.put(key, val.toString());
                }else if(obj!=null&&!obj.toString().equals("null")){
                    value.put(key, obj.toString());
                }else {
                    value.put(key, "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	return value;
    }
    
    public Map<String, String> getValue() {
        return value;
    }

    public void setValue(Map<String, String> value) {
        this.value = value;
    }
    
    public String getAppid(){
    	return value.get(APPID);
    }
    
    public String getAuditstatus(){
    	return value.get(AUDITSTATUS);
    }
    
    public String getFlowid(){
    	return value.get(FLOWID);
    }
    
    /**
     * True only for the exact string "1", which both a JSON integer 1 and a Double 1.0 become
     * after parsing; a missing key gives false.
     */
    public boolean needFlow(){
    	return "1".equals(value.get(NEEDFLOW))?true:false;
    }
    
    /**
     * Every value is written as a string, so numbers parsed earlier come back quoted, and former
     * nulls come back as empty strings.
     */
    public String toJson(){
    	JSONObject jsonObject = new JSONObject();
    	try {
    		for (String name:value.keySet()) {
    			String valueItem = value.get(name);
				jsonObject.put(name, valueItem);
			}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	
    	return jsonObject.toString();
    }
    
}
