package it.demi.electrodroid.octopart;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import it.demi.electrodroid.octopart.fragment.CategoryFragment;

/**
 * One category level; the intent's extras (cat_list, cat_title) are the fragment's arguments.
 */
public class CategoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A recreated screen gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, CategoryFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }

    @Override
    String getScreenName() {
        return "CategoryActivity";
    }
}
