/*
 * Checks outgoing mail data before sending. request passes a caller-built map, and createArgs
 * copies each entry into the JSON body under the same key. A plain handleResponse listener then
 * copies the reply's data onto this instance as a flag and a tip message.
 */
package net.quarora.crm.data.entity.email;

import java.util.Map;
import java.util.Set;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailValidEntity extends BaseResponseEntity {
	public TempData data;
	@Override
	protected String makeUrl() {
		return "http://gateway.example:701/api/mail/validsendmaildata";
	}

	@Override
	protected String createArgs(Object... objs) {
		// The map must be the first argument and must not be null, or keySet throws
		// NullPointerException; any set of keys is accepted.
		Map<String,Object> map = (Map<String, Object>) objs[0];
		JSONObject obj = new JSONObject();
		try {
			Set<String> keys = map.keySet();
			for (String key:keys) {
				obj.put(key, map.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	public String request(Map<String,Object> map) {
		String result = requestJson(map);
		// Unlike the other parsing requests here, this one uses handleResponse without the version
		// check, and its onSuccess returns no tag.
		return handleResponse(result, new OnResponseListener<EmailValidEntity>() {
			@Override
			public void onSuccess(String json, EmailValidEntity entity) {
				data = entity.data;
			}
			
			@Override
			public void onTimeout() {
			}
			
			@Override
			public void onError(int errorCode, String errorMessage) {
			}
		});
	}
	
	public class TempData{
		public int flag;
		public String tipmsg;
	}
}
