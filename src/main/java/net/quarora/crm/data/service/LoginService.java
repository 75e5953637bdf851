/*
 * Starts login requests. login sends the credentials as given, and loginByPublicKey first encrypts
 * the timestamped password with the server's public key.
 */
package net.quarora.crm.data.service;

import net.quarora.crm.corelib.util.CoreRSAUtil;
import net.quarora.crm.data.entity.login.LoginInEntity;

public class LoginService {
	public static String login(String account, String password, boolean asUsername) {
		LoginInEntity entity = new LoginInEntity();
		return entity.request(account, password, asUsername);
	}
	
	/**
	 * 使用公钥加密登陆信息
	 * @param account 账号
	 * @param password 密码
	 * @param publickey
	 * @param timestamp
	 * @param asUsername
	 * @return
	 */
	public static String loginByPublicKey(String account, String password, String publickey,long timestamp, boolean asUsername) {
		String encryptPassword = null;
		try {
			// Plaintext is timestamp, "_" and password; for timestamp 1000 and password "abc" that
			// is "1000_abc".
			encryptPassword = CoreRSAUtil.encryptByPublicKey((timestamp+"_"+password).getBytes(), publickey);
		} catch (Exception e) {
			e.printStackTrace();
			// An encryption failure returns this fixed message and no request is sent.
			return "加密密码失败";
		}
		LoginInEntity entity = new LoginInEntity();
		// Passed as 1 on this path; login leaves it out.
		int encryptType = 1;
		
		return entity.request(account, password, publickey,encryptPassword,asUsername,encryptType);
	}
}
