/*
 * Checks under Robolectric that MultiLanguageUtil sets the locale on the application's resources
 * configuration and records the chosen MultiLanguageType in CrmAppContext. The test expects the
 * startup call to give simplified Chinese when nothing is stored, and an explicit switch to
 * English to take effect at once. It then expects a locale changed from outside to be replaced by
 * the stored traditional Chinese choice, which is kept in the preferences as "tw".
 */
package net.quarora.crm.util;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.Locale;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.model.multilanguage.MultiLanguageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The language the user picks becomes the app's: applied at once, kept, and applied again at the
 * next start or configuration change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MultiLanguageUtilTest {

    @Test
    public void switchedLanguageIsAppliedKeptAndReappliedAtStart() {
        Context context = RuntimeEnvironment.getApplication();
        // Set before the first MultiLanguageUtil call, because the assertions read the chosen type
        // and the preferences through CrmAppContext.
        CrmAppContext.setContext(context);

        // Robolectric starts each test with a fresh application and empty preferences, so this
        // call has no stored choice to apply.
        MultiLanguageUtil.autoUpdateLanguageEnviroment(context);
        assertEquals(MultiLanguageType.CN, CrmAppContext.getInstance().getLastLanguageType());
        assertEquals(Locale.SIMPLIFIED_CHINESE, context.getResources().getConfiguration().locale);

        MultiLanguageUtil.updateLanguageEnviroment(context, MultiLanguageType.EN);
        assertEquals(MultiLanguageType.EN, CrmAppContext.getInstance().getLastLanguageType());
        assertEquals(Locale.ENGLISH, context.getResources().getConfiguration().locale);

        // the system changes the locale; the app's choice comes back
        MultiLanguageUtil.updateLanguageEnviroment(context, MultiLanguageType.TW);
        // Changes the live configuration object directly, without going through MultiLanguageUtil.
        context.getResources().getConfiguration().setLocale(Locale.GERMAN);
        MultiLanguageUtil.autoUpdateLanguageEnviroment(context);
        // The stored TW choice wins over German.
        assertEquals(Locale.TRADITIONAL_CHINESE, context.getResources().getConfiguration().locale);
        assertEquals("tw", CrmAppContext.getInstance().getPreferences().getString(CrmAppContext.Preference.LastLanguageType, null));
    }
}
