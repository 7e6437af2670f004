/*
 * Opens part datasheets from their URLs in several ways. showDatasheetMenu is the entry point:
 * HTML pages go straight to the browser. For other files, a popup offers an online viewer plus
 * either opening a copy already saved under Downloads/Datasheet or downloading it. Downloading
 * needs the write-storage permission, requested with request code 1; the host fragment passes the
 * result to onPermissionResult or onPermissionDenied. openOrDownload downloads through
 * DownloadManager only when some installed app can view the mime type, and otherwise offers an
 * online viewer or an app search. A finished download is opened through a viewer intent.
 */
package it.demi.electrodroid.octopart.analytics;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import common.shared.app.lib.ads.LinkUtils;

import it.demi.electrodroid.octopart.R;

import java.io.File;
import java.util.List;

public class DatasheetUtils {

    /**
     * Request code 1 is the code that onPermissionResult and onPermissionDenied react to.
     * Cancelling requests nothing.
     */
    public static void showPermissionRationale(Fragment fragment){
        new AlertDialog.Builder(fragment.getActivity())
                .setMessage(R.string.permission_storage_ask_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1)).show();
    }

    /**
     * The neutral button searches for an app handling the extension, e.g. "pdf" for ".../a.pdf".
     * The positive button opens the online viewer.
     */
    public static void showDatasheetChoice(final Context context, final String url) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.pdf_show_online_dialog_title)
                .setMessage(context.getString(R.string.pdf_show_online_dialog_question, getExtension(url, true)))
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.pdf_show_online_dialog_button_neutral, (dialog, which) -> LinkUtils.searchAppForExtension(context, DatasheetUtils.getExtension(url, true)))
                .setPositiveButton(R.string.pdf_show_online_dialog_button_yes, (dialog, which) -> openGoogleDocsViewer(context, url)).show();
    }

    /**
     * The passed string is both shown in the message and used as the app search term. openFile
     * passes a bare extension here.
     */
    public static void showViewOnlineDialog(final Context context, final String url) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.pdf_show_online_dialog_title)
                .setMessage(context.getString(R.string.pdf_show_online_dialog_question, url))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.pdf_show_online_dialog_button_neutral, (dialog, which) -> LinkUtils.searchAppForExtension(context, url)).show();
    }

    public static boolean makeDirectory(File parent, String name) {
        File folder = new File(parent, name);
        // mkdirs returns false when the folder already exists as well as when creation fails.
        return folder.mkdirs();
    }

    /**
     * Returns true only when the permission is already held. Otherwise it starts the request,
     * first showing a rationale dialog when the system says one is due, and returns false. The
     * flow then continues in onPermissionResult.
     */
    public static boolean ensureStoragePermission(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (!hasStoragePermission(activity)){
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(fragment);
            }else{
                fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void downloadDatasheet(final Context context, final String url, final String mimeType) {
        final Uri uri = Uri.parse(url);
        String filename = uri.getLastPathSegment();

        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The file is saved as Downloads/Datasheet/<last path segment>, the same path
        // getLocalDatasheetUri checks; ".../docs/a.pdf" becomes Downloads/Datasheet/a.pdf.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Datasheet/"+filename);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id is used by the cancel button to remove this download.
        final long downloadId = manager.enqueue(request);

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.pdf_show_local_progress_title));
        progressDialog.setMessage(context.getString(R.string.pdf_show_local_progress_content));
        progressDialog.setIndeterminate(true);
        // Back presses and outside taps don't close the dialog, so before completion only the
        // cancel button dismisses it.
        progressDialog.setCancelable(false);

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.pdf_cancel_download), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dismissed dialog also makes the completion receiver skip opening the file.
                manager.remove(downloadId);
                progressDialog.dismiss();
            }
        });

        progressDialog.show();

        // Tapping the download notification opens the system downloads screen. NEW_TASK is set
        // because the receiver's context may not be an activity.
        BroadcastReceiver onNotificationClick = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent i = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        };

        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistered on first handling, so the file is opened at most once. The
                // notification click ends with the download.
                context.unregisterReceiver(this);
                context.unregisterReceiver(onNotificationClick);

                // A dismissed dialog means the user cancelled, so nothing is opened.
                if (!progressDialog.isShowing()) return;

                progressDialog.dismiss();

                // The id is -1 when the broadcast carries none, in which case the query matches no
                // download.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);

                Cursor c = manager.query(query);
                // An empty cursor skips opening; the cursor is closed either way.
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Only a successful download is opened; any other status just ends with the
                    // dialog dismissed.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        // The stored local URI is passed to openFile together with the mime type
                        // given to this method.
                        Uri fileUri = Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                        openFile(context, fileUri, mimeType);
                    }
                }
                c.close();
            }
        };

        // Both receivers are registered on the given context. They are removed together on the
        // first completion broadcast.
        context.registerReceiver(onComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        context.registerReceiver(onNotificationClick,
                new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
    }

    public static String getExtension(String url, boolean withoutDot) {
        if (withoutDot) {
            return url.substring(url.lastIndexOf(".") + 1);
        }
        // Keeps the dot, e.g. ".pdf". With no dot, substring(-1) throws
        // StringIndexOutOfBoundsException.
        return url.substring(url.lastIndexOf("."));
    }

    public static Uri getLocalDatasheetUri(String url) {
        // The name downloadDatasheet saves under.
        String filename = Uri.parse(url).getLastPathSegment();
        // Creates the Datasheet folder if it is missing, as a side effect; the result is ignored.
        makeDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Datasheet");
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Datasheet/" + filename);
        // Returns a file: URI only when the file exists, otherwise null. showDatasheetMenu uses
        // that null to offer Download instead of Open.
        if (file.exists()) {
            return Uri.fromFile(file);
        }
        return null;
    }

    public static String getMimeType(String url) {
        // getExtension keeps the dot, e.g. ".pdf", and MimeTypeMap reduces it to a bare extension
        // before the lookup. The result is e.g. "application/pdf", or null for an unknown
        // extension.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(getExtension(url, false));
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
    }

    public static void onPermissionResult(Fragment fragment, int requestCode, int[] grantResults, String url, String mimeType){
        // Only request code 1, the storage request, is handled; other codes are ignored.
        switch (requestCode) {
            case 1:
                // An empty result array, which the platform delivers when the request is
                // interrupted, counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After a grant, an already saved copy is opened directly; otherwise the
                    // download flow resumes.
                    Uri uri = getLocalDatasheetUri(url);
                    if (uri != null) {
                        openFile(fragment.getActivity(), uri, mimeType);
                    } else {
                        openOrDownload(fragment.getActivity(), url, mimeType);
                    }
                    return;
                } else {
                    // A denial shows the rationale again, and its OK button repeats the request.
                    showPermissionRationale(fragment);
                }
                break;
        }
    }

    /**
     * Handles only the denial case of request code 1; a grant returns without action and is left
     * to the caller.
     */
    public static void onPermissionDenied(Fragment fragment, int requestCode, int[] grantResults){
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            showPermissionRationale(fragment);
        }
    }

    public static boolean hasStoragePermission(Activity activity) {
        // Only WRITE_EXTERNAL_STORAGE is checked, the same permission the request flow asks for.
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasViewerApp(Context context, String mimeType) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        // the file is only used to resolve apps able to open the mime type
        viewIntent.setDataAndType(Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "test")), mimeType);
        List<ResolveInfo> resolvers = context.getPackageManager().queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolvers.size() > 0;
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }


    public static void openFile(final Context context, Uri uri, final String mimeType) {
        // A null URI does nothing, e.g. one from the menu when no local copy was found.
        if (uri == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // From Android 7.0, file: URIs can't be shared with other apps. The path is therefore
        // wrapped in a content: URI from the FileProvider, and the viewer is granted read access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(uri.getPath());
            // getUriForFile throws IllegalArgumentException if the file lies outside the paths
            // configured for this authority.
            uri = FileProvider.getUriForFile(context, "it.demi.electrodroid.octopart.FileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.setDataAndType(uri, mimeType);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no viewer installed, the bare extension of the path, e.g. "pdf", is passed to
            // the view-online dialog as its search term.
            showViewOnlineDialog(context, getExtension(uri.getPath(), true));
        }
    }

    public static void openGoogleDocsViewer(Context context, String url) {
        // The datasheet URL is percent-encoded so it stays intact as the value of the viewer's url
        // parameter.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.google.com/gview?embedded=true&url=" +  Uri.encode(url))));
    }

    public static void showDatasheetMenu(final Fragment fragment, final String screenName, View v, final String url, String givenMimeType) {
        final FragmentActivity activity=fragment.getActivity();
        // A given mime type wins. Otherwise the type is guessed from the URL's extension and may
        // be null.
        final String mimeType = givenMimeType == null ? getMimeType(url) : givenMimeType;
        // HTML pages skip the menu and open in the browser.
        if (mimeType != null && mimeType.contains("html")) {
            AnalyticsUtils.logEvent(activity, "datasheet_popup_click_open_externally");
            openUrl(activity, url);
            return;
        }

        final Uri uri;
        final boolean hasLocal;
        // Without storage permission, the saved copy is not looked up, so the menu offers
        // Download.
        if (hasStoragePermission(fragment.getActivity())) {
            uri = getLocalDatasheetUri(url);
            hasLocal = uri != null;
        } else {
            uri = null;
            hasLocal = false;
        }

        PopupMenu popup = new PopupMenu(activity, v);

        popup.getMenu().add(Menu.NONE, R.id.datasheet_gdocs, Menu.NONE, R.string.datasheet_gdocs);
        // The menu shows exactly two items: the online viewer, plus either Open for a saved copy
        // or Download.
        if (hasLocal) {
            popup.getMenu().add(Menu.NONE, R.id.datasheet_open, Menu.NONE, R.string.datasheet_open);
        } else {
            popup.getMenu().add(Menu.NONE, R.id.datasheet_download, Menu.NONE, R.string.datasheet_download);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.datasheet_gdocs:
                        AnalyticsUtils.logEvent(activity, "datasheet_popup_click_open_online");
                        openGoogleDocsViewer(activity, url);
                        return true;
                    case R.id.datasheet_open:
                        AnalyticsUtils.logEvent(activity, "datasheet_popup_click_open");
                        // uri is the saved copy found when the menu was built.
                        openFile(activity, uri, mimeType);
                        return true;
                    case R.id.datasheet_download:
                        AnalyticsUtils.logEvent(activity, "datasheet_popup_click_download");
                        // Without permission, the request starts here, and the download continues
                        // from onPermissionResult once the permission is granted.
                        if (ensureStoragePermission(fragment)) {
                            openOrDownload(activity, url, mimeType);
                        }
                        return true;
                }
                // Unknown items are not consumed.
                return false;
            }
        });

        popup.show();
    }

    public static void openOrDownload(Context context, String url, String mimeType) {
        // Downloading is skipped when no installed app can open the file; the user is offered the
        // online viewer or an app search instead.
        if (!hasViewerApp(context, mimeType)) {
            showDatasheetChoice(context, url);
            return;
        }

        downloadDatasheet(context, url, mimeType);
    }
}
