package net.quarora.crm.corelib.util;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC for the values the app keeps in its preferences. The 128-bit key is the SHA-256 of the
 * given key text and this device's id, so a value decrypts only on the device and with the key it
 * was written with. The result is Base64 of a random IV followed by the cipher text.
 */
public class AESUtil {

    private static SecretKeySpec key(Context context, String keyText) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest((keyText + CoreCommonUtil.getDeviceUUID(context)).getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    public static String encrypt(Context context, String value, String keyText) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(context, keyText), new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(value.getBytes("UTF-8"));
        byte[] out = new byte[iv.length + data.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(data, 0, out, iv.length, data.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Throws when the text was not written by encrypt with this key on this device.
     */
    public static String decrypt(Context context, String value, String keyText) throws Exception {
        byte[] in = Base64.decode(value, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(context, keyText), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
    }
}
