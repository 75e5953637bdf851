/*
 * Holds an item id and a mutable map of string values, addressed by the key constants declared
 * here.
 */
package net.quarora.crm.data.model.customizeform;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OptionListItem implements Serializable{
	
    private static final long serialVersionUID = 1L;
    
    private String _itemId;
    protected Map<String, String> valueMap=new HashMap<String, String>();
    
    public final static String KEY1="key1";
    public final static String KEY2="key2";
    public final static String KEY3="key3";
    public final static String KEY4="key4";
    public final static String HEADICON="headicon";
    public OptionListItem(String itemId) {
        _itemId = itemId;
    }
    
    /**
     * Returns the live map, so changes made by callers alter this item.
     */
    public Map<String, String> getValue() {
        return valueMap;
    }
    public String getItemId() {
        return _itemId;
    }
    public void setItemId(String _itemId) {
        this._itemId = _itemId;
    }
    /**
     * Replaces the map reference itself. Later setValue(key, value) calls then write into the
     * caller's map rather than a copy.
     */
    public void setValue(Map<String, String> value) {
        this.valueMap = value;
    }
    public void setValue(String key,String value){
    	this.valueMap.put(key, value);
    }
    
    
    
	
}
