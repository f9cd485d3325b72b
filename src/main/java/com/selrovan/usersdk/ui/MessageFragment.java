/*
 * Hosts a two-tab message centre. A RadioGroup with a notification tab and a private-letter tab is
 * kept in step with a ViewPager that shows a MessageNotifyFragment and a NotifyFragment.
 * readArguments runs in onCreate, requires the host to implement OnUnReadCallback, and reads the
 * start page, width and orientation. Unread dots come from two PreferenceStore flags; checking a
 * tab clears its flag, hides its dot, moves the pager and tells the host. Swiping the pager checks
 * the matching tab, which passes through the same check listener.
 */
package com.selrovan.usersdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import com.selrovan.usersdk.account.PreferenceStore;
import com.selrovan.usersdk.adapter.MessagePagerAdapter;
import com.selrovan.usersdk.utils.GlobalUtils;
import com.selrovan.usersdk.utils.ResourceUtils;
import com.yyh.sdk.YYHSDKAPI;

public class MessageFragment extends LoadingFragment implements View.OnClickListener {
    /**
     * Index of the page opened first: 0 for the notification tab, 1 for the letter tab.
     */
    private int fromPage;
    /**
     * Passed on to both child fragments; NotifyFragment uses it to place its delete popup.
     */
    private int activityWidth;
    private int orientation;

    private ViewPager pager;
    private RadioButton notifyTab;
    private RadioButton letterTab;
    private ImageView notifyUnreadDot;
    private ImageView letterUnreadDot;

    /**
     * Null when the activity does not implement OnUnReadCallback or the fragment is detached.
     */
    private OnUnReadCallback getHostCallback() {
        FragmentActivity activity = getActivity();
        if (activity instanceof OnUnReadCallback) {
            return (OnUnReadCallback) activity;
        } else {
            return null;
        }
    }

    public static MessageFragment newInstance(int fromPage, int activityWidth, int orientation) {
        Bundle args = new Bundle();
        args.putInt("fromPage", fromPage);
        args.putInt("activityWidth", activityWidth);
        args.putInt("orientation", orientation);

        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Positions other than 0 and 1 leave the tabs unchanged.
     */
    private void selectTab(int position) {
        switch (position) {
            case 0:
                notifyTab.setChecked(true);
                break;

            case 1:
                letterTab.setChecked(true);
                break;

            default:
                break;
        }
    }

    /**
     * Arguments take priority over saved state; with neither, the fields keep their zero defaults.
     * A missing orientation falls back to YYHSDKAPI.cpInfo.orientation, while fromPage and
     * activityWidth fall back to 0.
     */
    private void readArguments(Bundle args, Bundle savedInstanceState) {
        OnUnReadCallback callback = getHostCallback();
        if (callback == null)
            throw new RuntimeException("Activity must be implements OnUnReadCallback");

        if (args == null) {
            if (savedInstanceState != null) {
                fromPage = savedInstanceState.getInt("fromPage");
                activityWidth = savedInstanceState.getInt("activityWidth");
                orientation = savedInstanceState.getInt("orientation",YYHSDKAPI.cpInfo.orientation);
            }
        } else {
            fromPage = args.getInt("fromPage");
            activityWidth = args.getInt("activityWidth");
            orientation = args.getInt("orientation",YYHSDKAPI.cpInfo.orientation);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getIdResId(getActivity(), "yyh_center_msg_delete")) {
            GlobalUtils.showToast(activity, "删除");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments(), savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtils.getLayoutResId(getActivity(), "yyh_fragment_acenter_msg"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (ViewPager) view.findViewById(ResourceUtils.getIdResId(getActivity(), "yyh_center_msg_pagercontainer"));
        notifyTab = (RadioButton) view.findViewById(ResourceUtils.getIdResId(getActivity(), "yyh_center_msg_notify"));
        letterTab = (RadioButton) view.findViewById(ResourceUtils.getIdResId(getActivity(), "yyh_center_msg_letter"));

        RadioGroup group = (RadioGroup) view.findViewById(ResourceUtils.getIdResId(getActivity(), "yyh_center_msg_rg"));
        ImageView deleteBtn = (ImageView) view.findViewById(ResourceUtils.getIdResId(getActivity(), "yyh_center_msg_delete"));
        letterUnreadDot = (ImageView) view.findViewById(ResourceUtils.getIdResId(getActivity(), "yyh_center_msg_letter_unread"));
        notifyUnreadDot = (ImageView) view.findViewById(ResourceUtils.getIdResId(getActivity(), "yyh_center_msg_notify_unread"));
        deleteBtn.setOnClickListener(this);

        // Each unread dot is made visible only when its stored flag is true.
        if (PreferenceStore.getBoolean(getActivity(), "key_private_letter_unread", false)) {
            letterUnreadDot.setVisibility(View.VISIBLE);
        }
        if (PreferenceStore.getBoolean(getActivity(), "key_cp_notification_unread", false)) {
            notifyUnreadDot.setVisibility(View.VISIBLE);
        }

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Read state is cleared on a tab check, so swiping to a page also clears its flag,
                // because selectTab checks the tab.
                if (notifyTab.getId() == checkedId) {
                    // 通知
                    PreferenceStore.putBoolean(getActivity(),
                            "key_cp_notification_unread", false);
                    notifyUnreadDot.setVisibility(View.GONE);
                    pager.setCurrentItem(0);
                } else if (letterTab.getId() == checkedId) {
                    // 私信
                    PreferenceStore.putBoolean(getActivity(),
                            "key_private_letter_unread", false);
                    letterUnreadDot.setVisibility(View.GONE);
                    pager.setCurrentItem(1);
                }

                // The host is told after every check change, whichever tab it was, so it can
                // refresh its own unread display.
                OnUnReadCallback callback = getHostCallback();
                if (callback != null)
                    callback.onReadStateChanged();
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        // Page order must match selectTab and the check listener: index 0 belongs to the
        // notification tab, index 1 to the letter tab.
        Fragment notify = MessageNotifyFragment.newInstance(activityWidth, orientation);
        Fragment letter = NotifyFragment.newInstance(activityWidth, orientation);
        Fragment[] fragments = new Fragment[]{notify, letter};
        // getChildFragmentManager makes the pages children of this fragment.
        MessagePagerAdapter adatper = new MessagePagerAdapter(getChildFragmentManager(), fragments);

        pager.setAdapter(adatper);
        pager.setCurrentItem(fromPage);
        // Checks the tab that matches the starting page; when this changes the check state it runs
        // the check listener as a tap would.
        selectTab(pager.getCurrentItem());
    }

    /**
     * Implemented by the host activity; readArguments throws when it is not.
     */
    public static interface OnUnReadCallback {
        public void onReadStateChanged();
    }
}
