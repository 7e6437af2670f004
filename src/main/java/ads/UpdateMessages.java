/*
 * Formats the update text by passing the version as the single format argument of the about_update
 * string resource.
 */
package ads;

import android.content.Context;

import it.demi.electrodroid.octopart.R;

/**
 * Text announcing a newer version, shared by the update dialog and the update notification.
 */
public class UpdateMessages {
    public static String getUpdateMessage(Context context, String version) {
        return context.getString(R.string.about_update, version);
    }
}
