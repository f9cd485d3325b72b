/*
 * Lists notices stored by MessageStore in a ListView and shows an empty view when there are none.
 * The adapter reports taps and long presses back through NotifyAdapter.OnItemListener. A tap opens
 * the notice in a NotificationDialog; a long press shows a small popup whose click deletes the
 * notice from both the store and the adapter. refreshList makes sure the list and the empty view
 * are never shown together, after loading and after every removal.
 */
package com.selrovan.usersdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrovan.usersdk.adapter.NotifyAdapter;
import com.selrovan.usersdk.dialog.NotificationDialog;
import com.selrovan.usersdk.model.CpNotice;
import com.selrovan.usersdk.utils.GlobalUtils;
import com.selrovan.usersdk.utils.MessageStore;
import com.selrovan.usersdk.utils.ResourceUtils;
import com.yyh.sdk.YYHSDKAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户中心 - 消息通知
 */
public class MessageNotifyFragment extends LoadingFragment implements NotifyAdapter.OnItemListener {
	private ListView listView;
	private TextView emptyView;
	private NotifyAdapter adapter;
	/**
	 * Width supplied by the host and used only to centre the delete popup; it is 0 when neither
	 * arguments nor saved state carry it.
	 */
	private int activityWidth;
	private int orientation;

	public static MessageNotifyFragment newInstance(int activityWidth, int orientation) {
		Bundle bundle = new Bundle();
		bundle.putInt("activityWidth", activityWidth);
		bundle.putInt("orientation", orientation);
		MessageNotifyFragment fragment = new MessageNotifyFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments(getArguments(), savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ResourceUtils.getLayoutResId(getActivity(), "yyh_fragment_acenter_msg_notify"),
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		emptyView = (TextView) view.findViewById(ResourceUtils.getIdResId(getActivity(), "yyh_empty"));
		listView = (ListView) view.findViewById(ResourceUtils.getIdResId(getActivity(), "yyh_lv_center_msg_nofity"));
		loadMessages();
	}

	private void loadMessages() {
		List<CpNotice> list = MessageStore.getInstance(activity).getNotifies();
		// A null result, or an empty one in the demo app, is replaced by 29 generated notices with
		// indexes 0 to 28.
		if (list == null || (list.size() == 0 && GlobalUtils.isDemoApp(getActivity()))) {
			list = new ArrayList<CpNotice>();
			for (int i = 0; i < 29; i++) {
				list.add(CpNotice.create(i));
			}
		}
		adapter = new NotifyAdapter(list, this);
		refreshList();
	}

	/**
	 * Arguments take priority; saved state is read only when there are no arguments.
	 */
	private void readArguments(Bundle args, Bundle savedInstanceState) {
		if (args == null) {
			if (savedInstanceState != null) {
				activityWidth = savedInstanceState.getInt("activityWidth");
				orientation = savedInstanceState.getInt("orientation",
						YYHSDKAPI.cpInfo.orientation);
			}
		} else {
			activityWidth = args.getInt("activityWidth");
			orientation = args.getInt("orientation",
					YYHSDKAPI.cpInfo.orientation);
		}
	}

	@Override
	public void onItemClick(int position, CpNotice item) {
		new NotificationDialog(activity, 10200,
				orientation).setTitle(item.title)
				.setContent(item.content)
				.show();
	}

	@Override
	public void onItemLongClick(final int position, final CpNotice item, View anchor) {
		final PopupWindow popupWindow;
		int width = GlobalUtils.convertDipOrPx(activity, 100);
		int height = GlobalUtils.convertDipOrPx(activity, 40);
		View popupView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResId(getActivity(), "yyh_widget_popup"), null);
		popupWindow = new PopupWindow(popupView, width, height, true);
		popupWindow.setTouchable(true);
		popupView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				removeMessage(item);
				popupWindow.dismiss();
			}
		});
		// On older platform versions, a PopupWindow needs a background drawable to close when the
		// user touches outside it.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(ResourceUtils.getDrawableResId(getActivity(), "yyh_trans_bg")));
		// These offsets lift the popup above the anchor and centre it horizontally. For example,
		// if convertDipOrPx scales by 3, a 1080-pixel width gives x = (1080 - 90 - 300) / 2 = 345
		// and y = -105 - 120 = -225.
		int offsetY = GlobalUtils.convertDipOrPx(activity, -35) - height;
		int centerX = (activityWidth - GlobalUtils.convertDipOrPx(activity, 30) - width)/2;
		popupWindow.showAsDropDown(anchor, centerX, offsetY);
	}

	private void removeMessage(CpNotice item) {
		// Only a nonzero deleted count updates the adapter, so the list never drops a notice that
		// is still stored.
		int revised = MessageStore.getInstance(activity).deleteNotify(item);
		if (revised != 0) {
			GlobalUtils.showToast(activity, "");
			adapter.removeItem(item);
			refreshList();
		} else {
			GlobalUtils.showToast(activity, "");
		}
	}

	private void refreshList() {
		// This also covers removal of the last notice: the list is detached and hidden, so only
		// the empty view remains.
		if (adapter == null || adapter.getCount() <= 0) {
			listView.setAdapter(null);
			listView.setVisibility(View.GONE);
			emptyView.setText("");
			emptyView.setVisibility(View.VISIBLE);
		} else {
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			emptyView.setText(null);
			emptyView.setVisibility(View.GONE);
		}
	}
}
