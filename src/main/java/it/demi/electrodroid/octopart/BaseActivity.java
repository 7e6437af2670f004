/*
 * Gives every screen the same menu handling and per-resume screen logging. Each screen builds its
 * content through one of two setups that share setContentWithToolbar. Subclasses call
 * setContentFragment or setContentTabs from onCreate after super.onCreate, and they supply
 * getScreenName. The search box hands its query to PartListActivity.
 */
package it.demi.electrodroid.octopart;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.welcome.BaseLanguageActivity;

import it.android.demi.elettronica.widget.SlidingTabLayout;
import it.demi.electrodroid.octopart.adapter.TabPagerAdapter;
import it.demi.electrodroid.octopart.analytics.AnalyticsUtils;

/**
 * Base of the app's screens: the language comes from BaseLanguageActivity, the menu holds the
 * search action and the info entry, and each resume is logged as a view of getScreenName().
 */
public abstract class BaseActivity extends BaseLanguageActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen counts as a new view.
        AnalyticsUtils.logScreenView(this, getScreenName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        // R.menu.main must give menu_search an appcompat SearchView as its action view, or this
        // cast fails.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query goes under the package name plus ".query", the key the part list
                // reads.
                Intent intent = new Intent(BaseActivity.this, PartListActivity.class);
                intent.putExtra(getPackageName() + ".query", query);
                startActivity(intent);
                // Collapsing closes the search box, so coming back from the list shows the normal
                // toolbar.
                searchItem.collapseActionView();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone searches nothing; only submit starts the list.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_info:
                startActivity(new Intent(this, InfoScreen.class));
                return true;
            case android.R.id.home:
                // Up finishes this screen, returning to whichever screen started it rather than to
                // a fixed parent.
                finish();
                return true;
        }
        // Unhandled items go on to the fragments' menus.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Screens of one fragment: the layout with its toolbar as action bar, home as up, and the
     * fragment. A recreated screen gets its fragment back from the fragment manager.
     */
    protected void setContentFragment(Fragment fragment, Bundle savedInstanceState) {
        setContentWithToolbar(R.layout.activity_fragment);

        // Adding again after a recreation would stack a second copy over the restored fragment, so
        // the passed one is not used then.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }

    /**
     * Screens of swipeable tabs: the pager layout with its toolbar as action bar and home as up,
     * the adapter's pages, and the tab strip bound to them, which is returned.
     */
    protected SlidingTabLayout setContentTabs(TabPagerAdapter pagerAdapter) {
        setContentWithToolbar(R.layout.pager);

        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        SlidingTabLayout slidingTabs = findViewById(R.id.sliding_tabs);
        slidingTabs.setTabViewLayout(R.layout.tab_indicator, android.R.id.text1);
        slidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.tab_selected_strip));
        // The pager must have its adapter before it is bound to the tab strip.
        slidingTabs.setViewPager(viewPager);
        return slidingTabs;
    }

    private void setContentWithToolbar(int layout) {
        setContentView(layout);
        // Each layout passed here must contain toolbar_actionbar, which makes getSupportActionBar
        // below non-null.
        setSupportActionBar(findViewById(R.id.toolbar_actionbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Name logged for this screen on every resume.
     */
    abstract String getScreenName();
}
