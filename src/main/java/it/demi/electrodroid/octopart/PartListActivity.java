package it.demi.electrodroid.octopart;

import android.os.Bundle;

import it.demi.electrodroid.octopart.fragment.PartListFragment;

/**
 * Part list for a query, a category or a filter; the intent's extras are the fragment's arguments.
 */
public class PartListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(PartListFragment.newInstance(getIntent().getExtras()), savedInstanceState);
    }

    @Override
    String getScreenName() {
        return "PartListActivity";
    }
}
