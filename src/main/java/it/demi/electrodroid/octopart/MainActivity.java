/*
 * Start-up work runs only on a fresh onCreate, in this order: theme, layout and ad view, root
 * fragment, notification and EULA handling, network check, analytics and currency setup, licence
 * binding, update check and migration. The licence check is asynchronous: the store's licensing
 * service answers through licenceListener. licenceListener sets the static licensed flag, then
 * rebuilds the menu and drops the ads on the UI thread. adView and licenceBound carry state from
 * onCreate to the lifecycle callbacks, which pause, refresh and release them.
 */
package it.demi.electrodroid.octopart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import ads.AdUtils;

import app.dialogs.UpdateDialogFragment;

import lib.common.android.app.util.AppUtils;

import licensing.LicenseResultListener;
import licensing.LicensingService;

import it.demi.electrodroid.octopart.analytics.AnalyticsUtils;
import it.demi.electrodroid.octopart.analytics.CurrencyManager;
import it.demi.electrodroid.octopart.analytics.PromoAdView;
import it.demi.electrodroid.octopart.analytics.ThemeUtils;
import it.demi.electrodroid.octopart.dialog.ErrorDialogFragment;
import it.demi.electrodroid.octopart.fragment.CategoryFragment;
import it.demi.electrodroid.octopart.tasks.PartIdV3Migration;
import it.demi.electrodroid.octopart.tasks.UpdateNotifier;

import java.security.SecureRandom;

/**
 * Main screen: the top-level categories, the search action and the main menu. A fresh start also
 * runs the licence check, the update check, the currency rates and the pending database migration.
 */
public class MainActivity extends BaseActivity implements UpdateDialogFragment.UpdateDialogListener {

    /**
     * Set only by a LICENSED answer of the licensing service; the gated features read it.
     */
    public static boolean licensed = false;

    /**
     * Null when the app was licensed at creation or after the licence answer removed the ads;
     * every use checks for null.
     */
    private PromoAdView adView;
    /**
     * True only when bindService succeeded, so onDestroy unbinds only a binding that exists.
     * Without the store, the bind fails and the app stays unlicensed.
     */
    private boolean licenceBound = false;

    private final LicenseResultListener.Stub licenceListener = new LicenseResultListener.Stub() {
        @Override
        public void onResult(int responseCode, String signedData, String signature) {
            // 0x0 is LICENSED; any other answer leaves the flag as it is.
            if (responseCode != 0x0)
                return;
            // Static, so it outlives this activity and is seen by other screens. The shown code
            // never sets it back, and a new process starts from false.
            licensed = true;
            // The answer may arrive on a binder thread, so the menu and the ads are updated on the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidateOptionsMenu();
                    // Licensed: no ads. destroy also drops an ad load still pending.
                    if (adView != null) {
                        adView.removeAds();
                        adView.destroy();
                        adView = null;
                    }
                }
            });
        }
    };

    private final ServiceConnection licenceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                // Sends a fresh random nonce for each check together with this package name.
                LicensingService.Stub.asInterface(binder).checkLicense(
                        new SecureRandom().nextLong(), getPackageName(), licenceListener);
            } catch (RemoteException e) {
                // No answer: the app stays unlicensed.
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Applied before the views are built, so this screen already starts in the chosen mode.
        ThemeUtils.applyTheme(prefs.getString("theme", null));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        // Decided once per creation, so a screen created after the licence answer has no ad view.
        if (!licensed)
            adView = new PromoAdView(this, R.id.ad_container);

        // A recreated screen keeps its fragment and has already run the start-up jobs.
        if (savedInstanceState != null)
            return;

        // Added only on a fresh start; a recreated screen gets its fragment back from the fragment
        // manager.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, CategoryFragment.newInstance(null))
                .commit();

        // The update notification opens this screen with this extra: go to the store page.
        if (getIntent().getStringExtra(".notification") != null)
            AppUtils.openMarketPage(this, getPackageName());

        // The EULA screen comes back on every start until it is accepted.
        if (!prefs.getBoolean("aea", false))
            startActivity(new Intent(this, WelcomeScreen.class));

        // Start-up continues even without a connected network.
        if (!AdUtils.isOnline(this))
            ErrorDialogFragment.showDialog(this, 6);

        AnalyticsUtils.syncReportingPreference(this);
        CurrencyManager.getInstance().init(this);
        checkLicence();

        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // execute starts the task with the running version code.
            new UpdateNotifier(this, versionCode).execute();
        } catch (PackageManager.NameNotFoundException e) {
            // The running package always exists.
        }

        // The flag comes from OptoProvider's upgrade to database version 2. The migration starts
        // on every fresh start while the flag reads true.
        if (prefs.getBoolean("need_to_update_database_to_v3", false))
            new PartIdV3Migration(this, null).execute();
    }

    private void checkLicence() {
        // The explicit package is needed because newer Android versions reject binding a service
        // by action alone.
        Intent intent = new Intent("com.android.vending.licensing.ILicensingService")
                .setPackage("com.android.vending");
        licenceBound = bindService(intent, licenceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads are refreshed on each return to the screen and paused while it is hidden; these
        // calls are skipped once adView is null.
        if (adView != null)
            adView.refresh();
    }

    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate took; unbinding also ends the licence connection if no answer
        // ever came.
        if (adView != null)
            adView.destroy();
        if (licenceBound)
            unbindService(licenceConnection);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // super inflates the search and info items first; the two items added here use orders 1
        // and 2.
        super.onCreateOptionsMenu(menu);

        MenuItem favourites = menu.add(Menu.NONE, R.id.menu_favourites, 1, R.string.menu_favourites_title);
        favourites.setIcon(R.drawable.ic_heart_white_24dp);
        favourites.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Parametric search is offered only with a licence.
        MenuItem paramSearch = menu.add(Menu.NONE, R.id.menu_startparamsearch, 2, R.string.menu_startparamsearch);
        paramSearch.setIcon(R.drawable.ic_filter_white_24dp);
        paramSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Hidden until licensed; the invalidateOptionsMenu after a LICENSED answer rebuilds the
        // menu with it visible.
        paramSearch.setVisible(licensed);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_favourites:
                startActivity(new Intent(this, FavouriteActivity.class));
                return true;
            case R.id.menu_startparamsearch:
                startActivity(new Intent(this, FilterActivity.class));
                return true;
        }
        // Info and home are handled by BaseActivity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUpdateConfirmed(DialogFragment dialog) {
        AppUtils.openMarketPage(this, getPackageName());
    }

    @Override
    public void onUpdateCancelled(DialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    String getScreenName() {
        return "MainActivity";
    }
}
