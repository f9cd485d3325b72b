/*
 * Outcome of a login started with YYHSDKAPI.login: success with the account, an error with a
 * message, or a cancel.
 */
package com.yyh.sdk;

import android.app.Activity;

import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.model.ErrorMsg;

public interface LoginCallback {
	void onLoginSuccess(Activity activity, Account account);

	void onLoginError(Activity activity, ErrorMsg errorMsg);

	void onLoginCancel();
}
