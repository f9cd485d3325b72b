/*
 * Shows a full-screen account center with three pages (account, gifts and messages) in a
 * ViewPager, under a header with avatar, names, bean balance and an unread marker. onCreate first
 * checks the login state and the stored login id and key, reading the start page, the message
 * source page and the orientation from the intent; views and pages are built only after that check
 * passes. Tab clicks and pager swipes both drive selectTab, and a cursor image under the tabs is
 * shifted by a matrix derived from pageWidth. Fragment callbacks refresh the header, log out or
 * update the unread marker.
 */
package com.selrovan.usersdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.account.BitmapCache;
import com.selrovan.usersdk.account.PreferenceStore;
import com.selrovan.usersdk.adapter.CenterPagerAdapter;
import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.model.ApiResult;
import com.selrovan.usersdk.request.BalanceRequest;
import com.selrovan.usersdk.request.ResponseCallback;
import com.selrovan.usersdk.utils.AccountJsonParser;
import com.selrovan.usersdk.utils.DisplayUtils;
import com.selrovan.usersdk.utils.GlobalUtils;
import com.selrovan.usersdk.utils.Logger;
import com.selrovan.usersdk.utils.PayHelper;
import com.selrovan.usersdk.utils.ResourceUtils;
import com.selrovan.usersdk.widget.WidgetCircleImageView;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.iapppay.interfaces.authentactor.AccountBean;
import com.iapppay.interfaces.callback.IPayRechargeCallback;
import com.yyh.sdk.YYHSDKAPI;

import java.util.Locale;

