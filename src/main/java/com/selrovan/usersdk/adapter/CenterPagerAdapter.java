/*
 * Pager adapter that serves a fixed array of fragments, using the position directly as the array
 * index; a null array gives zero pages.
 */
package com.selrovan.usersdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 用户中心的页面：账号、礼包、消息，按数组顺序排列
 */
public class CenterPagerAdapter extends FragmentPagerAdapter {
    private Fragment[] fragments;

    public CenterPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.length;
    }
}
