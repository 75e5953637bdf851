/*
 * Ends a session on the server: createArgs builds a JSON body from the session and device ids, and
 * request posts it with HttpUtil, passing the last session as a UUID and the last account. Gson
 * parses the reply. A null or empty error_code yields "200" and any other error_code yields
 * error_msg. No reply, or any exception, yields null.
 */
package net.quarora.crm.data.entity.login;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginOutEntity extends ResponseEntity {

	public String request(String sessionid, String deviceid) {
		String args = createArgs(sessionid, deviceid);

		try {
			String oid = CrmAppContext.getInstance().getLastAccount();

			// UUID.fromString throws when the stored session is not in UUID form; the catch below
			// turns that into a null result.
			String responseJson = HttpUtil
					.interactPostWithServer("http://crm.example:701/api/login/loginout", args,
							UUID.fromString(CrmAppContext.getInstance()
									.getLastSession()), oid, "");
			if (responseJson != null && !responseJson.equals("")) {
				LoginOutEntity result = new Gson().fromJson(responseJson,
						LoginOutEntity.class);
				if (result.error_code == null || result.error_code.equals("")) {
					return "200";
				} else {
					return result.error_msg;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String createArgs(String sessionid, String deviceid) {
		JSONObject jobject = new JSONObject();
		try {
			jobject.put("sessionid", sessionid);
			jobject.put("deviceid", deviceid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobject.toString();
	}

}
