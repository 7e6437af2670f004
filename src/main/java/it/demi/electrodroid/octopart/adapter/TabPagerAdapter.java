/*
 * Keeps an ordered list of title and fragment pairs for a view pager. Tabs are appended through
 * addTab, and the pager reads the count, the fragment and the title of each position from that
 * list. getItem returns the caller's own fragment instance, not a new one.
 */
package it.demi.electrodroid.octopart.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class TabPagerAdapter extends FragmentPagerAdapter {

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

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Upper-casing with the English locale keeps titles the same on every device locale, for
        // example on devices using Turkish rules for the letter i.
        return tabs.get(position).getTitle().toUpperCase(Locale.ENGLISH);
    }

    @Override
    public Fragment getItem(int position) {
        return tabs.get(position).getFragment();
    }

    public void addTab(String title, Fragment fragment) {
        final TabEntry entry = new TabEntry(title, fragment);
        tabs.add(entry);
        // The pager is told the count has changed, so it picks up the new tab.
        notifyDataSetChanged();
    }

}
