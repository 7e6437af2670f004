/*
 * Asks an update API in the background whether a newer app version or a new announcement exists,
 * then records the outcome in the default SharedPreferences and passes it to subclass hooks. The
 * constructor builds the Retrofit client, doInBackground makes one blocking call, and
 * onPostExecute writes the check time, the forced-update values and the announcement data through
 * one editor. The activity is held weakly, so a task that outlives it does not keep it in memory.
 * Subclasses decide how to show optional updates and announcements, and may add their own settings
 * before the editor is applied.
 */
package update;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import app.dialogs.UpdateDialogFragment;

import com.google.gson.Gson;

import it.android.demi.elettronica.api.ElectroApiInterface;
import it.android.demi.elettronica.api.UpdateCheck;

import java.lang.ref.WeakReference;
import java.util.Locale;

import lib.common.android.app.util.AppConfig;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class UpdateTask extends AsyncTask<Void, Void, UpdateCheck> {
    private final WeakReference<FragmentActivity> activityRef;
    private final String packageName;
    private final int appVersion;

    private ElectroApiInterface api;

    public UpdateTask(FragmentActivity activity, int version) {
        activityRef = new WeakReference<>(activity);
        appVersion = version;
        packageName = activity.getPackageName();

        Retrofit.Builder builder = new Retrofit.Builder();
        // The "update.api.url" system property can override the base URL.
        builder.baseUrl(System.getProperty("update.api.url", "https://api.example/api/"));
        builder.addConverterFactory(GsonConverterFactory.create());
        api = builder.build().create(ElectroApiInterface.class);
    }

    /**
     * Example: the pro package with flag 0x10 set gives "pro_bb", and an unlisted package without
     * the flag gives an empty string.
     */
    private String getVariant() {
        String variant = "";
        // package name based variant
        if (packageName.equals("it.android.demi.elettronica.pro"))
            variant += "pro";
        else if (packageName.equals("it.android.demi.elettronica"))
            variant += "free";
        else if (packageName.startsWith("it.demi.electrodroid.octopart"))
            variant += "octo";
        else if (packageName.equals("it.demi.elettronica.db.avr"))
            variant += "avrdb";
        else if (packageName.equals("it.android.demi.elettronica.db.pic"))
            variant += "picdb";

        if (AppConfig.getInstance().hasFlag(0x10))
            variant += "_bb";

        return variant;
    }

    @Override
    protected UpdateCheck doInBackground(Void... voids) {
        try {
            if (isCancelled())
                return null;

            // Sends the app version, the platform SDK level, the variant and the device language.
            // A non-success HTTP status gives a null body, and any exception also yields null;
            // onPostExecute ignores both.
            Call<UpdateCheck> call = api.checkUpdate(appVersion, Build.VERSION.SDK_INT, getVariant(), Locale.getDefault().getLanguage());
            Response<UpdateCheck> response = call.execute();
            return response.body();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(UpdateCheck update) {
        if (update == null)
            return;

        if (activityRef == null)
            return;

        if (isCancelled())
            return;

        FragmentActivity activity = activityRef.get();
        if (activity == null)
            return;

        SharedPreferences dprefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        SharedPreferences.Editor editor = dprefs.edit();

        // Stores the time of this successful check under "ca".
        editor.putLong("ca", System.currentTimeMillis());

        // Example: with app version 10, server version 12, force version 11 and the force flag
        // set, 10 <= 11, so the update is forced and shows a dialog. With app version 12, this
        // block does not run. "ur" stores whether the update is forced and "ua" stores the force
        // version.
        if (appVersion < update.getVersionInt()) {
            int forceVersion = update.getForceVersionInt();
            boolean forced = (appVersion <= forceVersion) && update.getForceUpdate();
            editor.putBoolean("ur", forced);
            editor.putInt("ua", forceVersion);
            if (activity.isFinishing())
                return;

            if (forced)
                UpdateDialogFragment.show(activity, update.getVersion(), false);
            else
                onUpdateAvailable(activity, update);
        }

        UpdateCheck.Announce announce = update.getAnnounce();
        if (announce != null) {
            int id = announce.getId();
            // Only an id that differs from the stored "an_id" (default 0) is saved and announced,
            // so each announcement is handled once. Its hidden flag "an_hi" is reset to false.
            if (id != dprefs.getInt("an_id", 0)) {
                editor.putInt("an_id", id);
                editor.putString("an_an", new Gson().toJson(announce));
                editor.putBoolean("an_hi", false);
                onAnnounce(activity, announce);
            }
        }

        // Subclass writes go into the same editor, so they are applied together with the values
        // above.
        onSaveSettings(activity, update, editor);
        editor.apply();
    }

    /**
     * Called for an update that is newer but not forced.
     */
    protected abstract void onUpdateAvailable(FragmentActivity activity, UpdateCheck update);
    /**
     * Called once for each new announcement id.
     */
    protected abstract void onAnnounce(FragmentActivity activity, UpdateCheck.Announce announce);
    protected abstract void onSaveSettings(FragmentActivity activity, UpdateCheck update, SharedPreferences.Editor editor);
}
