/*
 * Applies a tag action to mails: request forwards an int action type and an ID string, and
 * createArgs writes them as actiontype and mailids. Here the int comes first. The raw requestJson
 * result is returned.
 */
package net.quarora.crm.data.entity.email;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailTagEntity extends BaseResponseEntity {
	
	@Override
	protected String makeUrl() {
		return "http://gateway.example:701/api/mail/tagmail";
	}
	
	@Override
	protected String createArgs(Object... objs) {
		int actiontype = (Integer) objs[0];
		String mailids = (String) objs[1];
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("actiontype", actiontype);
			obj.put("mailids", mailids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	public String request(int actiontype,String mailids) {
		return requestJson(actiontype,mailids);
	}
}
