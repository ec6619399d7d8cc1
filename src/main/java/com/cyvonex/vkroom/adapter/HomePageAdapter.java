/*
 * Supplies the home screen's pager with fragments from a fixed list. Each page index reads the
 * list entry at that index, and the page count is the list's size.
 */
package com.cyvonex.vkroom.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The home screen's pages, in list order.
 */
public class HomePageAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public HomePageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The position is used directly as a list index, so the pager must never ask beyond
        // getCount().
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
