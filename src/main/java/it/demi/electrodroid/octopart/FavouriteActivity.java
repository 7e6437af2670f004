/*
 * Shows the favourites in one fragment, creating FavouriteFragment directly and giving it the
 * intent's extras as arguments; the extras are null when the intent carries none.
 */
package it.demi.electrodroid.octopart;

import android.os.Bundle;

import it.demi.electrodroid.octopart.fragment.FavouriteFragment;

/**
 * The stored favourites; the intent's extras are the fragment's arguments.
 */
public class FavouriteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FavouriteFragment fragment = new FavouriteFragment();
        fragment.setArguments(getIntent().getExtras());
        setContentFragment(fragment, savedInstanceState);
    }

    @Override
    String getScreenName() {
        return "FavouriteActivity";
    }
}
