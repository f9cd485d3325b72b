/*
 * Shows the private letters kept in MessageStore as a list, with an empty text when there are
 * none. onViewCreated binds the views, and loadMessages builds the NotifyAdapter. refreshList
 * switches between the list and the empty text, both after loading and after each delete. A tap
 * marks a letter read and opens it in a NotificationDialog. A long press shows a small popup above
 * the row; tapping the popup deletes the letter from the store and from the adapter.
 */
package com.selrovan.usersdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrovan.usersdk.adapter.NotifyAdapter;
import com.selrovan.usersdk.dialog.NotificationDialog;
import com.selrovan.usersdk.model.PrivateMessage;
import com.selrovan.usersdk.utils.GlobalUtils;
import com.selrovan.usersdk.utils.MessageStore;
import com.selrovan.usersdk.utils.ResourceUtils;
import com.yyh.sdk.YYHSDKAPI;

import java.util.ArrayList;
import java.util.List;

public class NotifyFragment extends LoadingFragment implements NotifyAdapter.OnMessageActionListener {
    private ListView listView;
    private TextView emptyView;

    private NotifyAdapter adapter;
    /**
     * Width from the arguments, used to centre the delete popup horizontally.
     */
    private int activityWidth;
    /**
     * Orientation passed on to the letter dialog.
     */
    private int orientation;

    public static NotifyFragment newInstance(int activityWidth, int orientation) {
        Bundle args = new Bundle();
        args.putInt("activityWidth", activityWidth);
        args.putInt("orientation", orientation);

        NotifyFragment fragment = new NotifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the adapter from the stored letters, or from 29 generated sample letters when the
     * condition below holds, then lets refreshList choose between the list and the empty view.
     */
    private void loadMessages() {
        MessageStore store = MessageStore.getInstance(activity);
        List<PrivateMessage> messages = store.getLetters();
        if (messages == null || messages.size() == 0 && GlobalUtils.isDemoApp(getActivity())) {
            messages = new ArrayList<PrivateMessage>();
            for (int i = 0; i < 29; i++) {
                messages.add(PrivateMessage.create(i));
            }
        }
        adapter = new NotifyAdapter(messages, this);
        refreshList();
    }


    /**
     * Same precedence as in MessageFragment: arguments first, then saved state, with the
     * orientation defaulting to YYHSDKAPI.cpInfo.orientation.
     */
    private void readArguments(Bundle args, Bundle savedInstanceState) {
        if (args == null) {
            if (savedInstanceState != null) {
                activityWidth = savedInstanceState.getInt("activityWidth");
                orientation = savedInstanceState.getInt("orientation",YYHSDKAPI.cpInfo.orientation);
            }
        } else {
            activityWidth = args.getInt("activityWidth");
            orientation = args.getInt("orientation",YYHSDKAPI.cpInfo.orientation);
        }
    }

    /**
     * A non-zero result from deleteLetter counts as success. Only then is the letter removed from
     * the adapter, and refreshList shows the empty text if it was the last one.
     */
    private void deleteMessage(PrivateMessage letter) {
        MessageStore store = MessageStore.getInstance(activity);

        int result = store.deleteLetter(letter);
        if (result != 0) {
            GlobalUtils.showToast(activity, "删除成功");
            adapter.remove(letter);
            refreshList();
        } else {
            GlobalUtils.showToast(activity, "删除失败");
        }
    }

    /**
     * A missing or empty adapter hides the list and shows the empty text; otherwise the list is
     * shown and the empty text is cleared.
     */
    private void refreshList() {
        if (adapter == null || adapter.getCount() <= 0) {
            listView.setAdapter(null);
            listView.setVisibility(View.GONE);
            emptyView.setText("暂无私信哦~");
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            emptyView.setText(null);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMessageClick(int position, PrivateMessage letter) {
        // Status 1 means read; the store is written only when a letter is first opened, so
        // reopening a read letter does no write.
        if (letter.status != 1) {
            letter.status = 1;
            adapter.notifyDataSetChanged();

            MessageStore store = MessageStore.getInstance(activity);
            store.markLetterRead(letter);
        }

        NotificationDialog dialog = new NotificationDialog(activity, 10200, orientation);
        dialog.setTitle(letter.subtitle).setLink(letter.sublink).setContent(letter.content).show();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onMessageLongClick(final int position, final PrivateMessage letter, View view) {
        final int popupWidth = GlobalUtils.convertDipOrPx(activity, 100);
        int popupHeight = GlobalUtils.convertDipOrPx(activity, 40);

        View popupView = LayoutInflater.from(activity)
                .inflate(ResourceUtils.getLayoutResId(getActivity(), "yyh_widget_popup"), null);
        final PopupWindow popupWindow = new PopupWindow(popupView, popupWidth,
                popupHeight, true);

        popupWindow.setTouchable(true);
        // A tap anywhere on the popup view deletes the letter and closes the popup.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMessage(letter);
                popupWindow.dismiss();
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(ResourceUtils.getDrawableResId(getActivity(), "yyh_trans_bg")));
        // Offsets are measured from the long-pressed row's bottom-left. y lifts the popup by its
        // own height plus 35 dp, and x centres it within activityWidth minus 30 dp. At 3 pixels
        // per dp with activityWidth 1080: popupWidth 300, x = (1080 - 90 - 300) / 2 = 345;
        // popupHeight 120, y = -105 - 120 = -225.
        int y = GlobalUtils.convertDipOrPx(activity, -35) - popupHeight;
        int x = (activityWidth - GlobalUtils.convertDipOrPx(activity, 30) - popupWidth) / 2;
        popupWindow.showAsDropDown(view, x, y);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments(), savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtils.getLayoutResId(getActivity(), "yyh_fragment_acenter_msg_notify"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(ResourceUtils.getIdResId(getActivity(), "yyh_lv_center_msg_nofity"));
        emptyView = (TextView) view.findViewById(ResourceUtils.getIdResId(getActivity(), "yyh_empty"));

        loadMessages();
    }
}
