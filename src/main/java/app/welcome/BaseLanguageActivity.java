/*
 * Every activity that extends this class takes the language saved under "Language" in the default
 * shared preferences, because the base context is wrapped before the activity uses it; "default"
 * keeps the system locale.
 */
package app.welcome;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseLanguageActivity extends AppCompatActivity
{
    @Override
    protected void attachBaseContext(final Context context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(context, PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("Language", "default")));
    }
}
