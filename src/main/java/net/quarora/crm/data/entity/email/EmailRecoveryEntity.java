/*
 * Sends the recover call for mails: request forwards an ID string and an int, and createArgs
 * writes them as MailIds and recstatus. The int arrives in a local named read, and the raw result
 * is returned unparsed.
 */
package net.quarora.crm.data.entity.email;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailRecoveryEntity extends BaseResponseEntity {

	@Override
	protected String makeUrl() {
		return "http://gateway.example:701/api/mail/reconvermail";
	}

	@Override
	protected String createArgs(Object... objs) {
		String ids = (String) objs[0];
		int read = (Integer) objs[1];
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("MailIds", ids);
			obj.put("recstatus", read);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	public String request(String ids,int read) {
		return requestJson(ids,read);
	}
}
