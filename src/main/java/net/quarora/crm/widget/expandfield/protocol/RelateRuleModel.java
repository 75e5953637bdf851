/*
 * Carries a relation rule for a field: an expandfieldid and a condition string, both filled from a
 * map.
 */
package net.quarora.crm.widget.expandfield.protocol;

import java.util.Map;

public class RelateRuleModel {

	public static final String EXPANDFIELDID = "expandfieldid";
	public static final String CONDITION = "condition";
	private String expandfieldid;
	private String condition;
	
	public RelateRuleModel(){}
	
	/**
	 * A null or empty map, or a missing key, leaves the matching field null. A value that is not a
	 * String throws ClassCastException at the cast.
	 */
	public RelateRuleModel(Map<String,Object> map){
		if (map == null || map.size() == 0) return;
		if (map.get(EXPANDFIELDID) != null){
			this.expandfieldid = (String) map.get(EXPANDFIELDID);
		}
		if (map.get(CONDITION) != null){
			this.condition = (String) map.get(CONDITION);
		}
	}
	
    public String getExpandfieldid() {
        return expandfieldid;
    }

    public void setExpandfieldid(String expandfieldid) {
        this.expandfieldid = expandfieldid;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

}
