/*
 * Moves mails into another folder: request passes the mail ID string and the target folder ID to
 * requestJson, and createArgs writes them as MailIds and catalogid. The raw result is returned
 * unparsed.
 */
package net.quarora.crm.data.entity.email;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailMoveEntity extends BaseResponseEntity {

	@Override
	protected String makeUrl() {
		return "http://gateway.example:701/api/mail/movemail";
	}

	@Override
	protected String createArgs(Object... objs) {
		String ids = (String) objs[0];
		String catalogid = (String) objs[1];
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("MailIds", ids);
			obj.put("catalogid", catalogid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	public String request(String ids, String catalogid) {
		return requestJson(ids, catalogid);
	}
}
