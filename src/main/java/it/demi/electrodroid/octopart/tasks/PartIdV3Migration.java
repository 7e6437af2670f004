/*
 * Fills the partid_v3 column for every part row in the app's content provider. onFetchStarted runs
 * on the UI thread and collects each row's partid. buildUrl joins those ids into one get_multi
 * request, and parseResponse maps each returned uid to its uid_v3. Only on status 0,
 * onFetchFinished writes those values back row by row, clears the need_to_update_database_to_v3
 * preference and notifies the callback. Errors are not shown, and after a failure the flag stays
 * set.
 */
package it.demi.electrodroid.octopart.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import it.demi.electrodroid.octopart.provider.OptoProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartIdV3Migration extends ApiAsyncTask {
    /**
     * Held weakly so the task doesn't keep the context alive. If the context has been collected,
     * both collecting and writing are skipped.
     */
    private final WeakReference<Context> contextRef;
    private ArrayList<String> uids;
    private HashMap<String, String> uidToV3Map;
    private MigrationCallback callback;

    public PartIdV3Migration(final Context context, MigrationCallback callback) {
        contextRef = new WeakReference<>(context);
        this.callback = callback;
    }

    @Override
    protected String buildUrl() {
        StringBuilder url = new StringBuilder();
        // With uids "123" and "456" the URL reads .../get_multi?uids=[123,456]&optimize...; the
        // ids are inserted unquoted and unencoded. Because the URL starts with http, download only
        // appends the apikey parameter with "&".
        url.append(System.getProperty("octopart.api.v2.url", "http://octopart.com/api/v2/parts/get_multi") + "?uids=[");
        for (String partid : uids) {
            url.append(partid).append(",");
        }
        // Removes the trailing comma (none without uids, where "[]" stays).
        if (!uids.isEmpty()) url.delete(url.length() - 1, url.length());
        url.append("]&optimize.hide_specs=1&optimize.hide_offers=1&optimize.hide_images=1&optimize.hide_descriptions=1&optimize.hide_datasheets=1");

        return url.toString();
    }

    @Override
    protected void parseResponse(String response) throws JSONException {
        if (isCancelled()) return;

        uidToV3Map = new HashMap<>();

        JSONArray root = new JSONArray(response);

        for (int i = 0; i < root.length(); i++) {
            if (isCancelled()) return;

            JSONObject item = root.getJSONObject(i);

            // optString yields an empty string when uid_v3 is absent. A missing uid makes
            // getString throw, and the task ends with status 2.
            uidToV3Map.put(item.getString("uid"), item.optString("uid_v3"));
        }

    }

    @Override
    protected void clearResults() {
        uidToV3Map = null;
    }

    @Override
    protected void showError(String message) {
        // errors are not reported to the user
    }

    @Override
    protected void onFetchStarted() {
        if (contextRef == null) return;

        Context context = contextRef.get();

        if (context == null) return;

        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(OptoProvider.CONTENT_URI, new String[]{
                "_id",
                "partid"}, null, null, null);

        // uids then stays null, so buildUrl fails in the background and the task ends with status
        // 1.
        if (cursor == null) return;

        uids = new ArrayList<>();

        // An empty cursor ends the loop at once, which gives an empty list and the URL "uids=[]".
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String partid = cursor.getString(cursor.getColumnIndex("partid"));
            uids.add(partid);
        }

        cursor.close();
    }

    @Override
    protected void onFetchFinished(int status) {
        if (status != 0) return;

        if (contextRef == null) return;

        Context context = contextRef.get();

        if (context == null) return;

        for (String partid : uids) {
            // A partid missing from the response maps to null, so its partid_v3 is set to null.
            String uid_v3 = uidToV3Map.get(partid);
            ContentValues data = new ContentValues();
            data.put("partid_v3", uid_v3);
            context.getContentResolver().update(OptoProvider.CONTENT_URI, data, "partid = ?", new String[]{partid});
        }

        // The flag is cleared only after every row has been updated.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .edit()
                .putBoolean("need_to_update_database_to_v3", false)
                .apply();

        // The callback always receives 0, because other statuses return early.
        if (callback != null) callback.onUpdated(status);
    }

    public interface MigrationCallback {
        void onUpdated(int status);
    }
}
