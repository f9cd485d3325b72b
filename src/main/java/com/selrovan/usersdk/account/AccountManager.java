/*
 * Holds the SDK's process-wide login state in static fields: the current Account, the login and
 * account callbacks, and a weak reference to the activity that last opened a login, splash or
 * account-center screen. A ticket is persisted twice: DES-encrypted in preferences, and through
 * TicketStorage in a shared file. getSavedAccount restores a ticket from those stores, and logout
 * and clearAccount empty both. Opening the account center needs a login first; if there is none,
 * the method starts a login and calls itself again once the login succeeds.
 */
package com.selrovan.usersdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.model.ErrorMsg;
import com.selrovan.usersdk.ui.YYHAccountCenterActivity;
import com.selrovan.usersdk.ui.YYHLoginActivity;
import com.selrovan.usersdk.ui.YYHSplashActivity;
import com.selrovan.usersdk.utils.DesCipher;
import com.selrovan.usersdk.utils.GlobalUtils;
import com.selrovan.usersdk.utils.MessageNotifier;
import com.yyh.sdk.AccountCallback;
import com.yyh.sdk.LoginCallback;
import com.yyh.sdk.YYHSDKAPI;

import java.lang.ref.WeakReference;

public class AccountManager {
	/**
	 * Weak, so a remembered activity can still be collected after it finishes; getActivity then
	 * returns null.
	 */
	private static WeakReference<Activity> activityRef;

	private static LoginCallback loginCallback;
	private static AccountCallback accountCallback;

	/**
	 * isLoggedIn depends only on this being non-null; it is set by setAccount or saveAccount and
	 * cleared by logout.
	 */
	private static Account account;

	public static Account getAccount() {
		return account;
	}

	public static void rememberActivity(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}

	/**
	 * Remembered before launching, so getActivity returns the caller while the login screen runs.
	 */
	public static void startLogin(Activity activity, int orientation) {
		rememberActivity(activity);
		YYHLoginActivity.start(activity, orientation);
	}

	public static void startAccountCenterPage(Activity activity,
			int startPage, int msgFromPage) {
		// The orientation comes from YYHSDKAPI.cpInfo, not from the caller.
		openAccountCenterWithPage(activity, YYHSDKAPI.cpInfo.orientation,
				startPage, msgFromPage);
	}

	public static void startSplash(final Activity activity, int orientation,
			long duration) {
		rememberActivity(activity);
		YYHSplashActivity.start(activity, orientation, duration);
	}

