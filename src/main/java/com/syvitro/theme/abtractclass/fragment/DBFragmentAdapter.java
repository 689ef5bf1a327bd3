/*
 * Feeds a ViewPager from a list of fragments, one page per entry: FragmentStatePagerAdapter asks
 * getCount for the number of pages and getItem for each page's fragment.
 */
package com.syvitro.theme.abtractclass.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager adapter over a list of fragments, one page each.
 */
public class DBFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds the caller's list itself, not a copy.
     */
    private ArrayList<Fragment> mListFragments;

    public DBFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        mListFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mListFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of throwing.
        return mListFragments == null ? 0 : mListFragments.size();
    }
}
