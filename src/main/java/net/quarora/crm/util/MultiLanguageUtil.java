package net.quarora.crm.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.model.multilanguage.MultiLanguageType;

/**
 * The app language: the MultiLanguageType chosen by the user (kept in the preferences under
 * Preference.LastLanguageType) applied to the resources, at start and on configuration change.
 */
public class MultiLanguageUtil {

    /**
     * Makes type the app language and applies it now.
     */
    public static void updateLanguageEnviroment(Context context, MultiLanguageType type) {
        if (type == null) {
            return;
        }
        CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.LastLanguageType, type.typeKey);
        applyLanguage(context, type);
    }

    /**
     * Applies the stored app language (CN when none was chosen yet).
     */
    public static void autoUpdateLanguageEnviroment(Context context) {
        applyLanguage(context, CrmAppContext.getInstance().getLastLanguageType());
    }

    /**
     * The locale of a language key: traditional Chinese for tw/hk keys, English for en keys,
     * simplified Chinese otherwise.
     */
    public static Locale getLocale(MultiLanguageType type) {
        String key = type.typeKey == null ? "" : type.typeKey.toLowerCase(Locale.US);
        if (key.contains("tw") || key.contains("hk") || key.contains("tc")) {
            return Locale.TRADITIONAL_CHINESE;
        }
        if (key.startsWith("en")) {
            return Locale.ENGLISH;
        }
        return Locale.SIMPLIFIED_CHINESE;
    }

    private static void applyLanguage(Context context, MultiLanguageType type) {
        if (context == null || type == null) {
            return;
        }
        Locale locale = getLocale(type);
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        if (context.getApplicationContext() != null) {
            updateResources(context.getApplicationContext().getResources(), locale);
        }
    }

    private static void updateResources(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