	/**
	 * The in-memory account is cleared before the stores are cleared and before onLogout runs, so
	 * a callback that checks isLoggedIn already sees false. A failure to cancel polling is only
	 * printed, so logout still completes.
	 */
	public static void logout(Context context) {
		account = null;
		clearAccount(context);
		if (getAccountCallback() != null) {
			getAccountCallback().onLogout();
		}
		try {
			MessageNotifier.cancelMessagePolling(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike saveAccount, this accepts null: the in-memory account is cleared but the stored
	 * ticket stays.
	 */
	public static void setAccount(Context context, Account account) {
		AccountManager.account = account;
		if (account != null) {
			saveTicket(context, account.ticket);
		}
	}

	public static void setHasGotTicketFromClient(Context context,
			boolean hasget) {
		PreferenceStore.putBoolean(context, KEY_HAS_GOT_TICKET_FROM_CLIENT,
				hasget);
	}

	public static void setAccountCallback(AccountCallback callback) {
		accountCallback = callback;
	}

	public static void setLoginCallback(LoginCallback loginCallback) {
		AccountManager.loginCallback = loginCallback;
	}

	private static final String KEY_ACCOUNT_TICKET = "yyhAccount";
	private static final String KEY_LAST_ACCOUNT_TICKET = "yyhlastAccount";
	private static final String KEY_HAS_GOT_TICKET_FROM_CLIENT = "KEY_HAS_GOT_TICKET_FROM_CLIENT";

	/**
	 * A null or empty ticket stores nothing and returns false. Otherwise the encrypted copy goes
	 * to preferences and the plain ticket goes to TicketStorage, which encrypts it on its own. The
	 * result is true even if the file write fails, because TicketStorage's result is ignored.
	 */
	public static boolean saveTicket(Context context, String ticket) {
		boolean isSuccess = false;
		if (!TextUtils.isEmpty(ticket)) {
			PreferenceStore.putString(context, KEY_ACCOUNT_TICKET,
					DesCipher.encrypt(ticket));
			TicketStorage.saveTicket(ticket);
			isSuccess = true;
		}
		return isSuccess;
	}

	public static Activity getActivity() {
		return activityRef==null?null:activityRef.get();
	}

	public static void openAccountCenter(Activity activity) {
		startAccountCenterPage(activity, 0, 0);
	}

	private static void openAccountCenterWithPage(final Activity activity,
			final int orientation, final int startPage, final int msgFromPage) {
		// When not logged in, a login runs with its own callback. On success, this method runs
		// again 500 ms later with the same arguments.
		if (YYHSDKAPI.isLogined()) {
			rememberActivity(activity);
			Intent intent = new Intent();
			intent.putExtra("orientation", orientation);
			intent.putExtra("startPage", startPage);
			intent.putExtra("msgFromPage", msgFromPage);
			intent.setClass(activity, YYHAccountCenterActivity.class);
			activity.startActivity(intent);
		} else {
			YYHSDKAPI.login(activity, new LoginCallback() {

				@Override
				public void onLoginSuccess(Activity activity, Account account) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							openAccountCenterWithPage(activity, orientation,
									startPage, msgFromPage);
						}
					}, 500);
				}

				@Override
				public void onLoginError(Activity activity, ErrorMsg msg) {
					GlobalUtils.showToast(activity, msg == null ? "登录失败"
							: msg.message);
				}

				@Override
				public void onLoginCancel() {
					GlobalUtils.showToast(activity, "取消登录");
				}
			});
		}
	}

	/**
	 * An empty string is written rather than removing the key; getSavedAccount treats empty as
	 * absent. Only the ticket field is removed from the shared file.
	 */
	public static void clearAccount(Context context) {
		PreferenceStore.putString(context, KEY_ACCOUNT_TICKET, "");
		TicketStorage.removeTicket();
	}

	/**
	 * account is dereferenced unconditionally, so callers must pass non-null.
	 */
	public static void saveAccount(Context context, Account account) {
		AccountManager.account = account;
		saveTicket(context, account.ticket);
	}

	public static AccountCallback getAccountCallback() {
		return accountCallback;
	}

	/**
	 * Lookup order: first, a ticket under the last-account key wins; it is re-saved as the current
	 * ticket and then blanked, so it is used only once. Next comes the decrypted preference
	 * ticket. Last comes the shared file, read only when the market login activity cannot be
	 * resolved. If the market is available and no preference ticket exists, the result is null.
	 * Example: last key empty, preference empty, market absent, so the result is
	 * TicketStorage.readTicket().
	 */
	public static String getSavedAccount(Context context) {
		String ticket = PreferenceStore.getString(context,
				KEY_LAST_ACCOUNT_TICKET, "");
		if (!TextUtils.isEmpty(ticket)) {
			saveTicket(context, ticket);
			PreferenceStore.putString(context, KEY_LAST_ACCOUNT_TICKET, "");
		} else {
			String encryptedTicket = PreferenceStore.getString(context,
					KEY_ACCOUNT_TICKET, "");
			if (!TextUtils.isEmpty(encryptedTicket)) {
				ticket = DesCipher.decrypt(encryptedTicket);
				if (!TextUtils.isEmpty(ticket)) {
					return ticket;
				}
			}
			if (MarketLoginHelper.isMarketAvailable(context)) {
				ticket = null;
			} else {
				ticket = TicketStorage.readTicket();
			}
		}

		return ticket;
	}

	public static LoginCallback getLoginCallback() {
		return loginCallback;
	}

	/**
	 * Defaults to false when the flag was never written.
	 */
	public static boolean hasGotTicketFromClient(Context context) {
		return PreferenceStore.getBoolean(context,
				KEY_HAS_GOT_TICKET_FROM_CLIENT, false);
	}

	/**
	 * Checks only the in-memory account, never the stored tickets.
	 */
	public static boolean isLoggedIn() {
		return getAccount() != null;
	}

}
