/*
 * Checks that the Language, theme and Stats_Report preferences, committed before a screen is
 * built, shape that screen's configuration and the app's analytics. The tests change process-wide
 * state: the default locale, AppCompat's static night mode and whether analytics is enabled. The
 * defaults are captured when JUnit creates the instance and put back after every test. The aea
 * flag is set first so MainActivity opens itself rather than the welcome screen.
 */
package it.demi.electrodroid.octopart;

import static org.junit.Assert.*;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.analytics.FirebaseAnalytics;

import it.demi.electrodroid.octopart.analytics.AnalyticsUtils;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Language, theme and Stats_Report preferences as the screens apply them. */
@RunWith(RobolectricTestRunner.class)
public class StartPreferencesTest {

    private final Locale systemLocale = Locale.getDefault();
    private final int nightMode = AppCompatDelegate.getDefaultNightMode();

    @Before
    public void eulaAccepted() {
        AppRun.prefs().edit().putBoolean("aea", true).commit();
    }

    @After
    public void restoreProcessWideState() throws Exception {
        LocaleList.setDefault(new LocaleList(systemLocale));
        // Field.set unboxes nightMode into the static int field, and a null target is allowed
        // because the field is static.
        appCompat("sDefaultNightMode").set(null, nightMode); // without recreating screens
        AnalyticsUtils.setAnalyticsEnabled(RuntimeEnvironment.getApplication(), true);
    }

    /**
     * getDeclaredField throws NoSuchFieldException if AppCompatDelegate has no such field, failing
     * the test instead of silently skipping the restore.
     */
    private static Field appCompat(String name) throws NoSuchFieldException {
        Field field = AppCompatDelegate.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void languagePreferenceSetsTheScreensLocale() throws Exception {
        AppRun.prefs().edit().putString("Language", "it").commit();
        MainActivity main = AppRun.main(null).setup().get();
        assertEquals(Locale.ITALIAN, main.getResources().getConfiguration().getLocales().get(0));

        // The preference is read as each screen is created, so InfoScreen, built after the change,
        // shows pt_BR as language pt with country BR.
        AppRun.prefs().edit().putString("Language", "pt_BR").commit();
        InfoScreen info = Robolectric.buildActivity(InfoScreen.class).setup().get();
        assertEquals(new Locale("pt", "BR"), info.getResources().getConfiguration().getLocales().get(0));

        // The value default falls back to the system's own locale.
        AppRun.prefs().edit().putString("Language", "default").commit();
        info = Robolectric.buildActivity(InfoScreen.class).setup().get();
        assertEquals(Resources.getSystem().getConfiguration().getLocales().get(0),
                info.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void startAppliesThemeAndReportingPreferences() throws Exception {
        ((Collection<?>) appCompat("sActivityDelegates").get(null)).clear(); // earlier tests' screens, not this process's
        AppRun.prefs().edit().putString("theme", "dark").putBoolean("Stats_Report", false).commit();
        FirebaseAnalytics.loggedEvents().clear();
        MainActivity main = AppRun.main(null).setup().get();
        // Both the process-wide mode and the screen's resolved uiMode are checked; the mask keeps
        // only the night bits of uiMode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                main.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // The event list is the failure message, so any stray event names itself.
        assertTrue(FirebaseAnalytics.loggedEvents().toString(), FirebaseAnalytics.loggedEvents().isEmpty());
    }
}
