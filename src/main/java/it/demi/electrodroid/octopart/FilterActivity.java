/*
 * Hosts FilterFragment as a single-fragment screen built from the intent's extras. MainActivity
 * opens it with no extras, so those arguments are null.
 */
package it.demi.electrodroid.octopart;

import android.os.Bundle;

import it.demi.electrodroid.octopart.fragment.FilterFragment;

/**
 * Parametric search; the intent's extras (query, filter, cat_id, cat_title) are the fragment's arguments.
 */
public class FilterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(FilterFragment.newInstance(getIntent().getExtras()), savedInstanceState);
    }

    @Override
    String getScreenName() {
        return "FilterActivity";
    }
}
