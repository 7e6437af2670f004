package it.demi.electrodroid.octopart.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.h;
import androidx.fragment.app.k;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Tabs are kept in the order they were added, and none can be removed.
 */
public class TabPagerAdapter extends k {

    private static final class TabEntry {
        private final String title;
        private final Fragment fragment;

        TabEntry(String title, Fragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public String getTitle() {
            return title;
        }
    }

    private final ArrayList<TabEntry> tabs = new ArrayList<TabEntry>();

    public TabPagerAdapter(h fm) {
        super(fm);
    }

    @Override
    public int c() {
        return tabs.size();
    }

    @Override
    public CharSequence e(int position) {
        // Locale.ENGLISH keeps the upper-casing independent of the device language; a Turkish
        // locale, for example, would map "i" to a dotted capital.
        return tabs.get(position).getTitle().toUpperCase(Locale.ENGLISH);
    }

    @Override
    public Fragment o(int position) {
        return tabs.get(position).getFragment();
    }

    public void addTab(String title, Fragment fragment) {
        final TabEntry entry = new TabEntry(title, fragment);
        tabs.add(entry);
        i();
    }

}
