/*
 * Removes the relation between a record and a related record by sending RelId, RecId and RelRecId.
 * request returns the raw response JSON without interpreting it.
 */
package net.quarora.crm.data.entity.customize;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义动态item删除关联关系
 */
public class CustomizeDynamicDeleteRelationEntity extends BaseResponseEntity {

	@Override
	protected String makeUrl() {
		return "http://crm.example:701/api/dynamicentity/deleterelation";
	}

	@Override
	protected String createArgs(Object... args) {
		String RelId = (String) args[0];
		String RecId = (String) args[1];
		String RelRecId = (String) args[2];
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("RelId",RelId);
			obj.put("RecId",RecId);
			obj.put("RelRecId", RelRecId);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	public String request(String RelId, String RecId, String RelRecId) {
		// The order must match what createArgs reads: relation id, record id, related record id.
		return requestJson(RelId, RecId, RelRecId);
	}
	
}
