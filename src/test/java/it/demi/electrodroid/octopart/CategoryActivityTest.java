/*
 * Robolectric tests open CategoryActivity on the resistor category served by StandIns. They check
 * its rows, that tapping a leaf starts PartListActivity for that child, that the long-press menu's
 * parametric search depends on MainActivity.licensed, and that the title row reacts to nothing.
 * open builds the intent from StandIns' parts data and waits until the list is loaded and has no
 * footer. longPress and item read the context menu back from the latest dialog. tearDown resets
 * the static licensed flag so later tests start unlicensed.
 */
package it.demi.electrodroid.octopart;

import static it.demi.electrodroid.octopart.ScreenWait.row;
import static it.demi.electrodroid.octopart.ScreenWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/** A category level, its leaves and its long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    /**
     * CHIP_RESISTORS is a leaf child of RESISTORS in StandIns' parts data.
     */
    private static final String RESISTORS = "c1a07e3b5d924f10", CHIP_RESISTORS = "c1a07e3b5d924f11";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ScreenWait.freshStart();
    }

    @After
    public void tearDown() {
        MainActivity.licensed = false;
    }

    /**
     * Returns the list once loading is done, so callers can read rows straight away.
     */
    private ListView open(StandIns standIns, String uid) throws InterruptedException {
        String pkg = app.getPackageName();
        // Extras are keyed by the package name plus .cat_list and .cat_title; they carry the child
        // query and the header title.
        Intent intent = new Intent(app, CategoryActivity.class)
                .putExtra(pkg + ".cat_list", standIns.parts.childUidQuery(uid))
                .putExtra(pkg + ".cat_title", standIns.parts.categoryTitle(uid));
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // Waits for rows beyond the title row and for no footer left.
        until("the subcategories", () -> list.getCount() > 1 && list.getFooterViewsCount() == 0);
        return list;
    }

    @Test
    public void listsChildrenWithCountsAndLeafOpensItsPartList() throws Exception {
        try (StandIns standIns = StandIns.start()) {
            ListView list = open(standIns, RESISTORS);
            // Three rows: the title header at 0, then the two children.
            assertEquals(3, list.getCount());
            assertEquals("Category: | Passive Components > Resistors", row(list, 0));
            // Child rows show the name and part count; the count word stays plural even for one,
            // as "1 parts" shows.
            assertEquals("Chip Resistors | 3 parts", row(list, 1));
            assertEquals("Through-Hole Resistors | 1 parts", row(list, 2));

            // Cleared so that the next started activity is the one this click starts.
            shadowOf(app).clearNextStartedActivities();
            // Position 1 is the first child, since the header takes position 0.
            list.performItemClick(list.getChildAt(1), 1, 0);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(PartListActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(CHIP_RESISTORS, next.getStringExtra(app.getPackageName() + ".cat_id"));

            // The started intent is fed to a new PartListActivity to check that it lists the
            // leaf's parts.
            PartListActivity parts = Robolectric.buildActivity(PartListActivity.class, next).setup().get();
            ListView partList = parts.findViewById(android.R.id.list);
            // Four rows: the category header plus three parts, matching the "3 parts" shown for
            // Chip Resistors.
            until("the category's parts", () -> partList.getCount() == 4 && partList.getFooterViewsCount() == 0);
            assertEquals("Category: | Passive Components > Resistors > Chip Resistors", row(partList, 0));
            // Part rows begin with the part number and, on the next line, the manufacturer.
            assertTrue(row(partList, 1).startsWith("OR0603-10K-1\nOhmline | "));
        }
    }

    /** Long-presses the row and returns the context menu's dialog. */
    private static AlertDialog longPress(ListView list, int position) {
        // The long click opens the context menu, which Robolectric shows as an AlertDialog once
        // the looper idles.
        list.getChildAt(position).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static MenuItem item(AlertDialog menu, int position) {
        // The dialog's adapter holds the menu's MenuItems, so their titles and enabled state can
        // be read directly.
        return (MenuItem) menu.getListView().getAdapter().getItem(position);
    }

    @Test
    public void longPressMenuOffersParametricSearchOnlyWhenLicensed() throws Exception {
        try (StandIns standIns = StandIns.start()) {
            ListView list = open(standIns, RESISTORS);
            AlertDialog menu = longPress(list, 1);
            assertEquals("Show subcategories", item(menu, 0).getTitle().toString());
            assertFalse(item(menu, 0).isEnabled()); // a leaf
            // Unlicensed, item 1, which opens the part list, is enabled and item 2 is not.
            assertTrue(item(menu, 1).isEnabled());
            assertFalse(item(menu, 2).isEnabled());

            shadowOf(app).clearNextStartedActivities();
            // A null view is passed, since only the position selects the item.
            menu.getListView().performItemClick(null, 1, 0);
            Intent parts = shadowOf(app).getNextStartedActivity();
            assertEquals(PartListActivity.class.getName(), parts.getComponent().getClassName());
            assertEquals(CHIP_RESISTORS, parts.getStringExtra(app.getPackageName() + ".cat_id"));

            // The static flag only affects menus built afterwards, so the menu is opened again.
            MainActivity.licensed = true;
            menu = longPress(list, 1);
            assertEquals("Parametric search", item(menu, 2).getTitle().toString());
            assertTrue(item(menu, 2).isEnabled());
            menu.getListView().performItemClick(null, 2, 0);
            // No clear is needed: getNextStartedActivity already removed the earlier intent from
            // the queue.
            Intent filter = shadowOf(app).getNextStartedActivity();
            assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
            assertEquals(CHIP_RESISTORS, filter.getStringExtra(app.getPackageName() + ".cat_id"));
        }
    }

    @Test
    public void titleHeaderIgnoresTapAndLongPress() throws Exception {
        try (StandIns standIns = StandIns.start()) {
            ListView list = open(standIns, RESISTORS);
            shadowOf(app).clearNextStartedActivities();
            // A 200 ms press acts as a tap and a 1500 ms press as a long press on the header row.
            ScreenWait.press(list, 0, 200);
            ScreenWait.press(list, 0, 1500);
            // Neither press started an activity or opened a menu dialog.
            assertNull(shadowOf(app).getNextStartedActivity());
            assertNull(ShadowDialog.getLatestDialog());
        }
    }
}
