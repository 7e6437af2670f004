/*
 * Builds a Context whose resources use a chosen locale. resolveLocale turns the preference string
 * into a Locale, and wrap applies it through the API path that suits the running Android version.
 * The resulting context is returned inside this wrapper class.
 */
package app.welcome;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

import androidx.core.os.ConfigurationCompat;

public class LocaleContextWrapper extends ContextWrapper
{
    public LocaleContextWrapper(final Context context) {
        super(context);
    }

    // "default" means the system locale, otherwise "language" or "language_COUNTRY".
    private static Locale resolveLocale(final Context context, final String language) {
        if (language.equals("default")) {
            return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        }
        // Only the first two parts are used. For example, "pt_BR" gives language pt and country
        // BR, while "de" gives a locale with a language only.
        final String[] split = language.split("_");
        if (split.length == 1) {
            return new Locale(split[0]);
        }
        return new Locale(split[0], split[1]);
    }

    public static LocaleContextWrapper wrap(Context context, final String language) {
        final Locale locale = resolveLocale(context, language);
        final Resources resources = context.getResources();
        final Configuration configuration = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            final LocaleList localeList = new LocaleList(locale);
            // From N on, the process-wide default LocaleList is also replaced, which affects
            // locale-sensitive formatting elsewhere in the app.
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            context = context.createConfigurationContext(configuration);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        }
        else {
            // Before JELLY_BEAN_MR1 there is no configuration context to create, so the shared
            // resources are updated in place and the original context is wrapped instead.
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return new LocaleContextWrapper(context);
    }
}
