/*
 * Tests the start-up migration that fills the partid_v3 column of stored favourites from their v2
 * partid. Before each test AppRun prepares the providers and preferences marked as needing the v3
 * update. The app is then started with StandIns running, and AppRun.settle waits until that flag
 * is false. When no favourites exist, the flag must still be cleared.
 */
package it.demi.electrodroid.octopart;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import it.demi.electrodroid.octopart.provider.OptoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** The v3 migration: favourites stored by an older version carry only their v2 ids. */
@RunWith(RobolectricTestRunner.class)
public class PartIdMigrationTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @After
    public void endProcess() throws Exception { // rates fetched here must not outlive the test
        ScreenWait.freshStart();
    }

    @Before
    public void upgradedDatabase() {
        AppRun.providers();
        // commit() stores both flags synchronously, so they are in place before the app starts.
        AppRun.prefs().edit().putBoolean("aea", true).putBoolean("need_to_update_database_to_v3", true).commit();
    }

    @Test
    public void startFillsV3IdsOfStoredFavourites() throws Exception {
        // Two favourites carrying only v2 ids and no partid_v3, as an older version stored them.
        for (String v2 : new String[] {"71830001", "71830014"}) {
            ContentValues row = new ContentValues();
            row.put("partid", v2);
            row.put("partname", "part " + v2);
            resolver.insert(OptoProvider.FAVOURITES_URI, row);
        }
        try (StandIns ignored = StandIns.start()) {
            AppRun.main(null).setup();
            // The flag turning false marks the migration's end; the default of true makes a
            // missing key count as not done yet.
            assertTrue(AppRun.settle(() -> !AppRun.prefs().getBoolean("need_to_update_database_to_v3", true)));
        }
        // Sorting by partid puts 71830001 before 71830014, so each v3 id can be checked by
        // position in column 1.
        try (Cursor c = resolver.query(OptoProvider.FAVOURITES_URI, new String[] {"partid", "partid_v3"}, null, null, "partid")) {
            assertTrue(c.moveToFirst());
            assertEquals("1b8e0c4f2a6d7301", c.getString(1));
            assertTrue(c.moveToNext());
            assertEquals("5fc2408d6ea1b702", c.getString(1));
        }
    }

    @Test
    public void withoutFavouritesTheFlagIsClearedToo() throws Exception {
        try (StandIns ignored = StandIns.start()) {
            AppRun.main(null).setup();
            assertTrue(AppRun.settle(() -> !AppRun.prefs().getBoolean("need_to_update_database_to_v3", true)));
        }
    }
}
