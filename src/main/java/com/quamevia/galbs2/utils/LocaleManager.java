/*
 * Switches the app's display language by writing a chosen Locale into the Resources configuration
 * of a context held in a static field. getInstance must run before setLanguage, because that
 * context is set only when the singleton is first created.
 */
package com.quamevia.galbs2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.quamevia.galbs2.GalbsApplication;

import java.util.Locale;

public class LocaleManager {
    private static LocaleManager instance;
    /**
     * Set once, by the first getInstance call; contexts passed on later calls are ignored.
     */
    private static Context context;
    public static SharedPreferences preferences;

    /**
     * Ignores its parameter; getInstance stores the context after construction.
     */
    private LocaleManager(Context context) {
        preferences = GalbsApplication.getPreferences();
    }

    public static LocaleManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocaleManager(context);
            LocaleManager.context = context;
        }
        return instance;
    }


    /**
     * Changes the Configuration returned by getConfiguration in place and hands it back; for
     * example, Russian sets ru_RU.
     */
    public void setLanguage(AppEnums.Language language) {

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();

        switch (language) {
            case Chinese:
                configuration.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case English:
                configuration.locale = new Locale("en", "US");
                break;
            case French:
                configuration.locale = new Locale("fr", "FR");
                break;
            case German:
                configuration.locale = new Locale("de", "DE");
                break;
            case Russian:
                configuration.locale = new Locale("ru", "RU");
                break;
            case Portuguese:
                configuration.locale = new Locale("pt", "PT");
                break;
            case Spanish:
                configuration.locale = new Locale("es", "ES");
                break;
            case Arabic:
                configuration.locale = new Locale("ar", "EG");
                break;
            case SystemDefault:
                configuration.locale = Locale.getDefault();
                break;
            default:
                configuration.locale = Locale.getDefault();
                break;
        }
        // Only the Resources of the stored context change. Strings already loaded and views
        // already inflated keep their old text until they are reloaded.
        resources.updateConfiguration(configuration, dm);
    }
}
