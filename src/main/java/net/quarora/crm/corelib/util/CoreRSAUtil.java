/*
 * Encrypts bytes with an RSA public key supplied as Base64 text of an X.509-encoded key and
 * returns the ciphertext as Base64.
 */
package net.quarora.crm.corelib.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA安全编码组件
 */
public final class CoreRSAUtil {

	private static String RSA = "RSA";

	/**
	 * With PKCS#1 v1.5 padding, data may be at most the key's modulus length in bytes minus 11, or
	 * doFinal throws.
	 */
	public static String encryptByPublicKey(byte[] data, String pubKeyStr) throws Exception {
		PublicKey publicKey = keyStrToPublicKey(pubKeyStr);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// Base64.DEFAULT wraps long output, so the returned text may contain newlines.
		return Base64.encodeToString(cipher.doFinal(data), Base64.DEFAULT);
	}

	/**
	 * An unknown algorithm or an invalid key spec is printed and turned into a null return instead
	 * of an exception.
	 */
	public static PublicKey keyStrToPublicKey(String pubKeyStr) {
		byte[] buffer = Base64.decode(pubKeyStr, Base64.DEFAULT);
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
		try {
			KeyFactory keyFactory = KeyFactory.getInstance(RSA);
			return keyFactory.generatePublic(keySpec);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return null;
	}

}
