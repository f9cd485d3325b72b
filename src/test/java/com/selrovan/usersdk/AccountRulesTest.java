/*
 * Checks that the account service refuses what it must, and that gift codes and pay answers come
 * out only under the right conditions. Each request runs through the shared helpers of
 * SignInTestBase. Every refusal is parsed the same way: a non-zero status, no account and a
 * non-empty message.
 */
package com.selrovan.usersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static testsupport.MainLooper.waitFor;

import android.text.TextUtils;

import com.iapppay.sdk.main.IAppPay;
import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.model.AccountWrapper;
import com.selrovan.usersdk.model.NotificationRecord;
import com.selrovan.usersdk.request.ImeiLoginRequest;
import com.selrovan.usersdk.request.LoginRequest;
import com.selrovan.usersdk.request.ResetPasswordRequest;
import com.selrovan.usersdk.utils.AccountJsonParser;
import com.selrovan.usersdk.utils.DesCipher;
import com.yyh.sdk.YYHSDKAPI;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The refusals the account jobs rest on: each gives a failed answer without an account, and a message to show. */
public class AccountRulesTest extends SignInTestBase {

	static void refused(String json) {
		AccountWrapper w = AccountJsonParser.parseUserInfo(json);
		assertNotEquals(0, w.status);
		assertNull(w.account);
		assertFalse(TextUtils.isEmpty(w.message));
	}

	@Test
	public void wrongPasswordAndTicketOfAResetPasswordAreRefused() throws Exception {
		// player01 logs in elsewhere with abc123, so here only the password is wrong.
		refused(call(cb -> new LoginRequest(ctx, "player01", DesCipher.encrypt("wrong1"), cb)));

		Account account = fastLogin();
		// The captcha goes to the phone that the fast login just registered. The reset then
		// changes that account's password, after which the ticket issued before the reset must no
		// longer log in.
		String code = captcha(1, phone);
		ok(call(cb -> new ResetPasswordRequest(ctx, phone, DesCipher.encrypt("newpass1"), code, cb)));
		refused(call(cb -> new ImeiLoginRequest(ctx, account.ticket, cb)));
	}

	@Test
	public void giftCodeIsGivenOnce() throws Exception {
		Account first = fastLogin();
		NotificationRecord code = claim(first, 11);
		assertEquals(0, code.kind);
		// A second claim of the same gift by the same account gives no second code. It answers
		// with state 0, kind -1 and an icon instead.
		NotificationRecord again = claim(first, 11); // GiftFragment shows iconUrl for kind -1
		assertEquals(0, again.state);
		assertEquals(-1, again.kind);
		assertFalse(TextUtils.isEmpty(again.iconUrl));

		Account second = fastLogin();
		// A new account claiming the same gift gets its own code, so its description differs from
		// the first.
		assertNotEquals(code.description, claim(second, 11).description);
		assertEquals(1, gift(second, 13).type); // ended: not claimable in GiftFragment
	}

	@Test
	public void paidAnswerCountsOnlyWithTheRightPublicKey() throws Exception {
		login("player01", "abc123");
		List<String> got = new ArrayList<>();
		// The result of answerPaidForTest is taken as the public key, so the first paid answer
		// checks out and "paid" is recorded. The second call's result is left unused and the key
		// is emptied, so the second order ends in onPayFaild with code 3, as the final string
		// shows.
		YYHSDKAPI.cpInfo.publicKey = IAppPay.answerPaidForTest();
		pay(got);
		waitFor(() -> got.size() == 1);
		IAppPay.answerPaidForTest();
		YYHSDKAPI.cpInfo.publicKey = "";
		pay(got);
		waitFor(() -> got.size() == 2);
		assertEquals("[paid, pay failed 3]", got.toString());
	}
}
