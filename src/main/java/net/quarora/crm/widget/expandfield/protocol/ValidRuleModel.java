/*
 * Holds a field's required flag, read from the isRequired map key.
 */
package net.quarora.crm.widget.expandfield.protocol;

import java.util.Map;

public class ValidRuleModel {
	
	public static final String IsRequired = "isRequired";
	public static final int Not_Required = 0;//非必填
	public static final int Is_Required = 1; //必填
	
	private int isrequired;
	
	public ValidRuleModel(){}
	
	/**
	 * Without the key, isrequired stays 0, which equals Not_Required. The value must be an Integer
	 * for the cast.
	 */
	public ValidRuleModel(Map<String,Object> map){
		if (map == null || map.size() == 0) return;
		if (map.get(IsRequired) != null){
			this.isrequired = (int) map.get(IsRequired);
		}
	}
	
    public int getIsrequired() {
        return isrequired;
    }

    public void setIsrequired(int isrequired) {
        this.isrequired = isrequired;
    }

}
