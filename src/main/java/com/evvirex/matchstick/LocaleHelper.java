/*
 * Makes a Locale from the given language code the JVM default and writes it into the context's
 * resource configuration, so strings looked up through those resources afterwards come in that
 * language.
 */
package com.evvirex.matchstick;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the app's own strings to the language chosen in the settings.
 */
public class LocaleHelper {

    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

}
