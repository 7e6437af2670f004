/*
 * Drives the part detail screen's toolbar menu with MainActivity.licensed switched on. It checks
 * the favourite add and remove toggle, the list FavouriteActivity shows, the share submenu and the
 * text shown when there are no favourites. setUp starts StandIns, calls ScreenWait.freshStart and
 * registers OptoProvider, so favourites are written to and read from a content provider inside the
 * test. The licensed flag is static process state, so tearDown puts it back to false and closes
 * StandIns. detailOf, openDetail and menu are package-visible so other tests can reuse them.
 */
package it.demi.electrodroid.octopart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;


import it.demi.electrodroid.octopart.fragment.DetailFragment;
import it.demi.electrodroid.octopart.provider.OptoProvider;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The detail menu (licensed): favourites, listed by FavouriteActivity, and share. */
@RunWith(RobolectricTestRunner.class)
public class DetailMenuTest {

    /**
     * The part id the detail tests open; the toasts and list title below expect the name this id
     * loads as.
     */
    static final String UID = "1b8e0c4f2a6d7301";
    private final Application app = RuntimeEnvironment.getApplication();
    private StandIns standIns;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        ScreenWait.freshStart();
        Robolectric.setupContentProvider(OptoProvider.class);
        // Set before any activity is built, so the detail menu is inflated with its licensed
        // items.
        MainActivity.licensed = true;
    }

    @After
    public void tearDown() {
        // The flag is static and outlives the test, so leaving it true would carry the licensed
        // menu into tests of other classes in the same process.
        MainActivity.licensed = false;
        standIns.close();
    }

    /** The intent that opens a part's detail, as the part list sends it. */
    static Intent detailOf(String uid) {
        Application app = RuntimeEnvironment.getApplication();
        // The key is the package name plus ".uid_detail", the same key addListOpenAndRemove reads
        // back from the intent the favourites list starts.
        return new Intent(app, DetailActivity.class).putExtra(app.getPackageName() + ".uid_detail", uid);
    }

    /** DetailActivity for a part, loaded; the detail fragment is the pager's first. */
    static DetailActivity openDetail(String uid) throws InterruptedException {
        // setup() takes the activity through create, start and resume, so its fragments exist, but
        // the part loads later, hence the wait on fragment.part; findFirst().get() throws if no
        // DetailFragment is attached.
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, detailOf(uid)).setup().get();
        DetailFragment fragment = (DetailFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DetailFragment).findFirst().get();
        ScreenWait.until("load", () -> fragment.part != null);
        assertNotNull(fragment.part);
        return activity;
    }

    static Menu menu(DetailActivity activity) {
        // The items live on the toolbar's own menu, so lookups and performIdentifierAction go
        // through this Toolbar.
        return ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getMenu();
    }

    private ListView favourites() throws InterruptedException {
        FavouriteActivity activity = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // Waits for a row view, not just the adapter, because the test reads the title TextView of
        // child 0.
        ScreenWait.until("load", () -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void addListOpenAndRemove() throws Exception {
        DetailActivity detail = openDetail(UID);
        // The menu holds either the add or the remove item, never both, as the asserts after each
        // action check.
        assertNull(menu(detail).findItem(R.id.menu_favourite_remove));
        menu(detail).performIdentifierAction(R.id.menu_favourite_add, 0);
        // The toast and the swapped menu item only appear after queued main-looper work runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OR0603-10K-1 added to favourites", ShadowToast.getTextOfLatestToast());
        assertNull(menu(detail).findItem(R.id.menu_favourite_add));

        ListView list = favourites();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("OR0603-10K-1", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Clicking row 0 must start DetailActivity for the same UID, showing that the favourite
        // stores the part id and not only its name.
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(UID, next.getStringExtra(app.getPackageName() + ".uid_detail"));

        // The DetailActivity opened at the start is reused here; opening the favourites list did
        // not replace it.
        menu(detail).performIdentifierAction(R.id.menu_favourite_remove, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OR0603-10K-1 removed from favourites", ShadowToast.getTextOfLatestToast());
        assertNotNull(menu(detail).findItem(R.id.menu_favourite_add));
    }

    /** A favourite whose part no longer loads can still be removed. */
    @Test
    public void removeWhenThePartDoesNotLoad() throws Exception {
        ContentValues favourite = new ContentValues();
        // A favourite inserted straight through the provider, for an id the detail screen cannot
        // load, so it exists without ever passing through the add action.
        favourite.put("partid_v3", "0000000000000000");
        favourite.put("partname", "OLD-1");
        app.getContentResolver().insert(OptoProvider.FAVOURITES_URI, favourite);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, detailOf("0000000000000000")).setup().get();
        // Waits for the error view instead of using openDetail, whose wait on fragment.part would
        // never end for this id.
        ScreenWait.until("the error", () -> detail.findViewById(R.id.textError) != null);
        menu(detail).performIdentifierAction(R.id.menu_favourite_remove, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // With no loaded part the toast names the stored id, not the partname "OLD-1".
        assertEquals("0000000000000000 removed from favourites", ShadowToast.getTextOfLatestToast());
        // Querying the provider proves the row was deleted, not just that a toast appeared;
        // try-with-resources closes the cursor.
        try (Cursor left = app.getContentResolver().query(OptoProvider.FAVOURITES_URI, null, null, null, null)) {
            assertEquals(0, left.getCount());
        }
    }

    @Test
    public void shareSendsSubjectAndText() throws Exception {
        // Registers exactly one ACTION_SEND text/plain handler, so the share submenu has one entry
        // at position 0 to click.
        Intent target = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "com.example.mail";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(target, mail);

        Menu menu = menu(openDetail(UID));
        MenuItem share = menu.findItem(R.id.menu_share);
        menu.performIdentifierAction(R.id.menu_share, 0);
        // The share item opens a submenu of resolved targets; choosing item 0 starts the
        // registered compose activity with the extras checked below.
        share.getSubMenu().performIdentifierAction(share.getSubMenu().getItem(0).getItemId(), 0);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.mail.Compose", sent.getComponent().getClassName());
        assertEquals("Ohmline OR0603-10K-1", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text joins the title, the product link and a footer with the app's market link,
        // separated by blank lines.
        assertEquals("Ohmline OR0603-10K-1\n\nhttps://www.ohmline.example/products/OR0603\n\nShared by Partseeker"
                + "\nhttp://market.android.com/details?id=it.demi.electrodroid.octopart", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyFavouritesShowText() throws Exception {
        FavouriteActivity activity = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // Checks isShown, not just that an empty view is set, because it becomes visible only when
        // loading finds no rows.
        ScreenWait.until("load", () -> list.getEmptyView() != null && list.getEmptyView().isShown());
        assertEquals("No favourites yet. Add parts from their detail page.",
                ((TextView) list.getEmptyView()).getText().toString());
    }

    @Test
    public void unlicensedMenuHasNoFavouriteOrShare() throws Exception {
        // Overrides setUp's true for this test only; tearDown restores false either way.
        MainActivity.licensed = false;
        Menu menu = menu(openDetail(UID));
        assertNull(menu.findItem(R.id.menu_favourite_add));
        assertNull(menu.findItem(R.id.menu_share));
    }
}
