/*
 * Checks CoreTimeUtils' conversions between millisecond strings and the app's "yyyy-MM-dd
 * HH:mm:ss" text, CoreMD5Util against fixed MD5 digests, and AESUtil's round trip under a key
 * string. Each test only calls the static utilities, with no shared state.
 */
package net.quarora.crm.corelib.util;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreUtilsTest {

    /** Server times travel as milliseconds and are shown and stored as "yyyy-MM-dd HH:mm:ss". */
    @Test
    public void readsAndWritesTheAppsTimeFormats() {
        // The millisecond value is fed back as a decimal string, which is the form getTime takes.
        long millis = CoreTimeUtils.date2Long("2024-03-05 09:30:00");
        assertEquals("2024-03-05 09:30:00", CoreTimeUtils.getTime(String.valueOf(millis)));
        assertEquals("2024-03-05", CoreTimeUtils.getTime("yyyy-MM-dd", String.valueOf(millis)));
        assertEquals("2024-03-05 09:30", CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm", "2024-03-05 09:30:00"));
        assertEquals("2024-03-05", CoreTimeUtils.dateToYYYYMMdd("2024-03-05T09:30:00"));
        // Returns 1 when the first time is later and -1 when it is earlier.
        assertEquals(1, CoreTimeUtils.compare_date("2024-03-05 19:00", "2024-03-01 18:00", "HH:mm"));
        assertEquals(-1, CoreTimeUtils.compare_date("2024-03-04 10:00:00", "2024-03-05 09:00:00"));
        // Unparseable text yields 0 instead of throwing.
        assertEquals(0, CoreTimeUtils.date2Long("not a date"));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // A time one day back is shown as "昨天". The current time, on the next line, is shown as
        // its "HH:mm" form alone.
        assertEquals("昨天", CoreTimeUtils.parseRecentlyDate(CoreTimeUtils.calendarToDate(yesterday, CoreTimeUtils.FORMAT)));
        assertEquals(CoreTimeUtils.transformLongToDate("HH:mm", System.currentTimeMillis()),
                CoreTimeUtils.parseRecentlyDate(CoreTimeUtils.getNowTime()));
    }

    /** Request signatures are lower-case hex MD5. */
    @Test
    public void md5IsLowerCaseHex() {
        // Both expected values are 32 lower-case hex digits, which is the 128-bit digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CoreMD5Util.stringToMD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", CoreMD5Util.stringToMD5(""));
    }

    /** The saved account and password decrypt with the login public key they were written under, and not with another. */
    @Test
    public void aesRoundTripsUnderTheStoredKeyOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The same key string is passed to encrypt and to decrypt.
        String sealed = AESUtil.encrypt(context, "zhang.san", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC1");
        assertNotEquals("zhang.san", sealed);
        assertEquals("zhang.san", AESUtil.decrypt(context, sealed, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC1"));
        try {
            // The test accepts either outcome of a wrong key: an exception that the catch absorbs,
            // or a result that differs from the plaintext.
            assertNotEquals("zhang.san", AESUtil.decrypt(context, sealed, "another key"));
        } catch (Exception expected) {
            // a wrong key usually fails the padding check
        }
    }
}
