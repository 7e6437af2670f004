/*
 * Checks the info screen reached from the main menu: its tab titles, the licence text and buy
 * button when the licence check fails, the other-apps tab, credits and the home button with its
 * analytics event. The first test runs MainActivity with LicensingStandIn registered and StandIns
 * open. It captures the intent the menu_info action starts, and only after closing them builds
 * InfoScreen from that intent. The second test sets MainActivity.licensed directly.
 */
package it.demi.electrodroid.octopart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import it.android.demi.elettronica.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LicensingStandIn;
import standin.StandIns;

/** The info screen from the main menu, with the licence refused. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Depth-first walk that collects the text of every TextView under the view in child order, so
     * the tab strip yields its titles left to right.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void infoTabsFromMainMenu() throws Exception {
        PackageInfo pro = new PackageInfo();
        pro.packageName = "it.android.demi.elettronica.pro";
        // Makes a package of that name visible to the package manager before any screen is built.
        shadowOf(app.getPackageManager()).installPackage(pro);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("aea", true).commit();
        Intent next;
        try (StandIns standIns = StandIns.start()) {
            ScreenWait.freshStart();
            LicensingStandIn licensing = LicensingStandIn.register(app);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Waits for a licence check rather than for a view, then requires exactly one.
            ScreenWait.until("load", () -> licensing.checks() > 0);
            assertEquals(1, licensing.checks());
            // Drops intents started while MainActivity came up, so next is the one from menu_info.
            shadowOf(app).clearNextStartedActivities();
            ((Toolbar) main.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(R.id.menu_info, 0);
            next = shadowOf(app).getNextStartedActivity();
            assertEquals(InfoScreen.class.getName(), next.getComponent().getClassName());
        }
        // The failed check leaves the static flag false, which InfoScreen shows as unverified with
        // a buy button.
        assertFalse(MainActivity.licensed);

        InfoScreen info = Robolectric.buildActivity(InfoScreen.class, next).setup().get();
        ViewGroup strip = (ViewGroup) ((SlidingTabLayout) info.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(List.of("ABOUT", "OTHER APPS", "CHANGE LOG", "CREDITS"), texts(strip, new ArrayList<>()));

        TextView status = info.findViewById(R.id.license_status);
        assertEquals("Licence not verified", status.getText().toString());
        Button buy = info.findViewById(R.id.btnRefreshLic);
        assertEquals("Buy licence", buy.getText().toString());
        buy.performClick();
        // The buy button opens this app's market page with a URL-encoded referrer.
        assertEquals("market://details?id=it.demi.electrodroid.octopart&referrer=utm_source%3Doctopart_app%26utm_medium%3Dinfoscreen",
                shadowOf(app).getNextStartedActivity().getDataString());

        // Other apps: the installed one is disabled, the others are offered.
        ViewPager pager = info.findViewById(R.id.pager);
        // Tabs are switched by clicking the strip's children, index 1 being OTHER APPS, and idling
        // lets the pager change page.
        strip.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup apps = pager.findViewById(R.id.mainlayout);
        Button electrodoc = apps.getChildAt(0).findViewById(R.id.btn_get);
        assertEquals("Installed", electrodoc.getText().toString());
        assertFalse(electrodoc.isEnabled());
        assertTrue(apps.getChildAt(1).findViewById(R.id.btn_get).isEnabled());

        strip.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        // Cleared so the last event read afterwards comes from this screen.
        FirebaseAnalytics.loggedEvents().clear();
        pager.findViewById(R.id.btnCredits).performClick();
        assertEquals(OssLicensesMenuActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Toolbar toolbar = info.findViewById(R.id.toolbar_actionbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Clicks every ImageButton child, among them the navigation button, which finishes
            // InfoScreen and logs home_click with the screen as source.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(info.isFinishing());
        FirebaseAnalytics.Event home = FirebaseAnalytics.loggedEvents().get(FirebaseAnalytics.loggedEvents().size() - 1);
        assertEquals("home_click", home.name);
        assertEquals("InfoScreen", home.params.getString("source"));
    }

    @Test
    public void licensedAboutTabHidesBuy() {
        // The flag is static, so the finally block resets it even when an assertion fails.
        MainActivity.licensed = true;
        try {
            InfoScreen info = Robolectric.buildActivity(InfoScreen.class).setup().get();
            assertEquals("Licence verified. Thank you!", ((TextView) info.findViewById(R.id.license_status)).getText().toString());
            // INVISIBLE, not GONE, so the button still keeps its space in the layout.
            assertEquals(View.INVISIBLE, info.findViewById(R.id.btnRefreshLic).getVisibility());
        } finally {
            MainActivity.licensed = false;
        }
    }
}
