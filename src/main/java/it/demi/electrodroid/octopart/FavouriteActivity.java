package it.demi.electrodroid.octopart;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import it.demi.electrodroid.octopart.fragment.FavouriteFragment;

/**
 * The stored favourites; the intent's extras are the fragment's arguments.
 */
public class FavouriteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A recreated screen gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            FavouriteFragment fragment = new FavouriteFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    String getScreenName() {
        return "FavouriteActivity";
    }
}
