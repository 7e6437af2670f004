/*
 * Drives MainActivity through Robolectric with a licence check that refuses and ad loads that
 * fail. It then checks what the screen shows: the gated menu item hidden, a promo view in place of
 * the ad, and the same promo when offline. Two more tests reach AdDetector's cached answer and the
 * private AdUnitIds lookup by reflection, resetting the cache so other tests compute it afresh.
 */
package it.demi.electrodroid.octopart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import ads.AdDetector;
import ads.AdUnitIds;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen unlicensed: the licensing stand-in refuses; the AdMob stand-in's loads always fail. */
@RunWith(RobolectricTestRunner.class)
public class UnlicensedMainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void eulaAccepted() {
        AppRun.prefs().edit().putBoolean("aea", true).commit();
    }

    @Test
    public void refusedLicenceLeavesGatedMenuOff() throws Exception {
        ActivityController<MainActivity> controller = AppRun.main(null).setup();
        // settle's result is asserted, so exactly one licence check must finish before the static
        // licensed flag is read.
        assertTrue(AppRun.settle(() -> AppRun.licensing.checks() == 1));
        assertFalse(MainActivity.licensed);
        Menu menu = ((Toolbar) controller.get().findViewById(R.id.toolbar_actionbar)).getMenu();
        // Favourites shows whatever the licence says; parametric search stays hidden without one.
        assertTrue(menu.findItem(R.id.menu_favourites).isVisible());
        assertFalse(menu.findItem(R.id.menu_startparamsearch).isVisible());
        controller.pause().stop().destroy();
        // Destroying the screen must unbind exactly one service connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void failedLoadShowsPromoFallbackWhoseClickOpensItsLink() throws Exception {
        // Stopping short of resume shows the container empty until resume adds the AdView.
        ActivityController<MainActivity> controller = AppRun.main(null).create().start().postCreate(null);
        ViewGroup ads = controller.get().findViewById(R.id.ad_container);
        assertEquals(0, ads.getChildCount());
        controller.resume();
        assertTrue(ads.getChildAt(0) instanceof AdView);
        controller.visible(); // the load fails

        // The failed AdView is replaced by the promo, not joined, so the count stays one.
        assertEquals(1, ads.getChildCount());
        ViewGroup promo = ads.findViewById(R.id.ID_AD_ALT);
        // The promo's children have a fixed order: image at index 0, text at index 1.
        assertEquals(app.getString(R.string.get_ed), ((TextView) promo.getChildAt(1)).getText().toString());
        assertEquals(R.drawable.icon_ed, shadowOf(((ImageView) promo.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // Clearing first makes index 0 the click's own event.
        FirebaseAnalytics.loggedEvents().clear();
        promo.performClick();
        assertEquals("ad_alt_click", FirebaseAnalytics.loggedEvents().get(0).name);
        assertEquals("https://promo-app.example", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineShowsFallbackOnceAndDnsCheckSaysNo() throws Exception {
        AppRun.offline();
        assertFalse(AdDetector.isLocalDnsHost(app, "localhost")); // which is 127.0.0.1 here

        ActivityController<MainActivity> controller = AppRun.main(null).setup();
        // A further pause and resume must not add a second fallback beside the first.
        controller.pause().resume();
        ViewGroup ads = controller.get().findViewById(R.id.ad_container);
        assertEquals(1, ads.getChildCount());
        assertEquals(R.id.ID_AD_ALT, ads.getChildAt(0).getId());
    }

    @Test
    public void adDetectorKeepsItsFirstAnswer() throws Exception {
        Field cached = AdDetector.class.getDeclaredField("cachedResult");
        cached.setAccessible(true);
        cached.set(null, Boolean.TRUE); // as an earlier check that found a test device leaves it
        assertTrue(AdDetector.isAdTest(app));
        // Null empties the cache so isAdTest works the answer out again; the final reset leaves it
        // empty for later tests.
        cached.set(null, null);
        assertFalse(AdDetector.isAdTest(app)); // no test package, and the ad host is not local
        cached.set(null, null);
    }

    @Test
    public void adUnitIdByPackage() throws Exception {
        // getAdUnitId is private and static, so it is invoked through reflection with a null
        // target; the result depends on both the package and the index.
        Method id = AdUnitIds.class.getDeclaredMethod("getAdUnitId", String.class, int.class);
        id.setAccessible(true);
        assertEquals("YOUR_AD_UNIT_ID_7", id.invoke(null, app.getPackageName(), 0));
        assertEquals("YOUR_AD_UNIT_ID_2", id.invoke(null, "it.android.demi.elettronica", 2));
    }
}
