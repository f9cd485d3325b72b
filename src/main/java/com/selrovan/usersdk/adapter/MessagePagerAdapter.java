/*
 * Same fragment pager, used for the message page's sub-pages.
 */
package com.selrovan.usersdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 消息页的两个子页面：通知、私信，按数组顺序排列
 */
public class MessagePagerAdapter extends CenterPagerAdapter {

    public MessagePagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm, fragments);
    }
}
