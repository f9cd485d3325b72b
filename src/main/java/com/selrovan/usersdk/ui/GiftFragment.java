/*
 * Lists the game's gift packs for the current account and lets the user claim gifts or copy gift
 * codes. onCreate takes the account ticket, and onViewCreated binds the list and empty views and
 * calls loadGifts. loadGifts fills a GiftAdapter from the server reply. The adapter calls back
 * into copyGiftCode and claimGift. A claim sets the gift's available flag while its request runs,
 * and on success merges the returned code and counts into the gift.
 */
package com.selrovan.usersdk.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovan.usersdk.adapter.GiftAdapter;
import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.model.CouponListResponse;
import com.selrovan.usersdk.model.GiftPack;
import com.selrovan.usersdk.model.NotificationRecord;
import com.selrovan.usersdk.request.ActivityCodeRequest;
import com.selrovan.usersdk.request.ActivityListRequest;
import com.selrovan.usersdk.request.ResponseCallback;
import com.selrovan.usersdk.utils.AccountJsonParser;
import com.selrovan.usersdk.utils.GlobalUtils;
import com.selrovan.usersdk.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * 游戏礼包列表
 */
public class GiftFragment extends LoadingFragment implements GiftAdapter.OnGiftActionListener {
    private ListView listView;
    private TextView emptyView;

    /**
     * Account ticket read in onCreate and sent with both the list request and the claim request.
     */
    private String ticket;
    /**
     * Created only when the list reply holds at least one gift; it stays null otherwise.
     */
    private GiftAdapter adapter;
    private int clickedPosition;

    /**
     * Requests the gift list for this app's package name with the arguments 0 and 20. The error
     * path and an empty or unparseable reply both show the empty text.
     */
    private void loadGifts() {
        new ActivityListRequest(activity, ticket, activity.getPackageName(), 0, 20, new ResponseCallback() {


            @Override
            public void onError(Exception exception) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("暂无活动哦~");
            }

            @Override
            public void onSuccess(String response) {
                CouponListResponse couponPack = AccountJsonParser.parseCouponList(response);
                // For a demo app, a parsed reply with no gift list or a zero total gets 29
                // generated sample gifts, so the list has content.
                if (couponPack != null && (couponPack.gifts == null || couponPack.total == 0)) {
                    if (GlobalUtils.isDemoApp(getActivity())) {
                        couponPack.gifts = new ArrayList<GiftPack>();
                        for (int i = 0; i < 29; i++) couponPack.gifts.add(GiftPack.create(i));
                    }
                }
                if (couponPack == null || couponPack.gifts == null || couponPack.gifts.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("暂无活动哦~");
                } else {
                    adapter = new GiftAdapter(couponPack.gifts, GiftFragment.this);
                    listView.setAdapter(adapter);
                    emptyView.setVisibility(View.GONE);
                }
            }
        }).execute();
    }

    @Override
    public void copyGiftCode(int position, GiftPack gift) {
        // android.content.ClipboardManager with ClipData exists from API level 11; older devices
        // fall back to the deprecated text clipboard.
        if (Build.VERSION.SDK_INT >= 11) {
            ClipboardManager clipboard = (ClipboardManager) getActivity()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null)
                clipboard.setPrimaryClip(ClipData.newPlainText(null, gift.code));
        } else {
            @SuppressWarnings("deprecation")
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null)
                clipboard.setText(gift.code);
        }
        GlobalUtils.showToast(getActivity(), "已复制礼包码" + gift.code + "至粘贴板");
    }

    @Override
    public void claimGift(final int position, GiftPack gift) {
        // Returns without a request unless amount is 0, type is 0 and sequence is positive, and no
        // claim is already running. Setting available to true marks a claim in progress, which
        // blocks a second tap until either callback clears it.
        if (gift.amount > 0 || gift.type != 0 || gift.sequence <= 0
                || gift.available) {
            return;
        }

        gift.available = true;
        adapter.notifyDataSetChanged();
        // Both callbacks look the gift up by the position of this claim, so each answer reaches
        // its own gift even when another claim was made in between.
        this.clickedPosition = position;
        new ActivityCodeRequest(activity, ticket, activity.getPackageName(),
                gift.id, new ResponseCallback() {

            @Override
            public void onError(Exception exception) {
                // An error only clears the in-progress flag, so the gift can be claimed again.
                GiftPack gift = (GiftPack) adapter.getItem(position);
                if (gift != null) {
                    gift.available = false;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSuccess(String response) {
                GiftPack gift = (GiftPack) adapter.getItem(position);
                if (gift != null) {
                    gift.available = false;
                    adapter.notifyDataSetChanged();

                    // A state 0 reply with kind -1 carries a text in iconUrl, which is shown.
                    // Otherwise the record is applied only when its startTime equals the gift id:
                    // description becomes the code, endTime, createdAt, updatedAt and imageUrl
                    // fill the gift's other fields, and sequence drops by one. A non-zero state
                    // shows iconUrl as a toast.
                    NotificationRecord record = AccountJsonParser
                            .parseCouponGrant(response);
                    if (record != null) {
                        if (record.state == 0) {
                            if (record.kind == -1) {
                                adapter.notifyDataSetChanged();
                                GlobalUtils.showToast(activity,
                                        record.iconUrl);
                            } else if (gift.id == record.startTime) {
                                gift.sequence--;
                                gift.code = record.description;
                                gift.updatedTime = record.endTime;
                                gift.amount = record.createdAt;
                                gift.count = record.updatedAt;
                                gift.url = record.imageUrl;
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            GlobalUtils.showToast(activity, record.iconUrl);
                        }
                    }
                }
            }
        }).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the ticket from the stored account before the views and requests are created.
        ticket = AccountManager.getAccount().ticket;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtils.getLayoutResId(getActivity(), "yyh_fragment_acenter_gift"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(ResourceUtils.getIdResId(getActivity(), "yyh_lv_center_gift"));
        emptyView = (TextView) view.findViewById(ResourceUtils.getIdResId(getActivity(), "yyh_empty"));
        // Loading starts only once the list and empty views exist, because both callbacks write to
        // them.
        loadGifts();
    }
}
