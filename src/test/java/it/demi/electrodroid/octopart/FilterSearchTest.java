/*
 * Exercises FilterActivity's parametric search end to end. It ticks filter rows, drags
 * RangeSeekBar thumbs and picks spinner values, then reads the count text, the range text and the
 * intents started for the part list, for refining and for categories. open() takes the activity
 * class from the intent's component, so an intent captured with getNextStartedActivity can be
 * replayed as the next screen. Counts and rows arrive after setup, so every read goes through
 * await, row or awaitCount, which run the main looper until the screen catches up. The tall screen
 * qualifier matters because rows() only sees the list's laid-out children.
 */
package it.demi.electrodroid.octopart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import it.demi.electrodroid.octopart.widget.RangeSeekBar;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandIns;

/** Parametric search against the parts stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1400dp")
public class FilterSearchTest {

    /**
     * Prefix of every intent extra key, as in PKG + ".cat_id" and PKG + ".filter".
     */
    static final String PKG = "it.demi.electrodroid.octopart";
    /**
     * Category id sent as the cat_id extra, paired with the title "Passive Components".
     */
    static final String PASSIVE = "7542b8484461ae85";

    private StandIns standIns;

    @Before
    public void start() throws Exception {
        standIns = StandIns.start();
        ScreenWait.freshStart();
    }

    @After
    public void stop() {
        standIns.close();
    }

    @Test
    public void categoryFiltersNarrowCountAndPartsAndRefineRestoresThem() {
        Activity filter = open(new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra(PKG + ".cat_id", PASSIVE)
                .putExtra(PKG + ".cat_title", "Passive Components"));
        assertEquals("Passive Components", text(filter, R.id.cat_title));
        // With a category given the top hint is hidden, and refine stays hidden until filters have
        // been changed.
        assertEquals(View.GONE, filter.findViewById(R.id.top_view).getVisibility());
        assertEquals(View.GONE, filter.findViewById(R.id.btn_refine_search).getVisibility());

        // Ticking the checkbox alone narrows the count to 4, before any thumb is moved.
        row(filter, "Resistance").findViewById(R.id.chk_filter).performClick();
        awaitCount(filter, "4 parts found");
        // Drags the thumb at the right end of the track (fraction 1) to 0.6 of it, which leaves 2
        // parts and rewrites the row's range text.
        drag(bar(row(filter, "Resistance")), 1, 0.6f);
        awaitCount(filter, "2 parts found");
        assertEquals("100 Ω to 1.6 kΩ", text(row(filter, "Resistance"), R.id.txtNumber));

        row(filter, "Tolerance").findViewById(R.id.chk_filter).performClick();
        awaitCount(filter, "1 parts found");
        Spinner tolerance = row(filter, "Tolerance").findViewById(R.id.spin_text_filt);
        // The spinner starts on the first facet shown; switching to ±5% keeps the count at 1, and
        // refine is visible afterwards.
        assertEquals("±1%", tolerance.getSelectedItem());
        tolerance.setSelection(facet(tolerance, "±5%"));
        awaitCount(filter, "1 parts found");
        assertTrue(filter.findViewById(R.id.btn_refine_search).isShown());

        filter.findViewById(R.id.btn_show_part).performClick();
        Intent shown = shadowOf(filter).getNextStartedActivity();
        assertEquals(PartListActivity.class.getName(), shown.getComponent().getClassName());
        Activity parts = open(shown);
        ListView list = parts.findViewById(android.R.id.list);
        // The part count leaves out the header and footer views the list adds around the parts.
        await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(), 1);
        idle(100);
        // The first part row comes right after the headers, so its child index is
        // getHeaderViewsCount().
        assertEquals("CF14-220R-5\nOhmline", text(list.getChildAt(list.getHeaderViewsCount()), R.id.title));

        // Refine starts a new FilterActivity carrying the current filters; the reopened screen
        // must restore each checkbox, range text and spinner choice, and leave an untouched row
        // unchecked.
        filter.findViewById(R.id.btn_refine_search).performClick();
        Intent refine = shadowOf(filter).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), refine.getComponent().getClassName());
        Activity refined = open(refine);
        awaitCount(refined, "1 parts found");
        assertTrue(((CheckBox) row(refined, "Resistance").findViewById(R.id.chk_filter)).isChecked());
        assertEquals("100 Ω to 1.6 kΩ", text(row(refined, "Resistance"), R.id.txtNumber));
        assertEquals("±5%", ((Spinner) row(refined, "Tolerance").findViewById(R.id.spin_text_filt)).getSelectedItem());
        assertFalse(((CheckBox) row(refined, "Mounting Style").findViewById(R.id.chk_filter)).isChecked());
    }

    @Test
    public void queryScreenSendsAndRestoresAnIntegerRange() {
        Activity filter = open(new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra(PKG + ".query", "rohs"));
        // With only a query, the header switches to "Search:" and the query text.
        assertEquals("Search:", text(filter, R.id.cat));
        assertEquals("rohs", text(filter, R.id.cat_title));
        assertEquals(View.GONE, filter.findViewById(R.id.top_view).getVisibility());
        awaitCount(filter, "15 parts found");

        row(filter, "Number of Pins").findViewById(R.id.chk_filter).performClick();
        awaitCount(filter, "4 parts found");
        drag(bar(row(filter, "Number of Pins")), 1, 0.5f);
        awaitCount(filter, "2 parts found");
        assertEquals("4 to 22", text(row(filter, "Number of Pins"), R.id.txtNumber));

        filter.findViewById(R.id.btn_refine_search).performClick();
        Intent refine = shadowOf(filter).getNextStartedActivity();
        // The range travels in the filter extra as low "+TO+" high inside brackets, 4 and 22 here,
        // matching the row text.
        assertTrue(refine.getStringExtra(PKG + ".filter").endsWith("specs.number_of_pins.value:[4+TO+22]"));
        Activity refined = open(refine);
        awaitCount(refined, "2 parts found");
        assertTrue(((CheckBox) row(refined, "Number of Pins").findViewById(R.id.chk_filter)).isChecked());
        assertEquals("4 to 22", text(row(refined, "Number of Pins"), R.id.txtNumber));
    }

    @Test
    public void queryAndCategoryEachKeepTheirHeader() {
        Activity filter = open(new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra(PKG + ".query", "rohs")
                .putExtra(PKG + ".cat_id", PASSIVE)
                .putExtra(PKG + ".cat_title", "Passive Components"));
        awaitCount(filter, "7 parts found");
        ListView list = filter.findViewById(android.R.id.list);
        // A category and a query together give two header rows, category first.
        assertEquals(2, list.getHeaderViewsCount());
        assertEquals("Category: | Passive Components", ScreenWait.row(list, 0));
        assertEquals("Search: | rohs", ScreenWait.row(list, 1));
    }

    @Test
    public void withoutCategoryTheHintOpensTheCategories() {
        Activity filter = open(new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class));
        awaitCount(filter, "15 parts found");
        TextView hint = filter.findViewById(R.id.top_view);
        assertTrue(hint.isShown());
        assertEquals("Tap here to choose a category and get more filters", hint.getText().toString());
        hint.performClick();
        assertEquals(CategoryActivity.class.getName(),
                shadowOf(filter).getNextStartedActivity().getComponent().getClassName());
    }

    // ----- helpers

    static Activity open(Intent intent) {
        // Class.forName returns Class<?>, so the cast is unchecked; a component that is not an
        // Activity fails in buildActivity.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) classOf(intent);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Advances the looper 300 ms so work posted or delayed during setup runs before the screen
        // is returned.
        idle(300);
        return activity;
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into a test failure, so callers need not declare it.
            throw new AssertionError(e);
        }
    }

    static void idle(long millis) {
        // idleFor also advances the clock, so delayed posts within the window run, not only those
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the value is the expected one, for at most 20 s. */
    static <T> void await(Supplier<T> value, T expected) {
        try {
            AppRun.settle(() -> expected.equals(value.get()));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertEquals(expected, value.get());
    }

    static void awaitCount(Activity filter, String count) {
        idle(100); // lets a spinner's new selection reach its listener
        TextView found = filter.findViewById(R.id.txt_part_found);
        // A hidden count view reads as "(loading)", which never equals a real count, so await
        // keeps looping until the view is visible with the expected text.
        await(() -> found.getVisibility() == View.VISIBLE ? found.getText().toString() : "(loading)", count);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The filter row whose checkbox carries the name, once the filters have loaded. */
    static View row(Activity filter, String name) {
        // Idles first so the relayout from a previous click has run before rows are scanned.
        idle(100);
        ListView list = filter.findViewById(android.R.id.list);
        try {
            // If the name never appears the wait ends without error, and the check below fails
            // listing the names that were seen.
            AppRun.settle(() -> rows(list).containsKey(name));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        View row = rows(list).get(name);
        if (row == null) throw new AssertionError("No row " + name + " in " + rows(list).keySet());
        return row;
    }

    /** The filter rows on screen by the name on their checkbox, the first of each name. */
    private static Map<String, View> rows(ListView list) {
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.chk_filter);
            // Children without the checkbox, such as headers, are skipped; putIfAbsent keeps the
            // first row of each name.
            if (box != null) rows.putIfAbsent(box.getText().toString(), list.getChildAt(i));
        }
        return rows;
    }

    static RangeSeekBar<?> bar(View row) {
        // The bar is found by its "seekBar" tag, not by an id.
        return (RangeSeekBar<?>) row.findViewWithTag("seekBar");
    }

    static int facet(Spinner spinner, String value) {
        // Items are compared with equals, so they must be the display strings; a value not offered
        // fails the test.
        for (int i = 0; i < spinner.getCount(); i++) if (value.equals(spinner.getItemAtPosition(i))) return i;
        throw new AssertionError("No value " + value);
    }

    /** Drags a thumb of the bar from one fraction of its track to another and lets go. */
    static void drag(RangeSeekBar<?> bar, float from, float to) {
        // 14 dp is taken as the inset at each end: at density 1 on a 300 px bar the track is 272
        // px, and fraction 0.6 lands at x = 14 + 163.2 = 177.2.
        float inset = 14 * bar.getResources().getDisplayMetrics().density;
        float track = bar.getWidth() - 2 * inset;
        // A width no larger than twice the inset means the bar was never measured at a usable
        // size.
        assertTrue("bar not laid out", track > 0);
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Down, move and up share one downTime, spaced 50 ms apart in event time, at the bar's
        // vertical centre.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, inset + from * track, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, inset + to * track, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, inset + to * track, y, 0));
    }
}