public class YYHAccountCenterActivity extends LoadingActivity implements View.OnClickListener,
        AccountCenterFragment.AccountCenterCallback, MessageFragment.OnUnReadCallback {

    private ViewPager pager;
    private WidgetCircleImageView avatar;
    private ImageView unreadIcon;
    private TextView nicknameText;
    private TextView accountText;
    private TextView balanceText;
    private ImageView cursor;
    /**
     * Set while a recharge is open so that repeated taps start only one; cleared in the recharge
     * result callback.
     */
    private boolean rechargeInProgress;
    private int startPage;
    private int msgFromPage;
    private TextView[] tabs;

    /**
     * Left inset in pixels that centers the cursor under a tab; computed in initViews.
     */
    private float cursorOffset;
    /**
     * Width from applyDialogLayout; each tab spans a third of it.
     */
    private int pageWidth;
    private int orientation;
    private RequestQueue queue;

    private void scrollCursor(int position, int offset) {
        Matrix matrix = new Matrix();
        // The cursor moves one tab width while the pager moves one page, so it adds a third of the
        // drag; for example, pageWidth 900, cursorOffset 100, position 1 and offset 300 give 100 +
        // 300 + 100 = 500.
        matrix.postTranslate(cursorOffset + (pageWidth / 3) * position + (offset / 3), 0);
        cursor.setImageMatrix(matrix);
    }

    private void showAccount(Account account) {
        // The request queue is made once per screen and stopped when it is destroyed; each call
        // creates a new image cache.
        if (queue == null) {
            queue = Volley.newRequestQueue(getBaseContext());
        }
        ImageLoader.ImageCache imageCache = new BitmapCache();
        ImageLoader imageLoader = new ImageLoader(queue, imageCache);

        // Shows the nickname, falling back to openName when the nickname is null or empty.
        String name = TextUtils.isEmpty(account.nickName) ? account.openName : account.nickName;
        nicknameText.setText(name);
        accountText.setText(account.userName);

        // Only URLs starting with "http", which includes https, are loaded; otherwise the avatar
        // view keeps its current image.
        if (account.avatarUrl.startsWith("http")) {
            avatar.setImageUrl(account.avatarUrl, imageLoader);
        }
    }

    private void loadBalance(String userName) {
        BalanceRequest balanceRequest = new BalanceRequest(this, userName, new ResponseCallback() {
            @Override
            public void onError(Exception e) {
                Logger.error("YYHAccountCenterActivity", "Error -> " + e.getMessage());
            }

            @Override
            public void onSuccess(String response) {
                ApiResult result = AccountJsonParser.parseBalance(response);
                // Only code 1 updates the label; other codes and errors leave the previous balance
                // text.
                if (result.code == 1) {
                    // beans is scaled by 10, formatted to two decimals, then parsed back, so
                    // trailing zeros drop out: beans 1.234 shows 12.34, while beans 0.5 formats as
                    // "5.00" and shows 5.0.
                    double d = result.beans * 10;

                    String sum = String.format(Locale.US, "%.2f", d);
                    balanceText.setText("余额：" + Double.parseDouble(sum) + "豆");
                }
            }
        });

        balanceRequest.execute();
    }

    private boolean checkLoginState() {
        boolean ret = false;
        // Intent extras are read only when a login is reported; on failure the fields keep their
        // defaults, but onCreate finishes the activity anyway.
        if (AccountManager.isLoggedIn()) {
            int loginId = GlobalUtils.getLoginId();
            String loginKey = GlobalUtils.getLoginKey();
            startPage = getIntent().getIntExtra("startPage", 0);
            msgFromPage = getIntent().getIntExtra("msgFromPage", 0);
            // Orientation defaults to portrait when the extra is absent.
            orientation = getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Passing also needs a non-zero login id and a non-empty login key.
            ret = loginId != 0 && !TextUtils.isEmpty(loginKey);
        }
        return ret;
    }

    private void initViews() {
        //设置全屏模式
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Orientation is applied before the layout is inflated, and the same field then picks
        // which factors applyDialogLayout receives.
        GlobalUtils.setScreenOrientation(this, orientation);
        setContentView(ResourceUtils.getLayoutResId(getBaseContext(), "yyh_activity_accountcenter"));

        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Landscape and portrait pass different second factors; only the resulting width is
            // kept, as the base for tab and cursor positions.
            pageWidth = DisplayUtils.applyDialogLayout(this, 0.9, 0.7).width;
        } else {
            pageWidth = DisplayUtils.applyDialogLayout(this, 0.9, 0.9).width;
        }
        pager = (ViewPager) findViewById(ResourceUtils.getIdResId(getBaseContext(), "yyh_center_pagercontainer"));
        ImageView closeBtn = (ImageView) findViewById(ResourceUtils.getIdResId(getBaseContext(), "iv_close"));
        avatar = (WidgetCircleImageView) findViewById(ResourceUtils.getIdResId(getBaseContext(), "niv_icon"));
        Button recharge = (Button) findViewById(ResourceUtils.getIdResId(getBaseContext(), "yyh_btn_chongzhi"));

        nicknameText = (TextView) findViewById(ResourceUtils.getIdResId(getBaseContext(), "yyh_tv_nickname"));
        accountText = (TextView) findViewById(ResourceUtils.getIdResId(getBaseContext(), "yyh_tv_account"));
        balanceText = (TextView) findViewById(ResourceUtils.getIdResId(getBaseContext(), "yyh_tv_sum"));
        unreadIcon = (ImageView) findViewById(ResourceUtils.getIdResId(getBaseContext(), "yyh_center_msg_unread"));
        // Tab order (0 account, 1 gift, 2 message) must match the fragment order in initPages,
        // because a tab index doubles as the pager page index.
        tabs = new TextView[3];
        tabs[0] = (TextView) findViewById(ResourceUtils.getIdResId(getBaseContext(), "yyh_center_tv_account"));
        tabs[1] = (TextView) findViewById(ResourceUtils.getIdResId(getBaseContext(), "yyh_center_tv_gift"));
        tabs[2] = (TextView) findViewById(ResourceUtils.getIdResId(getBaseContext(), "yyh_center_tv_msg"));

        cursor = (ImageView) findViewById(ResourceUtils.getIdResId(getBaseContext(), "yyh_center_cursor"));
        for (TextView tab : tabs) {
            tab.setTextColor(ResourceUtils.getColorValue(getBaseContext(), "yyh_center_unselected"));
        }

        for (int i = 0; i < tabs.length; i++) {
            final int tabIndex = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selects with scroll true to snap the cursor at once, then moves the pager,
                    // whose onPageSelected selects again without moving the cursor.
                    selectTab(tabIndex, true);
                    pager.setCurrentItem(tabIndex);
                }
            });
        }
        closeBtn.setOnClickListener(this);
        recharge.setOnClickListener(this);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The cursor follows the drag continuously, which is why selectTab from
                // onPageSelected does not move it.
                scrollCursor(position, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // cursor
        Drawable drawable = getResources().getDrawable(ResourceUtils.getDrawableResId(getBaseContext(), "yyh_cursor"));
        float cursorWidth = drawable.getIntrinsicWidth();
        // Centers the cursor inside one third of pageWidth; for example, pageWidth 900 and a 60 px
        // cursor give (300 - 60) / 2 = 120.
        cursorOffset = (pageWidth / 3 - cursorWidth) / 2.0f;

        // The marker is set once the views exist; later changes arrive through onReadStateChanged.
        updateUnreadIcon();
    }

    private void updateUnreadIcon() {
        // Either stored flag shows the marker; both default to false when absent.
        boolean letterUnread = PreferenceStore.getBoolean(getBaseContext(), "key_private_letter_unread", false);
        boolean notificationUnread = PreferenceStore.getBoolean(getBaseContext(), "key_cp_notification_unread", false);
        if (letterUnread || notificationUnread) {
            unreadIcon.setVisibility(View.VISIBLE);
        } else {
            unreadIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Needs initViews first, since the message page receives pageWidth along with msgFromPage and
     * orientation, and fragments are created in tab order.
     */
    private void initPages() {
        Fragment[] fragments = new Fragment[3];
        fragments[0] = AccountCenterFragment.newInstance(orientation);
        fragments[1] = new GiftFragment();
        fragments[2] = MessageFragment.newInstance(msgFromPage, pageWidth, orientation);

        CenterPagerAdapter adapter = new CenterPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
        pager.setCurrentItem(startPage);
        // startPage from the intent drives both the pager and the tabs; scroll true places the
        // cursor directly on the start tab.
        selectTab(startPage, true);

        // The header and balance load for the account current at creation; onAccountSwitched
        // repeats the same two steps.
        Account account = AccountManager.getAccount();
        showAccount(account);
        loadBalance(account.userName);
    }

    @Override
    public void onAccountSwitched() {
        Account account = AccountManager.getAccount();
        showAccount(account);
        loadBalance(account.userName);
    }

    /**
     * Colors the chosen tab as selected and every other tab as unselected; with scroll true it
     * also snaps the cursor to that tab's third plus cursorOffset, ignoring any drag offset.
     */
    protected void selectTab(int position, boolean scroll) {
        for (int i = 0; i < tabs.length; i++) {
            if (i == position) {
                tabs[i].setTextColor(ResourceUtils.getColorValue(getBaseContext(), "yyh_center_selected"));
                tabs[i].invalidate();
            } else {
                tabs[i].setTextColor(ResourceUtils.getColorValue(getBaseContext(), "yyh_center_unselected"));
                tabs[i].invalidate();
            }
        }
        if (scroll) {
            Matrix matrix = new Matrix();
            matrix.postTranslate(((pageWidth / 3) * position) + cursorOffset, 0);
            cursor.setImageMatrix(matrix);
        }
    }

    public void startRecharge(final Activity activity) {
        // Taps are ignored while a recharge is already running.
        if (!rechargeInProgress) {
            String userName = AccountManager.getAccount().userName;
            // userId is an int turned into text, so it is never empty (even 0 gives "0"); only an
            // empty userName leads to the login prompt.
            String userId = AccountManager.getAccount().userId + "";

            AccountBean account = new AccountBean();
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userId)) {
                account.setLoginName(userName);
                account.setUserID(userId);

                // Set before handing off and cleared in the callback whatever the result code, so
                // any outcome allows a new recharge.
                rechargeInProgress = true;
                PayHelper.recharge(activity, account, new IPayRechargeCallback() {
                    @Override
                    public void onRechargeResult(int resultCode, String resultmsg, String reserved) {
                        rechargeInProgress = false;
                    }
                });
            } else {
                GlobalUtils.showToast(activity, "请先登录");
            }
        }
    }

    @Override
    public void onLogout() {
        // Logs out through the SDK, tells the user, then closes the center.
        YYHSDKAPI.logout();
        GlobalUtils.showToast(getBaseContext(), "帐号退出");
        finish();
    }

    @Override
    public void onReadStateChanged() {
        updateUnreadIcon();
        // After the marker is refreshed, a broadcast with this action tells other receivers that
        // the read state changed.
        sendBroadcast(new Intent("com.selrovan.usersdk.ACTION_READED"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failed check closes the screen before any view is built, so none of the view fields
        // are set.
        if (!checkLoginState()) {
            finish();
        } else {
            initViews();
            initPages();
        }
    }

    @Override
    protected void onDestroy() {
        // queue is created lazily in showAccount, so it stays null if no account was shown.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by resolving the same id names used in initViews again; only recharge
        // and close are routed here.
        if (v.getId() == ResourceUtils.getIdResId(getBaseContext(), "yyh_btn_chongzhi")) {
            startRecharge(this);
        } else if (v.getId() == ResourceUtils.getIdResId(getBaseContext(), "iv_close")) {
            finish();
        }
    }
}
