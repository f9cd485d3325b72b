/*
 * Sends account-related network requests and routes their results. Notices and private letters for
 * the current ticket are fetched and passed to MessageNotifier. Log lines are uploaded; depending
 * on the result, a line is kept in SdkLogger's log, or the log file is deleted after a successful
 * send. Each request is built with a ResponseCallback and started with execute.
 */
package com.selrovan.usersdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.request.BusinessLogRequest;
import com.selrovan.usersdk.request.LatestMessageRequest;
import com.selrovan.usersdk.request.LatestNoticeRequest;
import com.selrovan.usersdk.request.ResponseCallback;
import com.selrovan.usersdk.utils.AccountJsonParser;
import com.selrovan.usersdk.utils.GlobalUtils;
import com.selrovan.usersdk.utils.Logger;
import com.selrovan.usersdk.utils.MessageNotifier;
import com.selrovan.usersdk.utils.SdkLogger;

public class AccountReporter {

	public static void fetchCpNotices(Context context) {
		// Nothing is requested, and no callback fires, unless an account is logged in and has a
		// non-empty ticket.
		Account account = AccountManager.getAccount();
		if (account != null) {
			final String ticket = account.ticket;
			if (!TextUtils.isEmpty(ticket)) {
				LatestNoticeRequest request = new LatestNoticeRequest(context,
						ticket, new ResponseCallback() {

							@Override
							public void onSuccess(String response) {
								MessageNotifier.handleCpMessage(context,
										response, true);
							}

							@Override
							public void onError(Exception e) {
								GlobalUtils.showToast(context, "网络错误");
							}
						});
				request.execute();
			}
		}
	}

	/**
	 * A response that does not parse as success, or a network error, keeps the line in SdkLogger's
	 * log with a trailing comma as separator; an empty line is dropped.
	 */
	public static void uploadLoginLog(Context context, final String log) {
		BusinessLogRequest request = new BusinessLogRequest(context, log,
				new ResponseCallback() {

					@Override
					public void onSuccess(String response) {
						boolean isSuccess = AccountJsonParser
								.isSuccessResponse(response);
						if (!isSuccess && !TextUtils.isEmpty(log)) {
							SdkLogger.appendToLog(log + ",");
						}
					}

					@Override
					public void onError(Exception e) {
						if (!TextUtils.isEmpty(log)) {
							SdkLogger.appendToLog(log + ",");
						}
					}
				});
		request.execute();
	}

	public static void fetchPrivateLetters(Context context) {
		// Same guard as fetchCpNotices: no request is made without a logged-in account and a
		// non-empty ticket.
		Account account = AccountManager.getAccount();
		if (account != null) {
			final String ticket = account.ticket;
			if (!TextUtils.isEmpty(ticket)) {
				LatestMessageRequest request = new LatestMessageRequest(context,
						ticket, new ResponseCallback() {

							@Override
							public void onSuccess(String response) {
								MessageNotifier.handlePrivateLetter(context,
										response, true);
							}

							@Override
							public void onError(Exception e) {
								GlobalUtils.showToast(context, "网络错误");
							}
						});
				request.execute();
			}
		}

	}

	/**
	 * The log file is deleted only when the response parses as success; on a network error it is
	 * only logged, so the file stays.
	 */
	public static void sendSdcardLog(Context context, String log) {
		BusinessLogRequest request = new BusinessLogRequest(context, log,
				new ResponseCallback() {

					@Override
					public void onSuccess(String response) {
						if (AccountJsonParser.isSuccessResponse(response)) {
							SdkLogger.deleteLogFile();
						}
					}

					@Override
					public void onError(Exception e) {
						Logger.error("send_yyh_sdcard_log","Error -> "+ e.getMessage());
					}
				});
		request.execute();
	}

}
