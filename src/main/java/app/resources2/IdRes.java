/*
 * Mirrors R.id values as plain int constants under this package, each named exactly like its R.id
 * field. A lookup through findViewById with an IdRes constant therefore finds the same view as the
 * R.id field it copies. A new view id needed through this class requires a matching field here,
 * and a field whose R.id entry is gone stops the build.
 */
package app.resources2;

import it.demi.electrodroid.octopart.R;

/**
 * View ids used by WelcomeActivity's layout and by AdBanner, taken from the app's R.id.
 */
public final class IdRes {
    public static final int ID_AD = R.id.ID_AD;
    public static final int ID_AD_ALT = R.id.ID_AD_ALT;
    public static final int buttonPanel_first_run = R.id.buttonPanel_first_run;
    public static final int buttonPanel_update = R.id.buttonPanel_update;
    public static final int button_accept = R.id.button_accept;
    public static final int button_accept_no_ads = R.id.button_accept_no_ads;
    public static final int button_buy = R.id.button_buy;
    public static final int button_new = R.id.button_new;
    public static final int button_ok = R.id.button_ok;
    public static final int button_rate_buy = R.id.button_rate_buy;
    public static final int eulaPanel = R.id.eulaPanel;
    public static final int eula_expande = R.id.eula_expande;
    public static final int eula_text = R.id.eula_text;
    public static final int eula_title = R.id.eula_title;
    public static final int icon = R.id.icon;
    public static final int message = R.id.message;
    public static final int privacyPanel = R.id.privacyPanel;
    public static final int privacy_expand = R.id.privacy_expand;
    public static final int privacy_text = R.id.privacy_text;
    public static final int privacy_title = R.id.privacy_title;
    public static final int scrollView = R.id.scrollView;
    public static final int title = R.id.title;
    public static final int versione = R.id.versione;
}
