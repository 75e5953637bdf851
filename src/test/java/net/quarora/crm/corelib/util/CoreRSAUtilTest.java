/*
 * Checks both directions against the JDK's own RSA. CoreRSAUtil's ciphertext must decrypt with a
 * JDK PKCS#1 cipher and the matching private key, and a key string that does not decode to a
 * public key must give null.
 */
package net.quarora.crm.corelib.util;

import static org.junit.Assert.*;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreRSAUtilTest {
    /** The login sends "timestamp_pwd" encrypted with the server's public key: the server's private key reads it back. */
    @Test
    public void encryptsWithTheServersPublicKeyAndRefusesABadKey() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives 128-byte blocks. PKCS#1 v1.5 padding takes 11 of them, leaving room
        // for 117 bytes of plaintext, and the 17-byte test string fits in one block.
        g.initialize(1024);
        KeyPair pair = g.generateKeyPair();
        // The encoded public key is in X.509 form, Base64-encoded with DEFAULT flags. This string
        // is the key form that encryptByPublicKey is given.
        String pub = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);
        String sealed = CoreRSAUtil.encryptByPublicKey("1700000000_secret".getBytes("UTF-8"), pub);
        // The round trip succeeds only if CoreRSAUtil also uses PKCS#1 v1.5 padding.
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("1700000000_secret", new String(c.doFinal(Base64.decode(sealed, Base64.DEFAULT)), "UTF-8"));
        // Three bytes are not a valid key encoding, and the expected result is null rather than a
        // thrown exception.
        assertNull(CoreRSAUtil.keyStrToPublicKey(Base64.encodeToString(new byte[]{1, 2, 3}, Base64.DEFAULT)));
    }
}
