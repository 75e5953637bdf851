/*
 * Logs a user in and sets up local state for the session. request posts the account, the plain or
 * encrypted password and the encryption type, and parses the reply with Gson. On success it writes
 * tokens, the public key, the account and the auto-login choice to preferences, and makes sure the
 * user exists in the local database with a language type. It then checks the password policy and
 * the gap between the device and server clocks. The result is "200" on full success, an empty
 * string after a session or out-of-date reply is handed to SystemLogicHelper, and otherwise a
 * message to show.
 */
package net.quarora.crm.data.entity.login;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.UserDalex;
import net.quarora.crm.data.dalex.basedata.DataVersionDALEx;
import net.quarora.crm.data.dalex.basedata.EntityIconDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.multilanguage.MultiLanguageType;
import net.quarora.crm.data.model.repository.LoginInfoModel;
import net.quarora.crm.util.MultiLanguageUtil;
import net.quarora.crm.util.SystemLogicHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInEntity extends BaseResponseEntity {

	public LoginInfoModel data;
	/**
	 * Static, so every instance shares it; request resets it to false after letting one login
	 * through.
	 */
	public static boolean pswDueSoonCanLogin = false;//密码即将到期时，是否允许用户登陆


	/**
	 * @param account
	 *            用户账号
	 * @param password
	 *            用户密码
	 */
	public String request(String account, String password, boolean isAutoLogin) {
		// Sends without encryption: the public key is empty, the plain password also fills the
		// encrypted slot, and encrypttype is 0.
		return request(account, password, "", password, isAutoLogin,
				0);
	}

	/**
	 * @param account
	 *            用户账号
	 * @param password
	 *            用户密码
	 * @param publicKey
	 *            得到的公钥
	 * @param encryptPassword
	 *            加密后的密码
	 */
	public String request(String account, String password, String publicKey,
			String encryptPassword, boolean isAutoLogin, int encrypttype) {
		String jsonStr = null;
		// Only type 1 sends encryptPassword; any other value sends the plain password, and the
		// type is passed on unchanged.
		if (encrypttype == 1) {
			jsonStr = requestJson(account, encryptPassword, encrypttype);
		} else {
			jsonStr = requestJson(account, password, encrypttype);
		}
		// A null or empty reply skips everything and falls through to the failed-connection
		// message at the end.
		if (jsonStr != null && !jsonStr.equals("")) {
			LoginInEntity result = null;
			try {
				// The reply is parsed into a new object of the runtime class; this instance takes
				// only its data.
				result = new Gson().fromJson(jsonStr, this.getClass());
				this.data = result.data;
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				return "解析JSON失败！";
			}

			if (result.error_code == Code_Sucess) {
				if (TextUtils.isEmpty(result.data.access_token)) {
					System.out.println(" 登陆返回token为空！ ");
				}

				// The token is stored twice: with a "Bearer " prefix under LastToken and bare
				// under LastSession.
				CrmAppContext.getInstance().writePreferences(
						CrmAppContext.Preference.LastToken, "Bearer "
								+ result.data.access_token);
				CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.LastSession, result.data.access_token);

				CrmAppContext.getInstance().writePreferences(
						CrmAppContext.Preference.LoginPublicKey, publicKey);

				// 记住最后一次登陆用户的账号和密码
				CrmAppContext.getInstance().writePreferences(
						CrmAppContext.Preference.LastOriginalAccount, result.data.usernumber	+ "");

				CrmAppContext.getInstance().writePreferences(
						CrmAppContext.Preference.LastAccount, account);

				// With auto-login on, the password passed to request is kept; with it off, the
				// stored password is set to an empty string.
				if (isAutoLogin) {
					CrmAppContext.getInstance().writePreferences(
							CrmAppContext.Preference.IsAutoLogin, true);
					CrmAppContext.getInstance().writePreferences(
							CrmAppContext.Preference.LastPassword, password);
				} else {
					CrmAppContext.getInstance().writePreferences(
							CrmAppContext.Preference.IsAutoLogin, false);
					CrmAppContext.getInstance().writePreferences(
							CrmAppContext.Preference.LastPassword, "");
				}
				//写入多语言
				CrmObjectCache.getInstance()
						.getQuaroraDbFromUserAccunt();
				// Looks up the user by usernumber as a string, after the no-argument
				// getQuaroraDbFromUserAccunt call.
				UserDalex ner = UserDalex.get().findById("" + result.data.usernumber);
				// A user missing locally is saved twice: once after switching to
				// CrmAppContext.DB_COMMON and once after the no-argument call. Icons are then
				// saved and data versions initialised.
				if(ner ==null ){
					UserDalex genUser = UserDalex.get();
					genUser.setUserid(result.data.usernumber);
					CrmObjectCache.getInstance().getQuaroraDbFromUserAccunt(CrmAppContext.DB_COMMON);
					UserDalex.get().save(genUser);

					CrmObjectCache.getInstance().getQuaroraDbFromUserAccunt();
					UserDalex.get().save(genUser);
					EntityIconDALEx.get().saveIcon();

					DataVersionDALEx.init();

				}else {
					// For a known user, a stored language type that matches nothing falls back to
					// the last language type. The result is saved on the user and applied to the
					// app's language environment.
					MultiLanguageType multiLanguageType = MultiLanguageType.match(ner.getLanguagetype());
					if(null == multiLanguageType ){//本地没有语言类型缓存
						multiLanguageType = CrmAppContext.getInstance().getLastLanguageType();
					}
					ner.setLanguagetype(multiLanguageType.typeKey);
					UserDalex.get().save(ner);
					MultiLanguageUtil.updateLanguageEnviroment(CrmAppContext.getContext(),multiLanguageType);
				}

				//检查密码是否过期
				if(result.data.security.getPolicy_reuslt() == 2){
					return result.data.security.getPolicy_msg();
				}else if(result.data.security.getPolicy_reuslt() == 1){
					if(!pswDueSoonCanLogin){
						return result.data.security.getPolicy_msg();//提示密码到期 ，修改密码
					}else{
						pswDueSoonCanLogin = false;
					}
				}
				//检查本地时间与服务器时间
				if (!TextUtils.isEmpty(result.data.servertime)) {
					long service_time = CoreTimeUtils.date2Long(result.data.servertime);
					// The allowed skew is 1000*60*10 = 600000 ms in either direction. Beyond it,
					// auto-login is switched off and the adjust-time message is returned, even
					// though the preferences above were already written.
					if(Math.abs(System.currentTimeMillis() - service_time) > 1000*60*10){
						CrmAppContext.getInstance().writePreferences(
								CrmAppContext.Preference.IsAutoLogin, false);
						return CrmAppContext.getContext().getString(R.string.alert_adjusttime);
					}
					// Stores the server time as a decimal string of milliseconds, then starts the
					// service timer.
					CrmAppContext.getInstance().setServiceTime(service_time+"");
					CrmAppContext.getInstance().getServiceTimer().start();
					return "200";

				} else {
					return "获取服务器时间失败，请咨询技术人员";
				}

			} else if (result.error_code == Code_Session) {
				SystemLogicHelper sysHelper = new SystemLogicHelper();
				sysHelper.runReLogin();
				return "";
			} else if (result.error_code == Code_OutOfDate) {
				SystemLogicHelper sysHelper = new SystemLogicHelper();
				sysHelper.runOutOfDate();
				return "";
			} else {
				return result.error_msg;
			}
		}
		return CrmAppContext.getContext().getString(R.string.alert_failedconnectserver);
	}

	@Override
	protected String makeUrl() {
		return "http://crm.example:701/api/account/login";
	}

	@Override
	protected String createArgs(Object... args) {
		// args must be account name, password and encryption type in that order, as request passes
		// them to requestJson.
		String accountname = (String) args[0];
		String accountpwd = (String) args[1];
		int encrypttype = (int) args[2];
		JSONObject jobject = new JSONObject();
		try {
			jobject.put("accountname", accountname);
			jobject.put("accountpwd", accountpwd);
			jobject.put("encrypttype", encrypttype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobject.toString();
	}


	/**
	 * An instance setter for the static flag, so a call on any instance affects the next request
	 * on every instance.
	 */
	public void setPswDueSoonCanLogin(boolean pswDueSoonCanLogin) {
		LoginInEntity.pswDueSoonCanLogin = pswDueSoonCanLogin;
	}
}
