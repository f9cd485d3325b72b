/*
 * List adapter for gift packs. Each row shows title, content, end date and remaining count,
 * reveals the code and a copy control only once the pack has been received, and labels the action
 * button from the pack's state. Taps on the button and on the copy control go to the listener with
 * the row's position and pack, so claiming and copying happen outside this class.
 */
package com.selrovan.usersdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrovan.usersdk.model.GiftPack;
import com.selrovan.usersdk.utils.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 礼包列表，布局 yyh_item_gift：yyh_active_title、yyh_active_content、yyh_active_dead_time、
 * yyh_active_last_num、yyh_active_code、yyh_active_copy（复制礼包码）、yyh_active_btn（领取）。
 * amount 大于0表示本账号已领到礼包码；type 为0表示活动进行中；sequence 为剩余数量；available 为领取中。
 */
public class GiftAdapter extends BaseAdapter {
    private List<GiftPack> gifts;
    private OnGiftActionListener listener;

    public GiftAdapter(List<GiftPack> gifts, OnGiftActionListener listener) {
        this.gifts = gifts;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view below is reset on each call, visibility and click
        // handlers included; otherwise a recycled row would keep the previous pack's code or
        // handler.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    ResourceUtils.getLayoutResId(parent.getContext(), "yyh_item_gift"), parent, false);
        }
        final GiftPack gift = gifts.get(position);
        TextView titleText = (TextView) convertView.findViewById(ResourceUtils.getIdResId(parent.getContext(), "yyh_active_title"));
        TextView contentText = (TextView) convertView.findViewById(ResourceUtils.getIdResId(parent.getContext(), "yyh_active_content"));
        TextView deadTimeText = (TextView) convertView.findViewById(ResourceUtils.getIdResId(parent.getContext(), "yyh_active_dead_time"));
        TextView lastNumText = (TextView) convertView.findViewById(ResourceUtils.getIdResId(parent.getContext(), "yyh_active_last_num"));
        TextView codeText = (TextView) convertView.findViewById(ResourceUtils.getIdResId(parent.getContext(), "yyh_active_code"));
        View copyView = convertView.findViewById(ResourceUtils.getIdResId(parent.getContext(), "yyh_active_copy"));
        TextView claimButton = (TextView) convertView.findViewById(ResourceUtils.getIdResId(parent.getContext(), "yyh_active_btn"));

        titleText.setText(gift.title);
        contentText.setText(gift.content);
        // endTime is taken as milliseconds since the epoch and printed as year-month-day in the
        // device's time zone.
        deadTimeText.setText("截止：" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(gift.endTime)));
        lastNumText.setText("剩余：" + gift.sequence);
        boolean claimed = gift.amount > 0;
        codeText.setText(claimed ? gift.code : null);
        codeText.setVisibility(claimed ? View.VISIBLE : View.GONE);
        copyView.setVisibility(claimed ? View.VISIBLE : View.GONE);
        // Checks run in priority order: a pack being received, then a received pack, then an ended
        // activity, then a pack with none left. For example, amount 1 with sequence 0 reads as
        // received, not as all gone.
        if (gift.available) {
            claimButton.setText("领取中");
        } else if (claimed) {
            claimButton.setText("已领取");
        } else if (gift.type != 0) {
            claimButton.setText("已结束");
        } else if (gift.sequence <= 0) {
            claimButton.setText("已领完");
        } else {
            claimButton.setText("领取");
        }
        // The tap is forwarded whatever the label says, so the listener receives taps on ended or
        // exhausted packs too.
        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.claimGift(position, gift);
            }
        });
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.copyGiftCode(position, gift);
            }
        });
        return convertView;
    }

    public interface OnGiftActionListener {
        void copyGiftCode(int position, GiftPack gift);

        void claimGift(int position, GiftPack gift);
    }
}
