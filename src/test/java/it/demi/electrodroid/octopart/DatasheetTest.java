/*
 * Robolectric tests follow the datasheet button on DetailActivity and the PDF icon on
 * FavouriteActivity through several steps: the popup of choices, the storage permission request,
 * the DownloadManager request with its progress dialog and receivers, and the final ACTION_VIEW of
 * the file through the app's FileProvider. setUp starts StandIns, resets static state, points
 * external storage at the test's folders and installs a PDF viewer, so each test changes only what
 * differs. popup finds the visible window whose list holds MenuItems and clicks or lists its
 * titles.
 */
package it.demi.electrodroid.octopart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.core.content.FileProvider;


import it.demi.electrodroid.octopart.analytics.DatasheetUtils;
import it.demi.electrodroid.octopart.provider.OptoProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIns;

/** The datasheet popup, the storage permission, the download and the opened file. */
@RunWith(RobolectricTestRunner.class)
public class DatasheetTest {

    /**
     * Registered in setUp; one test removes it to leave the device without a PDF app.
     */
    private static final ComponentName VIEWER = new ComponentName("com.example.pdf", "com.example.pdf.View");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Closed in tearDown, so every test gets its own StandIns.
     */
    private StandIns standIns;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        ScreenWait.freshStart();
        // Without an authority argument the provider is registered under the one from its manifest
        // entry.
        Robolectric.setupContentProvider(OptoProvider.class);
        // Each test has new storage folders but keeps the static state of earlier tests: a new
        // process would start with FileProvider's cache of roots empty.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private; reflection makes it readable so it can be cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The external storage root becomes the parent of the public Download folder, so both
        // paths agree within this test's folders.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory("Download").getParentFile().toPath());
        // a PDF viewer is installed
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // An implicit view intent resolves only to activities whose filter has the default
        // category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        // The activity is added first and its filter second, so the package manager resolves PDF
        // view intents to VIEWER.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(VIEWER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(VIEWER, filter);
    }

    @After
    public void tearDown() {
        standIns.close();
    }

    /** The popup's rows: clicks the one titled choice, or lists them when choice is null. */
    private static List<String> popup(String choice) {
        List<String> titles = new ArrayList<>();
        // All windows are scanned, so the menu is found wherever it is attached.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            ListView list = find(root, ListView.class);
            // Hidden windows and lists whose first item is not a MenuItem are skipped, which
            // ignores the activity's own lists.
            if (list == null || !root.isShown() || !(list.getAdapter().getItem(0) instanceof MenuItem)) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                String title = ((MenuItem) list.getAdapter().getItem(i)).getTitle().toString();
                titles.add(title);
                // Titles after the clicked one are still collected, and the whole list is returned
                // either way.
                if (title.equals(choice)) list.performItemClick(null, i, 0);
            }
        }
        // Idles so that the click's effects have run before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return titles;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that returns the first match, checking the view itself before its
        // children.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void downloadAsksPermissionThenOpensFile() throws Exception {
        DetailActivity detail = DetailMenuTest.openDetail(DetailMenuTest.UID);
        detail.findViewById(R.id.btn_datasheet).performClick();
        // With no local copy the popup offers View online and Download; Download first asks for
        // the storage permission.
        assertEquals(List.of("View online", "Download"), popup("Download"));

        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        // Only WRITE_EXTERNAL_STORAGE is requested.
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(asked.requestedPermissions));
        // The grant is recorded in the shadow and then handed to the activity's callback directly,
        // as the system would after its dialog.
        shadowOf(detail).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        DownloadManager manager = app.getSystemService(DownloadManager.class);
        ShadowDownloadManager downloads = shadowOf(manager);
        // Granting queues exactly one download.
        assertEquals(1, downloads.getRequestCount());
        Cursor queued = manager.query(new DownloadManager.Query());
        queued.moveToFirst();
        // The id comes from the manager's cursor, so the request can be looked up by it.
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = downloads.getRequest(id);
        // The download URL ends with /files/datasheet.pdf on StandIns' server.
        assertTrue(shadowOf(request).getUri().toString().endsWith("/files/datasheet.pdf"));
        Dialog progress = ShadowDialog.getLatestDialog();
        // A progress dialog stays open while the download runs.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        Intent clicked = new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        // One receiver listens for notification clicks while the download is pending.
        assertEquals(1, shadowOf(app).getReceiversForIntent(clicked).size());
        // The request is marked successful before the completion arrives, so the completion
        // reports a finished download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Android hands a receiver the context that registered it (here the activity);
        // Robolectric's broadcast would hand its ContextImpl, so the completion is delivered here.
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(complete)) receiver.onReceive(detail, complete);
        shadowOf(Looper.getMainLooper()).idle();
        // Completion closes the progress dialog.
        assertFalse(progress.isShowing());
        assertTrue(shadowOf(app).getReceiversForIntent(clicked).isEmpty()); // the click ends with the download
        // The finished download is opened at once.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is shared through the FileProvider authority under the datasheets path, as a
        // content URI.
        assertEquals("content://it.demi.electrodroid.octopart.FileProvider/datasheets/datasheet.pdf", view.getDataString());
        // The MIME type is set explicitly, which lets the PDF viewer match the intent.
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void localCopyOpensAndOnlineViewerShowsUrl() throws Exception {
        // Granted up front, so opening needs no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A file named like the datasheet in Download/Datasheet counts as a local copy.
        File local = new File(Environment.getExternalStoragePublicDirectory("Download"), "Datasheet/datasheet.pdf");
        local.getParentFile().mkdirs();
        local.createNewFile();
        DetailActivity detail = DetailMenuTest.openDetail(DetailMenuTest.UID);
        View button = detail.findViewById(R.id.btn_datasheet);
        button.performClick();
        // The local copy makes the popup offer Open in place of Download.
        assertEquals(List.of("View online", "Open"), popup("Open"));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals("content://it.demi.electrodroid.octopart.FileProvider/datasheets/datasheet.pdf", view.getDataString());
        // The viewer is granted read access to the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        button.performClick();
        popup("View online");
        Uri online = shadowOf(app).getNextStartedActivity().getData();
        // View online wraps the link in the Google Docs viewer.
        assertTrue(online.toString().startsWith("http://docs.google.com/gview?embedded=true&url="));
        assertTrue(online.getQueryParameter("url").matches("http://127.0.0.1:\\d+/files/datasheet.pdf"));
        // an address with its own parameters reaches the viewer whole
        DatasheetUtils.openGoogleDocsViewer(detail, "https://www.ohmline.example/ds.pdf?id=7&rev=2");
        online = shadowOf(app).getNextStartedActivity().getData();
        // The address's own & would split it into separate parameters unless it were encoded
        // inside url; reading url back whole shows it was.
        assertEquals("https://www.ohmline.example/ds.pdf?id=7&rev=2", online.getQueryParameter("url"));
    }

    @Test
    public void withoutViewerOffersOnlineInsteadOfDownload() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without the viewer, nothing handles application/pdf.
        shadowOf(app.getPackageManager()).removeActivity(VIEWER);
        DetailActivity detail = DetailMenuTest.openDetail(DetailMenuTest.UID);
        detail.findViewById(R.id.btn_datasheet).performClick();
        // Download is chosen, but the app checks for a PDF viewer first.
        popup("Download");
        assertEquals("No app on this device can open pdf files. View the datasheet online instead?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No download is queued when no viewer exists.
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
    }

    @Test
    public void deniedPermissionFromFavouritesShowsRationaleThatAsksAgain() throws Exception {
        // A favourite with a datasheet link, inserted through OptoProvider, gives the list one
        // row.
        ContentValues favourite = new ContentValues();
        favourite.put("partid_v3", DetailMenuTest.UID);
        favourite.put("partname", "OR0603-10K-1");
        favourite.put("dslink", "https://www.ohmline.example/ds/OR0603.pdf");
        app.getContentResolver().insert(OptoProvider.FAVOURITES_URI, favourite);
        FavouriteActivity activity = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // Waits until the list shows its row.
        ScreenWait.until("load", () -> list.getChildCount() > 0);
        // The row's PDF icon opens the same popup as the detail screen.
        list.getChildAt(0).findViewById(R.id.imgPDF).performClick();
        popup("Download");

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Denying the request brings up a rationale dialog.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Storage access is needed to save datasheets in the Download folder.",
                shadowOf(rationale).getMessage().toString());
        // The positive button asks again, so a new permission request replaces the first.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        // No download starts while the permission is missing.
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
    }
}
