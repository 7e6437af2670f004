/*
 * Robolectric tests of PartListActivity, the result list of a keyword search. They cover the
 * header row with the query and hit count, part rows, paging at the end of the list, the loading,
 * error and no-parts footers, row images when a row is recycled, and the sort popup. Each test
 * resets process state with freshStart and registers LicensingStandIn before opening the list,
 * either through search() or from MainActivity's search view. Waits pair the parts() count with a
 * zero footer count, so no loading footer is still pending. tearDown undoes the licence flag and
 * the URL override that single tests set.
 */
package it.demi.electrodroid.octopart;

import static it.demi.electrodroid.octopart.ScreenWait.press;
import static it.demi.electrodroid.octopart.ScreenWait.row;
import static it.demi.electrodroid.octopart.ScreenWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

import it.demi.electrodroid.octopart.model.Part;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LicensingStandIn;
import standin.StandIns;

/** The part list of a keyword search, its paging, footers and sort order. */
@RunWith(RobolectricTestRunner.class)
public class PartListActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ScreenWait.freshStart();
        LicensingStandIn.register(app);
    }

    @After
    public void tearDown() {
        // A static flag that sortPopupReordersAndSavesOrder turns on; reset here so it never
        // carries over to later tests in the same process.
        MainActivity.licensed = false;
        System.clearProperty("octopart.api.url");
    }

    private PartListActivity search(String query) {
        // The query travels in the package-prefixed ".query" extra.
        Intent intent = new Intent(app, PartListActivity.class).putExtra(app.getPackageName() + ".query", query);
        return Robolectric.buildActivity(PartListActivity.class, intent).setup().get();
    }

    private static int parts(ListView list) {
        // Rows that are not parts are removed from the count; e.g. 13 rows with one header and no
        // footer give 13 - 1 - 0 = 12 parts.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void keywordSearchFromMainScreenShowsPartsAndPagesToHits() throws Exception {
        try (StandIns standIns = StandIns.start()) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(app).clearNextStartedActivities();
            Toolbar toolbar = main.findViewById(R.id.toolbar_actionbar);
            ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("rohs", true);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(PartListActivity.class.getName(), intent.getComponent().getClassName());

            // Robolectric only records started activities, so the recorded intent is built into an
            // activity by hand.
            PartListActivity activity = Robolectric.buildActivity(PartListActivity.class, intent).setup().get();
            ListView list = activity.findViewById(android.R.id.list);
            // The first page holds 12 of the 15 hits the header reports.
            until("the first page", () -> parts(list) == 12 && list.getFooterViewsCount() == 0);
            assertEquals("rohs | 15 results", row(list, 0));
            assertEquals("OR0603-10K-1\nOhmline | Thick film chip resistor 10 kΩ ±1% 0.1 W 0603 | 0.067 $", row(list, 1));
            View first = list.getAdapter().getView(1, null, list);
            // The two first rows differ: the first has its price in detail_disp_good and shows the
            // PDF icon, the second has detail_disp_warn and the icon GONE.
            assertEquals(app.getColor(R.color.detail_disp_good), ((TextView) first.findViewById(R.id.price)).getCurrentTextColor());
            assertEquals(View.VISIBLE, first.findViewById(R.id.imgPDF).getVisibility());
            View second = list.getAdapter().getView(2, null, list);
            assertEquals(app.getColor(R.color.detail_disp_warn), ((TextView) second.findViewById(R.id.price)).getCurrentTextColor());
            assertEquals(View.GONE, second.findViewById(R.id.imgPDF).getVisibility());

            // The header row does nothing when tapped; a part row opens its detail.
            shadowOf(app).clearNextStartedActivities();
            // Pressing the header starts nothing, so after both presses exactly one intent is
            // queued, the detail of the first part, and the queue is then empty.
            press(list, 0, 200);
            press(list, 1, 200);
            assertEquals("1b8e0c4f2a6d7301", shadowOf(app).getNextStartedActivity().getStringExtra(app.getPackageName() + ".uid_detail"));
            assertEquals(null, shadowOf(app).getNextStartedActivity());

            // Selecting the last row scrolls to the end, which asks for the next page; afterwards
            // the 15 parts equal the hits.
            list.setSelection(list.getCount() - 1);
            until("the second page", () -> parts(list) == 15 && list.getFooterViewsCount() == 0);
            // At the hits no further page is asked for: scrolled to the end again (laid out here,
            // so nothing else runs), a load would add the loading footer.
            list.setSelection(list.getCount() - 1);
            // An explicit measure and layout makes the scroll to the end take effect now, so any
            // end-of-list handling has already run when the footer is checked.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
            // No footer after reaching the end means no further page was requested once all hits
            // were shown.
            assertEquals(0, list.getFooterViewsCount());
            assertEquals("PW-H40-254\nPinwell | Pin header 1 x 40 pins 2.54 mm straight | 0.55 $", row(list, list.getCount() - 1));
        }
    }

    /** A recycled row that was loading its part's image shows the placeholder of a part without one. */
    @Test
    public void recycledRowDropsThePendingImage() throws Exception {
        try (StandIns standIns = StandIns.start()) {
            ListView list = search("resistor").findViewById(android.R.id.list);
            until("the parts", () -> parts(list) == 4 && list.getFooterViewsCount() == 0);
            ListAdapter parts = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // Dropping the image from Picasso's memory cache forces a real load, so the row is
            // still waiting for it when recycled.
            Picasso.get().invalidate(((Part) parts.getItem(0)).getSmallImageUrl()); // not in memory yet
            View row = parts.getView(0, null, list); // OR0603-10K-1, with an image
            // Passing row as convertView reuses it for a part with no image; the earlier load must
            // not later replace the placeholder.
            parts.getView(2, row, list); // OR0603-100R-1, without
            ImageView image = row.findViewById(R.id.imgPart);
            long end = System.currentTimeMillis() + 1500; // time for the image's load
            // At least 1.5 s and then 300 ms with StandIns quiet, so a late image would already
            // have landed before the drawable is checked.
            until("the image's load", () -> System.currentTimeMillis() > end && StandIns.quietFor(300));
            // getCreatedFromResId shows which resource the drawable came from: the na placeholder.
            assertEquals(R.drawable.na, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void errorFooterRetryReloads() throws Exception {
        // Set before the activity starts so the first page load fails; tearDown clears it.
        System.setProperty("octopart.api.url", "http://127.0.0.1:9/");
        PartListActivity activity = search("rohs");
        ListView list = activity.findViewById(android.R.id.list);
        until("the error footer", () -> activity.findViewById(R.id.textError) != null);
        assertEquals("Download Error. Check internet connection",
                ((TextView) activity.findViewById(R.id.textError)).getText().toString());
        assertEquals(0, parts(list));

        try (StandIns standIns = StandIns.start()) {
            activity.findViewById(R.id.refresh).performClick();
            until("the first page", () -> parts(list) == 12 && list.getFooterViewsCount() == 0);
        }
    }

    @Test
    public void emptyResultShowsNoPartsFooter() throws Exception {
        try (StandIns standIns = StandIns.start()) {
            PartListActivity activity = search("nosuchpart");
            ListView list = activity.findViewById(android.R.id.list);
            // Two rows, the header and the no-parts footer, and no part rows.
            until("the no-parts footer", () -> list.getCount() == 2 && row(list, 1).equals("No parts found."));
            // The hit-count text is empty, so the header reads as the query followed by an empty
            // field.
            assertEquals("nosuchpart | ", row(list, 0));
            press(list, 1, 200);
            // Tapping the no-parts footer starts no activity.
            assertEquals(null, shadowOf(app).getNextStartedActivity());
        }
    }

    /** The list of the popup window shown over the screen. */
    private static ListView popupList() {
        // The popup is the window added last, so it sits at the end of the window manager's list;
        // find() searches it depth-first for the first ListView.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return find(windows.get(windows.size() - 1));
    }

    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        // null when the subtree holds no ListView; popupList then returns null.
        return null;
    }

    private static MenuItem item(ListView popup, int position) {
        // The popup's adapter items are the menu's MenuItems, so the cast holds for every
        // position.
        return (MenuItem) popup.getAdapter().getItem(position);
    }

    @Test
    public void sortPopupReordersAndSavesOrder() throws Exception {
        // Set before the activity is built, so the list's menu is built with the licence; tearDown
        // resets it.
        MainActivity.licensed = true;
        try (StandIns standIns = StandIns.start()) {
            PartListActivity activity = search("rohs");
            ListView list = activity.findViewById(android.R.id.list);
            until("the first page", () -> parts(list) == 12 && list.getFooterViewsCount() == 0);
            Toolbar toolbar = activity.findViewById(R.id.toolbar_actionbar);
            // performIdentifierAction returns true only when the item is handled, and handling it
            // opens the popup.
            assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_sortby, 0));
            ListView popup = popupList();
            assertEquals(4, popup.getCount());
            // The current order, Relevance, is disabled, so it cannot be chosen again.
            assertFalse(item(popup, 0).isEnabled()); // Relevance, the current order
            assertEquals("Part number", item(popup, 2).getTitle().toString());
            // Position 2 is "Part number"; no row view is needed for this click.
            popup.performItemClick(null, 2, 0);

            // The chosen order is saved in its encoded form, with the space written as %20.
            assertEquals("mpn%20asc", PreferenceManager.getDefaultSharedPreferences(app).getString("sort_by", null));
            // The count alone would also match the old list, so the wait also checks that row 1
            // now begins with the lowest part number.
            until("the list by part number", () -> parts(list) == 12 && list.getFooterViewsCount() == 0
                    && row(list, 1).startsWith("CE-470U35-R\n"));
            assertTrue(row(list, 2).startsWith("CF14-220R-5\n"));
        }
    }
}
