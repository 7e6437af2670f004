/*
 * Robolectric tests of the launcher's main screen. Each test first resets process-wide state with
 * ScreenWait.freshStart and registers LicensingStandIn on the application, then starts
 * MainActivity through start() and idles the main looper with until() while loads finish. One test
 * points all three service URL properties at a local port that refuses connections. It checks the
 * error footer, the toolbar menu and Retry, then retries with StandIns running. The other loads
 * the category list with StandIns running and taps a row.
 */
package it.demi.electrodroid.octopart;

import static it.demi.electrodroid.octopart.ScreenWait.row;
import static it.demi.electrodroid.octopart.ScreenWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LicensingStandIn;
import standin.StandIns;

/** The main screen as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The system properties the app reads for its service base URLs; tearDown clears each one, so
     * an override set by one test never carries over to the next.
     */
    private static final String[] URLS = {"octopart.api.url", "exchangerate.api.url", "update.api.url"};

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must run before any activity starts, since it drops the cached CurrencyManager and
        // installs Picasso's provider, both process-wide.
        ScreenWait.freshStart();
        // Registered again in every test because Robolectric gives each test a new Application.
        LicensingStandIn.register(app);
    }

    @After
    public void tearDown() {
        for (String key : URLS) System.clearProperty(key);
    }

    private static MainActivity start() {
        // ACTION_MAIN with CATEGORY_LAUNCHER is the intent the home screen sends; setup() drives
        // the activity through create, start, resume and visible before get() returns it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void offlineShowsDownloadErrorWithRetryThatReloads() throws Exception {
        // A closed local port: every load fails at once and nothing leaves the machine.
        for (String key : URLS) System.setProperty(key, "http://127.0.0.1:9/");
        MainActivity activity = start();
        // The failed load only posts its footer once the main looper runs, which until() does; the
        // test fails if the footer never appears.
        until("the error footer", () -> activity.findViewById(R.id.textError) != null);

        ListView list = activity.findViewById(android.R.id.list);
        // getCount includes footers, so subtracting them leaves the category rows: zero here, with
        // only the error footer present.
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("Download Error. Check internet connection",
                ((TextView) activity.findViewById(R.id.textError)).getText().toString());
        Button retry = activity.findViewById(R.id.refresh);
        assertEquals("Retry", retry.getText().toString());

        // The main screen's toolbar and menu: search, favourites and info; no parametric search
        // without the licence.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_search).getActionView() instanceof SearchView);
        assertTrue(menu.findItem(R.id.menu_favourites).isVisible());
        assertTrue(menu.findItem(R.id.menu_info).isVisible());
        assertFalse(menu.findItem(R.id.menu_startparamsearch).isVisible());

        // StandIns is started only after the failure, so the categories can only arrive through
        // the Retry click; try-with-resources closes it even when an assertion fails.
        try (StandIns standIns = StandIns.start()) {
            retry.performClick();
            until("the categories", () -> list.getCount() == 14);
            // A successful retry also removes the error footer.
            assertEquals(0, list.getFooterViewsCount());
        }
    }

    @Test
    public void showsTopCategoriesAndOpensOne() throws Exception {
        try (StandIns standIns = StandIns.start()) {
            MainActivity activity = start();
            ListView list = activity.findViewById(android.R.id.list);
            // Waiting on the footer count as well as the 14 rows makes sure no loading footer is
            // still attached when rows are read.
            until("the categories", () -> list.getCount() == 14 && list.getFooterViewsCount() == 0);
            // row() joins a row's visible texts with " | ", so name, subcategory count and part
            // count appear as separate fields; row 5 has no subcategory text at all.
            assertEquals("Passive Components | 2 subcategories - 7 parts", row(list, 0));
            assertEquals("Electromechanical | 0 parts", row(list, 5));

            // Cleared so getNextStartedActivity returns the intent from this tap and not one
            // queued during start-up.
            shadowOf(app).clearNextStartedActivities();
            list.performItemClick(list.getChildAt(0), 0, 0);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
            // Extra keys are prefixed with the package name, as in every intent these tests read.
            assertEquals("Passive Components", next.getStringExtra(app.getPackageName() + ".cat_title"));
        }
    }
}
