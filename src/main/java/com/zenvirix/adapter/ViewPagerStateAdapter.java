/*
 * A pager adapter that serves Fragments from a caller-supplied list by position;
 * FragmentStatePagerAdapter destroys pages away from the current one and keeps their saved state.
 */
package com.zenvirix.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 以给定 Fragment 列表为页面的 ViewPager adapter
 */
public class ViewPagerStateAdapter extends FragmentStatePagerAdapter {
    /**
     * Held by reference, not copied; after changing the list, call notifyDataSetChanged.
     */
    private final List<Fragment> mFragments;

    public ViewPagerStateAdapter(FragmentManager fm, List<Fragment> fragments) {
        // 页面通过 setUserVisibleHint 得知自己是否可见
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return mFragments == null ? 0 : mFragments.size();
    }
}
