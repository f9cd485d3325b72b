/*
 * Runs the SDK's message polling and reacts to what it brings back. scheduleMessagePolling and
 * cancelMessagePolling build the same PendingIntent for YYHMessageService, so the alarm one sets
 * is the alarm the other removes. handlePrivateLetter and handleCpMessage parse a response with
 * AccountJsonParser and compare its id with the newest one in MessageStore. For a new id they
 * store the message, then either queue a delayed dialog or broadcast ACTION_NEW_MESSAGE and set an
 * unread flag in PreferenceStore. A stored, unread CP notice can also be shown again. Dialogs and
 * broadcasts go to whichever activity AccountManager reports as current at that moment.
 */
package com.selrovan.usersdk.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.account.PreferenceStore;
import com.selrovan.usersdk.dialog.NotificationDialog;
import com.selrovan.usersdk.dialog.PersonalDialog;
import com.selrovan.usersdk.model.CpNotice;
import com.selrovan.usersdk.model.PrivateMessage;
import com.selrovan.usersdk.service.YYHMessageService;

public class MessageNotifier {

	public static void scheduleMessagePolling(Context context) {
		Intent intent = new Intent(context, YYHMessageService.class);
		intent.setAction("com.selrovan.usersdk.service.YYHMessageService");
		PendingIntent pi = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The first run fires at once, measured on the elapsed-realtime clock.
		long triggerAtTime = SystemClock.elapsedRealtime();

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake a sleeping device, so a poll that falls due during sleep
		// is delivered when it next wakes.
		if (am != null) {
			// 每5分钟轮询一次
			am.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime,
					300000L, pi);
		}
	}

	public static void cancelMessagePolling(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, YYHMessageService.class);
		intent.setAction("com.selrovan.usersdk.service.YYHMessageService");
		// Intent, action, request code 0 and flags match scheduleMessagePolling, so this
		// PendingIntent matches the scheduled one and cancel removes that alarm.
		PendingIntent pi = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (am != null) {
			am.cancel(pi);
		}
	}

	public static void handlePrivateLetter(Context context, String json,
			boolean shouldShowDialog) {
		PrivateMessage privateMsg = AccountJsonParser.parseMessageDetail(json);
		// Nothing happens unless the response parsed, reports status 0 and carries a non-empty
		// data object.
		if ((privateMsg != null && privateMsg.status == 0 && privateMsg.hasData)) {
			MessageStore msgStore = MessageStore.getInstance(context);
			PrivateMessage old = msgStore.getLatestLetter();
			// -1 stands for no stored letter, so any parsed mid counts as new in that case.
			long oldId = -1;
			if (old != null) {
				oldId = old.mid;
			}
			// The insert runs only when the id differs, and the code goes on only when
			// insertLetter returns 0.
			if (oldId != privateMsg.mid && 0 == msgStore.insertLetter(privateMsg)) {
				// 私信内容发生变化
				if (shouldShowDialog) {
					showPrivateLetterDialog();
				} else {
					Activity currentActivity = AccountManager.getActivity();
					// Without a live activity, no broadcast is sent and the unread flag is not
					// set.
					if (currentActivity != null
							&& !(currentActivity.isFinishing())) {
						currentActivity.sendBroadcast(new Intent("com.selrovan.usersdk.ACTION_NEW_MESSAGE"));
						PreferenceStore.putBoolean(context,
								"key_private_letter_unread",
								true);
					}
				}
			}
		}
	}

	public static void handleCpMessage(Context context, String json,
			boolean shouldShowDialog) {
		CpNotice cpNotice = AccountJsonParser.parseMessageInfo(json);
		if (cpNotice == null || cpNotice.status != 0 || !cpNotice.hasData) {
			return;
		}
		long oldId = -1;
		boolean shouldShow = false;
		CpNotice old = MessageStore.getInstance(context).getLatestNotify();
		if (old != null) {
			oldId = old.nid;
			// An already stored notice is shown again only if the preference is on (default true)
			// and it is unread (isRead 0). This stays false when nothing is stored.
			shouldShow = PreferenceStore.getBoolean(context,
					"key_if_show_cp_notification_dialog", true)
					&& old.isRead == 0;
		}
		if (shouldShowDialog) {
			// A notice with the same id is never inserted again; in this branch it can only be
			// shown again through shouldShow.
			if (oldId != cpNotice.nid) {
				if (0 == MessageStore.getInstance(context).insertNotify(
						cpNotice)) {
					// 通知内容发生变化
					showCpNotificationDialog(cpNotice.title, cpNotice.content);
				}
			} else {
				// 通知内容没有发生变化，仅应该显示时显示
				if (shouldShow) {
					showCpNotificationDialog(cpNotice.title, cpNotice.content);
				}
			}

		} else {
			// In the broadcast branch, a notice with the same id does nothing.
			if (oldId != cpNotice.nid) {
				if (0 == MessageStore.getInstance(context).insertNotify(
						cpNotice)) {
					// 通知内容发生变化
					Activity currentActivity = AccountManager.getActivity();
					if (currentActivity != null
							&& !(currentActivity.isFinishing())) {
						currentActivity.sendBroadcast(new Intent("com.selrovan.usersdk.ACTION_NEW_MESSAGE"));
						PreferenceStore.putBoolean(context,
								"key_cp_notification_unread",
								true);
					}
				}
			}
		}
	}

	private static void showPrivateLetterDialog() {
		// 3分钟后弹出框
		Handler handler = new Handler();
		// new Handler() binds to the calling thread's Looper, so this needs a thread that has one.
		// The activity is looked up when the Runnable runs, not when it is posted.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Activity currentActivity = AccountManager.getActivity();
				if (currentActivity != null
						&& !(currentActivity.isFinishing())) {
					new PersonalDialog(currentActivity).show();
					// The unread flag is set only when the dialog is actually shown.
					PreferenceStore.putBoolean(currentActivity,
							"key_private_letter_unread", true);
				}
			}
		}, 3 * 60 * 1000);
	}

	// 显示CP通知弹出框
	private static void showCpNotificationDialog(final String title,
			final String content) {
		// 5s 后弹出框
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Activity currentActivity = AccountManager.getActivity();
				if (currentActivity != null
						&& !(currentActivity.isFinishing())) {
					// The activity is fetched after the delay, so the dialog appears on whichever
					// activity is in front then; title and content are captured from the call.
					new NotificationDialog(currentActivity, 10100)
							.setTitle(title).setContent(content).show();
				}
			}
		}, 5000);
	}

}
