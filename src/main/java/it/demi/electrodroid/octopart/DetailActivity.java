/*
 * Builds a two-tab screen from one intent. The detail and distributor fragments each receive the
 * same extras and are added in order with their titles, and setContentTabs binds them to the pager
 * and tab strip.
 */
package it.demi.electrodroid.octopart;

import android.os.Bundle;

import it.demi.electrodroid.octopart.adapter.TabPagerAdapter;
import it.demi.electrodroid.octopart.fragment.DetailFragment;
import it.demi.electrodroid.octopart.fragment.DistributorFragment;

/**
 * Part detail in two swipeable tabs, the part and its offers. Both fragments get the intent's
 * extras, so each reads the part uid (package name plus ".uid_detail") and loads its own data.
 */
public class DetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a recreation the pager adapter finds the fragments it added before by their tags,
        // so the new instances below are used only on a fresh start.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addTab(getString(R.string.tab_detail), DetailFragment.newInstance(getIntent().getExtras()));
        pagerAdapter.addTab(getString(R.string.tab_distributors), DistributorFragment.newInstance(getIntent().getExtras()));
        // Insertion order is page order: detail at position 0, distributors at 1.
        setContentTabs(pagerAdapter);
    }

    @Override
    String getScreenName() {
        return "DetailActivity";
    }
}
