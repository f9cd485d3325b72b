/*
 * One adapter class serving two lists: the constructor used picks notice mode or private-letter
 * mode, and every method afterwards branches on whether the notice list is set. Rows show title
 * (the subtitle for letters), time and content in a layout chosen by mode. Clicks and long presses
 * go to that mode's listener. The remove methods drop an item from the held list and refresh the
 * view.
 */
package com.selrovan.usersdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrovan.usersdk.model.CpNotice;
import com.selrovan.usersdk.model.PrivateMessage;
import com.selrovan.usersdk.utils.ResourceUtils;

import java.util.List;

/**
 * 消息列表：CP通知（布局 yyh_item_notify）或私信（布局 yyh_item_letter），
 * 两个布局都有 yyh_title、yyh_time、yyh_content。点击、长按交给监听者。
 */
public class NotifyAdapter extends BaseAdapter {
    /**
     * Only one of the two list and listener pairs is filled, according to the constructor; a
     * non-null notice list is what marks notice mode.
     */
    private List<CpNotice> notices;
    private OnItemListener itemListener;
    private List<PrivateMessage> letters;
    private OnMessageActionListener messageListener;

    public NotifyAdapter(List<CpNotice> notices, OnItemListener listener) {
        this.notices = notices;
        this.itemListener = listener;
    }

    public NotifyAdapter(List<PrivateMessage> letters, OnMessageActionListener listener) {
        this.letters = letters;
        this.messageListener = listener;
    }

    /**
     * Removes by equality from the list object passed to the constructor, then redraws. Only valid
     * in notice mode, since the notice list is null in letter mode.
     */
    public void removeItem(CpNotice notice) {
        notices.remove(notice);
        notifyDataSetChanged();
    }

    /**
     * Letter-mode counterpart of removeItem; the letter list is null in notice mode.
     */
    public void remove(PrivateMessage letter) {
        letters.remove(letter);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // In notice mode the notice count is used even when it is zero. A notice constructor given
        // a null list falls through to the letter list, which is also null, giving 0.
        if (notices != null) {
            return notices.size();
        }
        return letters == null ? 0 : letters.size();
    }

    @Override
    public Object getItem(int position) {
        return notices != null ? notices.get(position) : letters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout is chosen only when inflating, which holds because one adapter never
            // switches mode.
            String layout = notices != null ? "yyh_item_notify" : "yyh_item_letter";
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    ResourceUtils.getLayoutResId(parent.getContext(), layout), parent, false);
        }
        TextView titleText = (TextView) convertView.findViewById(ResourceUtils.getIdResId(parent.getContext(), "yyh_title"));
        TextView timeText = (TextView) convertView.findViewById(ResourceUtils.getIdResId(parent.getContext(), "yyh_time"));
        TextView contentText = (TextView) convertView.findViewById(ResourceUtils.getIdResId(parent.getContext(), "yyh_content"));
        if (notices != null) {
            final CpNotice notice = notices.get(position);
            titleText.setText(notice.title);
            timeText.setText(notice.time);
            contentText.setText(notice.content);
            // Handlers are rebound on every call, so a recycled row reports its current position
            // and item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemClick(position, notice);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemListener.onItemLongClick(position, notice, v);
                    // Returning true consumes the long press, so no click is delivered after it.
                    return true;
                }
            });
        } else {
            final PrivateMessage letter = letters.get(position);
            titleText.setText(letter.subtitle);
            timeText.setText(letter.time);
            contentText.setText(letter.content);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageListener.onMessageClick(position, letter);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    messageListener.onMessageLongClick(position, letter, v);
                    return true;
                }
            });
        }
        return convertView;
    }

    public interface OnItemListener {
        void onItemClick(int position, CpNotice item);

        void onItemLongClick(int position, CpNotice item, View anchor);
    }

    public interface OnMessageActionListener {
        void onMessageClick(int position, PrivateMessage letter);

        void onMessageLongClick(int position, PrivateMessage letter, View view);
    }
}
