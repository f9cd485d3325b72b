/*
 * Receiver for logout and account switch events; a switch reports both the old and the new
 * account.
 */
package com.yyh.sdk;

import com.selrovan.usersdk.model.Account;

public interface AccountCallback {
	void onLogout();

	void onSwitchAccount(Account oldAccount, Account newAccount);
}
