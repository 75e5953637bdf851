/*
 * Changes a user's password. request RSA-encrypts the old and new passwords with the given public
 * key and sends them through requestJson. On success it stores the new plaintext password in
 * preferences under LastPassword.
 */
package net.quarora.crm.data.entity.user;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreRSAUtil;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserPasswordEntity extends BaseResponseEntity {

	public String request(final int userId, final String originPassword, final String newpassword,String key,long time) {
		String newEncryptPassword = "";
		String originalEncryptPassword = "";
		try {
			// Each password gets the timestamp and an underscore in front before encryption; for
			// example, time 42 and password abc give 42_abc. getBytes uses the platform default
			// charset.
			String temp = time + "_" + originPassword;
			originalEncryptPassword = CoreRSAUtil.encryptByPublicKey(temp.getBytes(), key);
			temp = time + "_" + newpassword;
			newEncryptPassword = CoreRSAUtil.encryptByPublicKey(temp.getBytes(), key);
		} catch (Exception e) {
			e.printStackTrace();
			// Any encryption failure returns a fixed message, and no request is sent.
			return "加密密码失败";
		}
		String response = this.requestJson(userId, originalEncryptPassword, newEncryptPassword);
		return handleResponseWithOutCheckVersion(response, new OnResponseListener() {
			@Override
			public void onSuccess(String message, BaseResponseEntity response) {
				CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.LastPassword, newpassword);
			}

			@Override
			public void onError(int errorcode, String errormessage) {

			}

			@Override
			public void onTimeout() {

			}});
	}

	@Override
	protected String createArgs(Object... params) {
		// The positions match the request call: user id, encrypted old password, encrypted new
		// password. AccountId and EncryptType are always sent as 0 and 1.
		int userId = (Integer) params[0];
		String originPassword = (String) params[1];
		String newpassword = (String) params[2];
		JSONObject json = new JSONObject();
		try {
			json.put("AccountId", 0);
			json.put("UserId", userId);
			json.put("AccountPwd", newpassword);
			json.put("OrginPwd", originPassword);
			json.put("EncryptType", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	protected String makeUrl() {
		return "http://crm.example:701/api/account/pwd";
	}
}
