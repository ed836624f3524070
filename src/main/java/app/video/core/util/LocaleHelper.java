/*
 * Stores the chosen language in the "locale" preferences and applies it to resources. setLocale
 * saves the code and updates the given context's resources at once. wrap reads the saved code
 * back: with none it returns the context unchanged, otherwise it returns a new context built on
 * that language. Both go through configuration, which copies the current configuration so other
 * fields are kept and also sets the JVM default locale as a side effect.
 */
package app.video.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** Keeps the language chosen in the app and applies it to its contexts. */
public final class LocaleHelper {
    private static final String PREFS = "locale";
    private static final String LANGUAGE = "language";

    public static void setLocale(Context context, String language) {
        // apply writes asynchronously, but a later read in the same process, as in wrap, already
        // sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(LANGUAGE, language).apply();
        Resources resources = context.getResources();
        resources.updateConfiguration(configuration(resources, language), resources.getDisplayMetrics());
    }

    public static Context wrap(Context context) {
        String language = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(LANGUAGE, null);
        if (language == null) {
            return context;
        }
        return context.createConfigurationContext(configuration(context.getResources(), language));
    }

    private static Configuration configuration(Resources resources, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        return configuration;
    }
}
