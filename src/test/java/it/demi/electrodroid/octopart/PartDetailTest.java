/*
 * Robolectric tests of DetailActivity's part tab and offers tab, with StandIns started before and
 * closed after each test. Setup also resets the process with ScreenWait.freshStart. It then stores
 * USD as the currency with a rate table stamped with the current time, and initialises
 * CurrencyManager from it. Tests open an intent built by DetailMenuTest.detailOf, wait with
 * FilterSearchTest.await until a view reaches an expected value, and read tables through lines().
 * Two tests point the parts URL at a refusing or silent local port to check the offers tab's Retry
 * and its reload after pause and resume.
 */
package it.demi.electrodroid.octopart;

import static it.demi.electrodroid.octopart.DetailMenuTest.detailOf;
import static it.demi.electrodroid.octopart.FilterSearchTest.await;
import static it.demi.electrodroid.octopart.FilterSearchTest.open;
import static it.demi.electrodroid.octopart.FilterSearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;


import it.demi.electrodroid.octopart.analytics.CurrencyManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandIns;

/** Part detail: the part tab and the offers tab against the parts stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1400dp")
public class PartDetailTest {

    /**
     * Kept in a field so stop() can close it after every test, pass or fail.
     */
    private StandIns standIns;

    @Before
    public void start() throws Exception {
        standIns = StandIns.start();
        ScreenWait.freshStart();
        // The user's currency is USD, with fresh rates cached (as MainActivity's CurrencyManager.init leaves them).
        Application app = RuntimeEnvironment.getApplication();
        // The timestamp is stored in whole seconds, hence currentTimeMillis / 1000; commit()
        // writes synchronously, so init below already sees these values.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("currency", "USD")
                .putString("exchange_rate_last", "{\"base\":\"USD\",\"time_last_updated\":"
                        + System.currentTimeMillis() / 1000 + ",\"rates\":{\"USD\":1,\"EUR\":0.8}}")
                .commit();
        // Runs after freshStart cleared the static instance and after the commit, so the manager
        // starts from the USD rates just stored.
        CurrencyManager.getInstance().init(app);
    }

    @After
    public void stop() {
        standIns.close();
    }

    @Test
    public void detailShowsPartAndOffers() {
        Activity detail = open(detailOf("1b8e0c4f2a6d7301"));
        // detail_layout turns VISIBLE only once the part has loaded, so every later read waits on
        // it.
        await(() -> detail.findViewById(R.id.detail_layout).getVisibility(), View.VISIBLE);
        assertEquals("Ohmline OR0603-10K-1", text(detail, R.id.title));
        assertEquals("Thick film chip resistor 10 kΩ ±1% 0.1 W 0603", text(detail, R.id.descr));
        // lines() gives one string per table row, the row's visible TextViews joined by spaces, so
        // each entry reads as label then value.
        assertEquals("[Resistance 10 kΩ, Tolerance ±1%, Power Rating 100 mW, Case/Package 0603, "
                + "Mounting Style Surface Mount]", lines(detail.findViewById(R.id.spec_table)).toString());
        // The average price appears in dollars because start() made USD the currency.
        assertEquals("[Availability Good - Wide, Average price 0.067 $]",
                lines(detail.findViewById(R.id.status_table)).toString());
        ImageView image = detail.findViewById(R.id.img);
        // The image arrives asynchronously through Picasso, so its drawable is polled rather than
        // read at once.
        await(() -> image.getDrawable() != null, true);
        assertTrue(detail.findViewById(R.id.btn_datasheet).isShown());
        detail.findViewById(R.id.btn_plink).performClick();
        // The product-link button fires an ACTION_VIEW intent; assertView checks both its action
        // and its URL.
        assertView(shadowOf(detail).getNextStartedActivity(), "https://www.ohmline.example/products/OR0603");

        // The sliding tab strip's first child holds the tab views; index 1 is the second tab, the
        // offers.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals("DISTRIBUTORS", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        // Half a second of idling lets the pager settle on the tab before its current item is
        // read.
        FilterSearchTest.idle(500);
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem());
        ViewGroup table = detail.findViewById(R.id.tableLayout);
        // The first line is the column header; each line after it is one distributor offer, in the
        // order the table shows them.
        await(() -> lines(table).toString(), "[Distributor SKU Stock Price, "
                + "Circuit Supply Co. CS-OR0603-10K-1 152000 0.1 $, Bauteile Direkt BD-118830 48000 0.04 $*]");
        assertTrue(table.isShown());
        // Child 1 is the first offer under the header; tapping it opens that distributor's page
        // for the SKU.
        table.getChildAt(1).performClick();
        assertView(shadowOf(detail).getNextStartedActivity(), "https://www.circuitsupply.example/item/CS-OR0603-10K-1");
    }

    @Test
    public void partWithoutImageLinksOrPricesHidesThem() {
        Activity detail = open(detailOf("6ad35192e7b2c801"));
        await(() -> detail.findViewById(R.id.detail_layout).getVisibility(), View.VISIBLE);
        assertEquals("Pinwell PW-H40-254", text(detail, R.id.title));
        // A part lacking a datasheet, a product link or an image sets each of these to GONE, not
        // INVISIBLE, so none keeps its space.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_datasheet).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_plink).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.img_btn_layout).getVisibility());
        // An offer without a price shows "-" in the price column.
        await(() -> lines(detail.findViewById(R.id.tableLayout)).toString(), "[Distributor SKU Stock Price, "
                + "Circuit Supply Co. CS-PWH40 5400 0.55 $, Northwind Components NW-H40254 1200 -]");
    }

    @Test
    public void offersRetriedAfterAFailedLoadShowInTheTable() {
        // Saved so the working URL can be put back before Retry is pressed.
        String parts = System.getProperty("octopart.api.url");
        System.setProperty("octopart.api.url", "http://127.0.0.1:9/");
        Activity detail = open(detailOf("6ad35192e7b2c801"));
        ViewGroup offers = detail.findViewById(R.id.rootframedistrib);
        // The refresh button exists in the offers frame only after the load has failed, so its
        // presence is the wait condition.
        await(() -> offers.findViewById(R.id.refresh) != null, true);
        System.setProperty("octopart.api.url", parts);
        offers.findViewById(R.id.refresh).performClick();
        ViewGroup table = detail.findViewById(R.id.tableLayout);
        // Three lines: the header and this part's two offers.
        await(() -> lines(table).size(), 3);
        assertEquals(View.VISIBLE, table.getVisibility());
        // Once offers arrive, the no-distributor text stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.textnoDistributor).getVisibility());
    }

    /** Leaving the screen while the offers load, and coming back: they load then. */
    @Test
    public void offersCutShortByLeavingLoadOnReturn() throws Exception {
        String parts = System.getProperty("octopart.api.url");
        ActivityController<DetailActivity> screen;
        // The socket is never accepted from, so connections complete into its backlog of 50 and
        // then hang without a reply instead of failing at once; port 0 picks a free port.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("octopart.api.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            screen = Robolectric.buildActivity(DetailActivity.class, detailOf("6ad35192e7b2c801")).setup();
            // The pause happens while the request hangs; leaving the try closes the socket and
            // cuts that load short.
            screen.pause();
        }
        System.setProperty("octopart.api.url", parts);
        // Resuming with the working URL restored; the offers must load now, without any tap.
        screen.resume();
        ViewGroup table = screen.get().findViewById(R.id.tableLayout);
        await(() -> lines(table).size(), 3);
    }

    private static void assertView(Intent intent, String url) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /** Each child's shown texts joined by spaces. */
    private static List<String> lines(ViewGroup table) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) table.getChildAt(i);
            List<String> texts = new ArrayList<>();
            for (int j = 0; j < line.getChildCount(); j++) {
                View v = line.getChildAt(j);
                if (v instanceof TextView && v.getVisibility() == View.VISIBLE) texts.add(((TextView) v).getText().toString());
            }
            lines.add(String.join(" ", texts));
        }
        return lines;
    }
}
