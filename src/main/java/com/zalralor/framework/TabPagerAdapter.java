package com.zalralor.framework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of titled fragments, in the order they are added. Tabs show their titles in capitals, so a
 * title is kept in capitals and found whatever its case.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept index-aligned with titles: each addFragment adds one entry to both lists, so a page's
     * fragment and title share a position.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        // Capitals in the default locale, so getPositionByTitle matches any case. A null title
        // throws here.
        titles.add(title.toUpperCase());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /** The page under the title, or -1. */
    public int getPositionByTitle(String title) {
        // Only the first match is found, so two titles that differ only in case reach the same
        // page.
        return titles.indexOf(title.toUpperCase());
    }

    /** The fragment under the title, or null. */
    public Fragment getFragmentByTitle(String title) {
        int position = getPositionByTitle(title);
        return position == -1 ? null : fragments.get(position);
    }
}
