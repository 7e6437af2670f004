/*
 * Shows a first-run or update dialog with the app's icon, title, version and about text, along
 * with collapsible EULA and privacy texts, and records whether the EULA was accepted. Subclasses
 * supply the texts, URLs, icon, tracking and buy handling through the abstract methods. onCreate
 * reads the "aea" flag once and uses it to choose between the first-run panel, where the user must
 * accept, and the update panel. Each legal text is filled in by a LicenseLoaderTask that downloads
 * it and falls back to a bundled raw resource.
 */
package app.welcome;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.LayoutRes;
import app.resources2.DrawableIds;
import app.resources2.IdRes;
import app.resources2.LegalIds;
import app.resources2.StringIds;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public abstract class WelcomeActivity extends BaseLanguageActivity
{
    // Stored under "aea"; true once the EULA has been accepted.
    private boolean acceptedEula;
    /**
     * Shared by the EULA title and its arrow, so a click on either toggles the text. It is built
     * in the constructor but reads eulaText and eulaExpand, which exist only after onCreate.
     */
    private final View.OnClickListener eulaClickListener;
    private ImageView eulaExpand;
    private TextView eulaText;
    /**
     * Same toggle as eulaClickListener, applied to privacyText and privacyExpand.
     */
    private final View.OnClickListener privacyClickListener;
    private ImageView privacyExpand;
    private TextView privacyText;
    /**
     * Default shared preferences, set in onCreate. The accept and buy buttons write "aea" and
     * "Personalized_Ads" here.
     */
    private SharedPreferences preferences;

    public WelcomeActivity() {
        this.acceptedEula = false;
        this.eulaClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                // The event is sent before the view changes, so expanding and collapsing report
                // the same label.
                WelcomeActivity.this.trackEvent("WelcomeScreen", "Click", "eula", 0);
                // Any state other than VISIBLE, INVISIBLE included, counts as collapsed and leads
                // to expanding.
                if (WelcomeActivity.this.eulaText.getVisibility() == View.VISIBLE) {
                    WelcomeActivity.this.eulaText.setVisibility(View.GONE);
                    WelcomeActivity.this.eulaExpand.setImageResource(DrawableIds.ic_expand_more_36dp);
                }
                else {
                    WelcomeActivity.this.eulaText.setVisibility(View.VISIBLE);
                    WelcomeActivity.this.eulaExpand.setImageResource(DrawableIds.ic_expand_less_36dp);
                    // The scroll is posted instead of run at once, so it happens after this click
                    // handler returns. It moves the scroll view down 120 pixels to bring the
                    // opened text into view.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            WelcomeActivity.this.findViewById(IdRes.scrollView).scrollBy(0, 120);
                        }
                    });
                }
            }
        };
        this.privacyClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                WelcomeActivity.this.trackEvent("WelcomeScreen", "Click", "privacy", 0);
                if (WelcomeActivity.this.privacyText.getVisibility() == View.VISIBLE) {
                    WelcomeActivity.this.privacyText.setVisibility(View.GONE);
                    WelcomeActivity.this.privacyExpand.setImageResource(DrawableIds.ic_expand_more_36dp);
                }
                else {
                    WelcomeActivity.this.privacyText.setVisibility(View.VISIBLE);
                    WelcomeActivity.this.privacyExpand.setImageResource(DrawableIds.ic_expand_less_36dp);
                    // Same deferred 120-pixel scroll as the one used for the EULA.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            WelcomeActivity.this.findViewById(IdRes.scrollView).scrollBy(0, 120);
                        }
                    });
                }
            }
        };
    }

    /**
     * Shows the subclass's changelog; the OK button has a null listener, so it only closes the
     * dialog.
     */
    private void showChangelogDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringIds.novita);
        builder.setMessage(this.getChangelog());
        builder.setPositiveButton(StringIds.ok, null);
        builder.show();
    }

    /**
     * Added to the message text after the about_thanks string.
     */
    protected abstract String getAboutText();

    protected abstract String getAppTitle();

    /**
     * Label for the rate/buy button, read only when showRateButton returns true.
     */
    protected abstract String getBuyText();

    /**
     * Message text of the changelog dialog.
     */
    protected abstract String getChangelog();

    /**
     * URL that LicenseLoaderTask downloads; the response body is rendered as HTML in the EULA
     * view.
     */
    protected abstract String getEulaUrl();

    protected abstract Drawable getIcon();

    /**
     * URL for the privacy text, handled the same way as the EULA URL.
     */
    protected abstract String getPrivacyUrl();

    /**
     * Inserted into the versione format string under the title.
     */
    protected abstract String getVersionName();

    /**
     * Called by both the rate/buy button and button_buy; button_buy first stores aea as false.
     */
    protected abstract void onBuyClicked();

    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views.
        this.setContentView(LayoutRes.welcome_dialog);
        // The application context's default preferences are the same file BaseLanguageActivity
        // reads the language from.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // Read once. The accept buttons write the preference and finish the activity instead of
        // updating this field.
        this.acceptedEula = this.preferences.getBoolean("aea", false);
        this.findViewById(IdRes.eula_title).setOnClickListener(this.eulaClickListener);
        this.eulaText = this.findViewById(IdRes.eula_text);
        // The legal texts start collapsed, and LinkMovementMethod makes links in the loaded HTML
        // clickable.
        this.eulaText.setVisibility(View.GONE);
        this.eulaText.setMovementMethod(LinkMovementMethod.getInstance());
        // Runs asynchronously. The loaded HTML replaces this view's text later, whether the
        // section is open or not.
        new LicenseLoaderTask(this, this.getEulaUrl(), LegalIds.eula, IdRes.eula_text).execute();
        this.eulaExpand = this.findViewById(IdRes.eula_expande);
        this.eulaExpand.setOnClickListener(this.eulaClickListener);
        this.findViewById(IdRes.privacy_title).setOnClickListener(this.privacyClickListener);
        this.privacyText = this.findViewById(IdRes.privacy_text);
        this.privacyText.setVisibility(View.GONE);
        this.privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        // Same load for the privacy text, using its own URL, fallback resource and view id.
        new LicenseLoaderTask(this, this.getPrivacyUrl(), LegalIds.privacy, IdRes.privacy_text).execute();
        this.privacyExpand = this.findViewById(IdRes.privacy_expand);
        this.privacyExpand.setOnClickListener(this.privacyClickListener);
        ((ImageView)this.findViewById(IdRes.icon)).setImageDrawable(this.getIcon());
        ((TextView)this.findViewById(IdRes.title)).setText(this.getAppTitle());
        ((TextView)this.findViewById(IdRes.versione)).setText(this.getString(StringIds.versione, this.getVersionName()));
        ((TextView)this.findViewById(IdRes.message)).setText(String.format(this.getString(StringIds.welcome), this.getString(StringIds.app_name)) + "\n" + this.getString(StringIds.about_thanks) + this.getAboutText() + (this.acceptedEula ? "" : this.getString(StringIds.about_eula)));
        // Returning users see only the update panel, since the first-run buttons and both legal
        // panels are hidden; the about_eula text was already left out of the message above.
        // First-run users cannot close the dialog by touching outside it, and onKeyDown blocks
        // Back.
        if (this.acceptedEula) {
            this.findViewById(IdRes.buttonPanel_first_run).setVisibility(View.GONE);
            this.findViewById(IdRes.privacyPanel).setVisibility(View.GONE);
            this.findViewById(IdRes.eulaPanel).setVisibility(View.GONE);
        }
        else {
            this.findViewById(IdRes.buttonPanel_update).setVisibility(View.GONE);
            this.setFinishOnTouchOutside(false);
        }
        // OK only closes the dialog and writes no preferences.
        this.findViewById(IdRes.button_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                WelcomeActivity.this.finish();
            }
        });
        this.findViewById(IdRes.button_new).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                WelcomeActivity.this.showChangelogDialog();
                WelcomeActivity.this.trackEvent("WelcomeScreen", "Click", "chagelog", 0);
            }
        });
        // The button is shown with the subclass's buy text, and calls onBuyClicked, only when
        // showRateButton is true; otherwise it is hidden.
        final Button rateBuyButton = this.findViewById(IdRes.button_rate_buy);
        if (this.showRateButton()) {
            rateBuyButton.setText(this.getBuyText());
            rateBuyButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    WelcomeActivity.this.onBuyClicked();
                }
            });
        }
        else {
            rateBuyButton.setVisibility(View.GONE);
        }
        this.findViewById(IdRes.button_accept).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Both flags are written in one apply. After this, aea is true, so the next launch
                // takes the update panel, and personalized ads are on.
                WelcomeActivity.this.preferences.edit().putBoolean("aea", true).putBoolean("Personalized_Ads", true).apply();
                WelcomeActivity.this.trackEvent("WelcomeScreen", "Click", "eula_accept", 0);
                WelcomeActivity.this.finish();
            }
        });
        final Button acceptNoAdsButton = this.findViewById(IdRes.button_accept_no_ads);
        acceptNoAdsButton.setVisibility(View.GONE);
        acceptNoAdsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                WelcomeActivity.this.preferences.edit().putBoolean("aea", true).putBoolean("Personalized_Ads", false).apply();
                WelcomeActivity.this.trackEvent("WelcomeScreen", "Click", "eula_accept_no_pers_ads", 0);
                WelcomeActivity.this.finish();
            }
        });
        final Button buyButton = this.findViewById(IdRes.button_buy);
        // Visible only when showBuyButton is true. A click clears aea, so acceptance is not
        // recorded, and then calls onBuyClicked without finishing, which leaves the dialog open.
        if (!this.showBuyButton()) {
            buyButton.setVisibility(View.GONE);
        }
        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                WelcomeActivity.this.preferences.edit().putBoolean("aea", false).putBoolean("Personalized_Ads", false).apply();
                WelcomeActivity.this.trackEvent("WelcomeScreen", "Click", "eula_accept_buy", 0);
                WelcomeActivity.this.onBuyClicked();
            }
        });
    }

    // Back is blocked until the EULA has been accepted.
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // Returning true consumes the key.
        return (!this.acceptedEula && keyCode == KeyEvent.KEYCODE_BACK) || super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Decides whether button_buy stays visible.
     */
    protected abstract boolean showBuyButton();

    /**
     * Decides whether button_rate_buy is shown with the buy text.
     */
    protected abstract boolean showRateButton();

    /**
     * Receives category, action and label for each tracked click; every call in this class passes
     * 0 as the value.
     */
    protected abstract void trackEvent(final String category, final String action, final String label, final int value);

    /**
     * Loads one legal text in the background and puts it into a TextView as HTML. The activity is
     * held weakly so a pending download does not keep a closed activity alive, and every use of it
     * checks for null.
     */
    private static class LicenseLoaderTask extends AsyncTask<Void, Void, String>
    {
        private final WeakReference<Activity> activityRef;

        /**
         * Raw resource id of the bundled fallback text, read with openRawResource.
         */
        private final int fallbackTextId;
        /**
         * Address fetched by doInBackground; a failed download leads to reading fallbackTextId
         * instead.
         */
        private final String url;
        /**
         * Id looked up on the activity in onPostExecute; the view it names must be a TextView.
         */
        private final int targetViewId;

        /**
         * Both calls in onCreate pass the activity itself, a subclass URL, a raw resource id and a
         * text view id, in that order.
         */
        LicenseLoaderTask(final Activity activity, final String url, final int fallbackTextId, final int targetViewId) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.url = url;
            this.fallbackTextId = fallbackTextId;
            this.targetViewId = targetViewId;
        }

        // Downloads the text; when that fails, falls back to the bundled raw resource.
        protected String doInBackground(final Void... params) {
            // Each task creates its own client, so the two loads started in onCreate share no
            // connection pool.
            final OkHttpClient client = new OkHttpClient();
            final Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(this.url);
            final Request request = requestBuilder.build();
            Response response = null;
            String downloaded;
            try {
                // execute blocks this background thread until a response arrives or an IOException
                // is thrown.
                response = client.newCall(request).execute();
                final ResponseBody body = response.body();
                // A non-2xx status or a missing body counts as a failure, the same as an
                // IOException, and leads to the fallback.
                if (response.isSuccessful() && body != null) {
                    downloaded = body.string();
                }
                else {
                    downloaded = null;
                }
            }
            catch (IOException ex) {
                downloaded = null;
            }
            finally {
                // Closing in finally releases the connection whether or not the body was read.
                if (response != null) {
                    response.close();
                }
            }
            if (downloaded != null) {
                return downloaded;
            }
            // A cancelled task, or an activity that has been collected, returns an empty string
            // without reading the resource.
            if (this.isCancelled()) {
                return "";
            }
            final Activity activity = this.activityRef.get();
            if (activity == null) {
                return "";
            }
            final InputStream rawText = activity.getResources().openRawResource(this.fallbackTextId);
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(rawText));
                final StringBuilder sb = new StringBuilder();
                while (true) {
                    final String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Every line gets a trailing newline. For example, a file with the two lines
                    // "a" and "b" gives "a\nb\n".
                    sb.append(line).append('\n');
                }
                return sb.toString();
            }
            catch (IOException ex) {
                // On a read failure the marker text "-error-" is returned, and onPostExecute then
                // shows it in the view.
                return "-error-";
            }
            finally {
                if (reader != null) {
                    try {
                        // Close failures are ignored, because by then the text has been built or
                        // the error marker returned.
                        reader.close();
                    }
                    catch (IOException ex2) {
                    }
                }
            }
        }

        /**
         * Runs on the main thread. It does nothing if the task was cancelled or the activity is
         * gone; otherwise it renders the text as HTML.
         */
        protected void onPostExecute(final String text) {
            if (this.isCancelled()) {
                return;
            }
            final Activity activity = this.activityRef.get();
            if (activity != null) {
                ((TextView)activity.findViewById(this.targetViewId)).setText(Html.fromHtml(text));
            }
        }
    }
}
