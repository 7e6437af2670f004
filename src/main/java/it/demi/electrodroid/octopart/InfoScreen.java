/*
 * Shows an info screen as four swipeable tabs, built in setupTabs from four static Fragment
 * classes in a fixed order: about and license state, related apps, change log, and credits. Each
 * fragment inflates its own layout in onCreateView and wires click listeners. Each listener logs
 * an analytics event first and then opens a store page, a web page or the open-source licenses
 * activity. The activity listens for page changes and logs a screen view named after the selected
 * tab. It also finishes on the toolbar home button and drops the info menu entry.
 */
package it.demi.electrodroid.octopart;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import ads.AdUtils;

import lib.common.android.app.util.AppConfig;
import lib.common.android.app.util.AppUtils;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import it.demi.electrodroid.octopart.analytics.AnalyticsUtils;

public class InfoScreen extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Filled in setupTabs and read in onPageSelected to turn a page index into a tab title; it
     * stays null until onCreate has run setupTabs.
     */
    private it.demi.electrodroid.octopart.adapter.TabPagerAdapter pagerAdapter;

    /**
     * Reports the version and license state, and links to rating, contact, the store and several
     * web pages.
     */
    public static class AboutFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup group,
                                 Bundle saved) {
            // attachToRoot is false because the fragment manager adds the returned view to group
            // itself; group still supplies the layout params.
            View root = inflater.inflate(R.layout.infoscreen_info,group,false);

            ((TextView) root.findViewById(R.id.versione)).setText(getString(R.string.versione, AppUtils.getVersionName(getActivity())));

            // Both views are used by every branch below, which sets the status text and colour and
            // either hides the button or turns it into a store link.
            TextView lic_status = root.findViewById(R.id.license_status);
            Button btnRefreshLic = root.findViewById(R.id.btnRefreshLic);

            // The branch is picked by the running package id. The main package shows licensed or
            // unlicensed state from the static MainActivity.licensed flag. The second named
            // package is shown as fully enabled. Any other id is shown as the free build.
            if (getActivity().getPackageName().equals("it.demi.electrodroid.octopart")) {
                if (MainActivity.licensed) {
                    lic_status.setText(R.string.errore_lic_ok);
                    lic_status.setTextColor(getResources().getColor(R.color.theme_accent));
                    // INVISIBLE rather than GONE keeps the button's space in the layout, while the
                    // pro description below is removed entirely.
                    btnRefreshLic.setVisibility(View.INVISIBLE);
                    root.findViewById(R.id.txtProDescr).setVisibility(View.GONE);
                } else {
                    lic_status.setText(R.string.errore_lic_title);
                    lic_status.setTextColor(getResources().getColor(R.color.app_red));
                    btnRefreshLic.setText(R.string.errore_lic_buy);
                    btnRefreshLic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The event is logged before the store is opened, so a click counts
                            // even if opening the page fails.
                            AnalyticsUtils.logEventWithParam(getActivity(),"buy_click","source","InfoScreen");
                            AppUtils.openMarketPage( getActivity(), "it.demi.electrodroid.octopart&referrer=utm_source%3Doctopart_app%26utm_medium%3Dinfoscreen");
                        }
                    });
                }
            } else if (getActivity().getPackageName().equals("it.demi.electrodroid.octopart.underground")){
                lic_status.setText(R.string.amazon_underground);
                lic_status.setTextColor(getResources().getColor(R.color.theme_accent));
                btnRefreshLic.setVisibility(View.INVISIBLE);
                root.findViewById(R.id.txtProDescr).setVisibility(View.GONE);
            } else {
                lic_status.setText(R.string.lic_free);
                lic_status.setTextColor(getResources().getColor(R.color.app_green));
                btnRefreshLic.setText(R.string.get_pro);
                btnRefreshLic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsUtils.logEventWithParam(getActivity(),"buy_click","source","InfoScreen");
                        AppUtils.openMarketPage(getActivity(),"it.demi.electrodroid.octopart&referrer=utm_source%3Doctopart_app%26utm_medium%3Dinfoscreen");
                    }
                });
            }

            root.findViewById(R.id.btnRate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsUtils.logEventWithParam(getActivity(),"rate_click","source","InfoScreen");
                    // Rating opens the store page of whichever package is running, not a fixed id,
                    // so each build leads to its own listing.
                    AppUtils.openMarketPage(getActivity(),getActivity().getPackageName());
                }
            });
            root.findViewById(R.id.btnContact).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsUtils.logEventWithParam(getActivity(),"support_click","source","InfoScreen");
                    AppUtils.openUrl(getActivity(),"https://www.app.example/contact");
                }
            });

            // Computed once and applied as pixel elevation to all four icons below; img is reused
            // for each icon in turn.
            int elevation = AdUtils.dpToPx(getActivity(),2);
            ImageView img = root.findViewById(R.id.img_facebook);
            ViewCompat.setElevation(img, elevation);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsUtils.logEventWithParam(getActivity(),"social_click_facebook","source","InfoScreen");
                    AppUtils.openUrl(getActivity(),"https://www.app.example/facebook");
                }
            });
            img = root.findViewById(R.id.img_twitter);
            ViewCompat.setElevation(img, elevation);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsUtils.logEventWithParam(getActivity(),"social_click_twitter","source","InfoScreen");
                    AppUtils.openUrl(getActivity(),"https://www.app.example/twitter");
                }
            });
            img =root.findViewById(R.id.img_web);
            ViewCompat.setElevation(img, elevation);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsUtils.logEventWithParam(getActivity(),"website_click","source","InfoScreen");
                    AppUtils.openUrl(getActivity(),"https://www.app.example");
                }
            });
            img =root.findViewById(R.id.img_youtube);
            ViewCompat.setElevation(img, elevation);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsUtils.logEventWithParam(getActivity(),"social_click_youtube","source","InfoScreen");
                    AppUtils.openUrl(getActivity(),"https://www.app.example/youtube");
                }
            });

            return root;
        }
    }

    /**
     * Builds one row per related app from the same item layout, in a fixed order, and appends each
     * row to mainlayout.
     */
    public static class OtherAppsFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup group,
                                 Bundle saved) {
            View root = inflater.inflate(R.layout.infoscreen_otherapp, group, false);
            LinearLayout main_layout = root.findViewById(R.id.mainlayout);

            View item;
            Button btn;

            // Inflated with a null parent because the row is attached afterwards by
            // main_layout.addView, not by the inflater.
            item = inflater.inflate(R.layout.infoscreen_otherapp_item, null);
            ((TextView) item.findViewById(R.id.title)).setText(R.string.electrodoc);
            ((TextView) item.findViewById(R.id.description)).setText(R.string.electrodoc_descr);
            ((ImageView) item.findViewById(R.id.icon)).setImageResource(R.drawable.icon_ed);

            btn = item.findViewById(R.id.btn_get);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsUtils.logEventWithParam(getActivity(),"install_other_apps_click","app_name","Electrodoc PRO");
                    AppUtils.openMarketPage(getActivity(),"it.android.demi.elettronica.pro&referrer=utm_source%3Doctopart_app%26utm_medium%3Dinfoscreen");
                }
            });
            // If that package is already on the device, the button is relabelled and disabled; its
            // listener stays attached, but a disabled button delivers no clicks.
            if (AdUtils.hasPackage(getActivity(),"it.android.demi.elettronica.pro")) {
                btn.setText(R.string.installed);
                btn.setEnabled(false);
            }
            main_layout.addView(item);

            item = inflater.inflate(R.layout.infoscreen_otherapp_item, null);
            ((TextView) item.findViewById(R.id.title)).setText(R.string.picdb);
            ((TextView) item.findViewById(R.id.description)).setText(R.string.picdb_descr);
            ((ImageView) item.findViewById(R.id.icon)).setImageResource(R.drawable.ic_picdb);

            btn = item.findViewById(R.id.btn_get);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The analytics event is logged before either store route is chosen, so both
                    // routes are counted alike.
                    AnalyticsUtils.logEventWithParam(getActivity(),"install_other_apps_click","app_name","Picmicro DB");
                    // With flag 32 set, the store page is opened as a web link
                    if (AppConfig.getInstance().hasFlag(32))
                        AppUtils.openUrl(getActivity(),"http://market.android.com/details?id=it.android.demi.elettronica.db.pic&referrer=utm_source%3Doctopart_app%26utm_medium%3Dinfoscreen");
                    else
                        AppUtils.openMarketPage(getActivity(),"it.android.demi.elettronica.db.pic&referrer=utm_source%3Doctopart_app%26utm_medium%3Dinfoscreen");
                }
            });
            if (AdUtils.hasPackage(getActivity(),"it.android.demi.elettronica.db.pic")) {
                btn.setText(R.string.installed);
                btn.setEnabled(false);
            }
            main_layout.addView(item);

            item = inflater.inflate(R.layout.infoscreen_otherapp_item, null);
            ((TextView) item.findViewById(R.id.title)).setText(R.string.avrdb);
            ((TextView) item.findViewById(R.id.description)).setText(R.string.avrdb_descr);
            ((ImageView) item.findViewById(R.id.icon)).setImageResource(R.drawable.ic_avrdb);

            btn = item.findViewById(R.id.btn_get);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsUtils.logEventWithParam(getActivity(),"install_other_apps_click","app_name","Atmicro DB");
                    // Same flag test as the row above; both routes target the same package id with
                    // the same referrer query.
                    if (AppConfig.getInstance().hasFlag(32))
                        AppUtils.openUrl(getActivity(),"http://market.android.com/details?id=it.demi.elettronica.db.avr&referrer=utm_source%3Doctopart_app%26utm_medium%3Dinfoscreen");
                    else
                        AppUtils.openMarketPage(getActivity(),"it.demi.elettronica.db.avr&referrer=utm_source%3Doctopart_app%26utm_medium%3Dinfoscreen");
                }
            });
            if (AdUtils.hasPackage(getActivity(),"it.demi.elettronica.db.avr")) {
                btn.setText(R.string.installed);
                btn.setEnabled(false);
            }
            main_layout.addView(item);

            return root;
        }
    }

    /**
     * Has no code of its own: all of its content comes from the infoscreen_text layout.
     */
    public static class ChangeLogFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup group,
                                 Bundle saved) {
            return inflater.inflate(R.layout.infoscreen_text, group, false);
        }
    }

    public static class CreditsFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup group,
                                 Bundle saved) {
            // LinkMovementMethod makes link spans inside the two credit lists respond to taps;
            // without it they still render but do not open.
            View root = inflater.inflate(R.layout.infoscreen_credit, group, false);
            ((TextView) root.findViewById(R.id.othercredit_list))
                    .setMovementMethod(LinkMovementMethod.getInstance());
            ((TextView) root.findViewById(R.id.opensource_list))
                    .setMovementMethod(LinkMovementMethod.getInstance());
            root.findViewById(R.id.btnCredits).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsUtils.logEventWithParam(getActivity(), "credit_click", "source", "InfoScreen");
                            // Starts the open-source licenses list from the oss-licenses library
                            // as a new activity on top of this one.
                            Intent ossIntent = new Intent(getActivity(), OssLicensesMenuActivity.class);
                            startActivity(ossIntent);
                        }
                    });
            return root;
        }
    }

    /**
     * Tab order here fixes the page index that onPageSelected receives: 0 about, 1 related apps, 2
     * change log, 3 credits.
     */
    protected void setupTabs() {
        pagerAdapter = new it.demi.electrodroid.octopart.adapter.TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addTab(getString(R.string.about), new AboutFragment());
        pagerAdapter.addTab(getString(R.string.relatedapp_title), new OtherAppsFragment());
        pagerAdapter.addTab(getString(R.string.change_log), new ChangeLogFragment());
        pagerAdapter.addTab(getString(R.string.credit), new CreditsFragment());

        // The listener is set on the object returned by the inherited setContentTabs, so page
        // changes reach this activity's three callbacks.
        setContentTabs(pagerAdapter).setOnPageChangeListener(this);
    }

    /**
     * Required by the listener interface; scroll state is not used.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // For example, selecting index 2 logs "InfoScreen - " followed by the change_log string in
        // the current language, so logged names vary with locale.
        AnalyticsUtils.logScreenView(this,getScreenName() + " - " + pagerAdapter.getPageTitle(position));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupTabs sets the pager layout and its toolbar too.
        setupTabs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home item is handled: it logs with the class's simple name as source
        // and closes the activity. Any other item returns false, so it is not consumed here.
        if (item.getItemId() == android.R.id.home) {
            AnalyticsUtils.logEventWithParam(this,
                    "home_click", "source",
                    InfoScreen.class.getSimpleName());
            finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before each showing of the menu; removeItem does nothing if the info item is
        // absent, and returning true keeps the menu displayed.
        menu.removeItem(R.id.menu_info);
        return true;
    }

    /**
     * Prefix for the screen-view names built in onPageSelected; a fixed literal, so renaming the
     * class does not change the logged names.
     */
    String getScreenName() {
        return "InfoScreen";
    }
}
