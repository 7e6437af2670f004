/*
 * Opens one category level as a single-fragment screen, passing the intent's extras unchanged to
 * CategoryFragment and logging its views as CategoryActivity.
 */
package it.demi.electrodroid.octopart;

import android.os.Bundle;

import it.demi.electrodroid.octopart.fragment.CategoryFragment;

/**
 * One category level; the intent's extras (cat_list, cat_title) are the fragment's arguments.
 */
public class CategoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(CategoryFragment.newInstance(getIntent().getExtras()), savedInstanceState);
    }

    @Override
    String getScreenName() {
        return "CategoryActivity";
    }
}
