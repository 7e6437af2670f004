/*
 * Helpers shared by the screen tests. freshStart resets process-wide state that would otherwise
 * survive from one test to the next. until hands its condition to AppRun.settle, which idles the
 * main looper while background work finishes, and fails with the waited-for thing named. press
 * drives a real touch sequence so the list's own click handling runs. row and collect read a row's
 * visible texts in layout order.
 */
package it.demi.electrodroid.octopart;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import it.demi.electrodroid.octopart.analytics.CurrencyManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Helpers of the screen tests: runs the main looper while background loads finish, reads rows. */
final class ScreenWait {

    /**
     * Never instantiated; only the static helpers are used.
     */
    private ScreenWait() {
    }

    /**
     * A fresh process, as each test's fresh application and preferences assume: the process-wide
     * CurrencyManager is dropped, and Picasso's provider gives Picasso its context as Android does
     * before the first screen.
     */
    static void freshStart() throws ReflectiveOperationException {
        // The field is private, so reflection is needed; setting it to null drops the instance
        // left by a previous test.
        Field instance = CurrencyManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Idles the main looper until done holds, for at most 20 s. */
    static void until(String what, BooleanSupplier done) throws InterruptedException {
        // settle returns false when its time runs out, which becomes a failure naming what was
        // awaited.
        if (!AppRun.settle(done)) fail("Timed out waiting for " + what);
    }

    /** Touches the row at position with the finger, as the user does: down, held, up, then the tap's delays. */
    static void press(ListView list, int position, long holdMillis) {
        // The 100 ms of idling lets pending layout run, so getChildAt finds the row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the rows laid out
        // Children are indexed from the first visible position, so the adapter position is shifted
        // by getFirstVisiblePosition.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The row's centre, in the list's coordinates, as dispatchTouchEvent expects.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The time between down and up is idled, so delayed callbacks posted on the down run
        // before the up arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, x, y, 0));
        // The half second afterwards lets the delayed click callbacks of the tap run before the
        // caller checks for effects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Texts of the list's row at position (headers count), as the user reads them. */
    static String row(ListView list, int position) {
        // A null convertView builds a new row, so positions not currently laid out can be read
        // too.
        View row = list.getAdapter().getView(position, null, list);
        List<String> texts = new ArrayList<>();
        collect(row, texts);
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
