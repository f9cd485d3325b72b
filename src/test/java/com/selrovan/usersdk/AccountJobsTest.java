/*
 * Each test drives one job of the account SDK end to end against the sign-in server, using helpers
 * from SignInTestBase. call runs one request and gives back its JSON text, and ok turns that text
 * into an AccountWrapper. captcha fetches a verification code for a purpose number and a target.
 * login signs in by password and fastLogin by SMS.
 */
package com.selrovan.usersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.MainLooper.waitFor;

import android.text.TextUtils;

import com.iapppay.interfaces.authentactor.AccountBean;
import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.account.PreferenceStore;
import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.model.AccountWrapper;
import com.selrovan.usersdk.model.ApiResult;
import com.selrovan.usersdk.model.GiftPack;
import com.selrovan.usersdk.model.NotificationRecord;
import com.selrovan.usersdk.model.PrivateMessage;
import com.selrovan.usersdk.request.BalanceRequest;
import com.selrovan.usersdk.request.CaptchaVerifyRequest;
import com.selrovan.usersdk.request.ChangePasswordRequest;
import com.selrovan.usersdk.request.EmailBindingRequest;
import com.selrovan.usersdk.request.EmailRegisterRequest;
import com.selrovan.usersdk.request.FillRealInfoRequest;
import com.selrovan.usersdk.request.ImeiLoginRequest;
import com.selrovan.usersdk.request.PhoneBindingRequest;
import com.selrovan.usersdk.request.ResetPasswordRequest;
import com.selrovan.usersdk.request.SetPasswordRequest;
import com.selrovan.usersdk.request.ViceAccountRequest;
import com.selrovan.usersdk.service.YYHMessageService;
import com.selrovan.usersdk.utils.AccountJsonParser;
import com.selrovan.usersdk.utils.DesCipher;
import com.selrovan.usersdk.utils.MessageStore;
import com.selrovan.usersdk.utils.PayHelper;
import com.selrovan.usersdk.utils.SdkLogger;
import com.yyh.sdk.YYHSDKAPI;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** One test per job of the account SDK, against the sign-in stand-in. */
public class AccountJobsTest extends SignInTestBase {

	@Test
	public void registerByEmail() throws Exception {
		String email = newEmail();
		// The code is verified with the same purpose number it was requested with, before the
		// registration is sent.
		String code = captcha(0, email);
		ok(call(cb -> new CaptchaVerifyRequest(ctx, email, 0, code, cb)));
		// Request classes take passwords already encrypted through DesCipher, while the login
		// helper takes the plain text.
		ok(call(cb -> new EmailRegisterRequest(ctx, email, DesCipher.encrypt("secret1"), cb)));
		// Signing in with the new address proves that the account was created.
		assertEquals(email, login(email, "secret1").email);
	}

	@Test
	public void passwordLoginThenLogout() throws Exception {
		Account account = login("player01", "abc123");
		assertTrue(YYHSDKAPI.isLogined());
		assertEquals(1001, account.userId);
		// Login saves the account's ticket, and getSavedAccount returns it.
		assertEquals(account.ticket, AccountManager.getSavedAccount(ctx));

		// Logout notifies the listener exactly once and clears the saved ticket.
		YYHSDKAPI.logout();
		assertFalse(YYHSDKAPI.isLogined());
		assertEquals("[logout]", events.toString());
		assertTrue(TextUtils.isEmpty(AccountManager.getSavedAccount(ctx)));
	}

	@Test
	public void smsFastLogin() throws Exception {
		Account account = fastLogin();
		assertEquals(phone, account.phone);
		// An SMS login leaves the account in fast-login state.
		assertTrue(account.isFastLoginState());
		assertTrue(YYHSDKAPI.isLogined());
	}

	@Test
	public void ticketLogin() throws Exception {
		Account first = login("player01", "abc123");
		AccountManager.setAccount(ctx, null); // next start: only the saved ticket is left
		String ticket = AccountManager.getSavedAccount(ctx);
		// Signing in with only the ticket returns the same user and the same ticket.
		Account again = ok(call(cb -> new ImeiLoginRequest(ctx, ticket, cb))).account;
		assertEquals("player01", again.userName);
		assertEquals(first.ticket, again.ticket);
		String longer = first.ticket + "-0123456789012345678901234567890123456789012345678901234567890123456789";
		AccountManager.saveTicket(ctx, longer); // its cipher text is more than one line of the encoding
		// The long ticket must come back unchanged after being saved and read.
		assertEquals(longer, AccountManager.getSavedAccount(ctx));
	}

	@Test
	public void setChangeAndResetPassword() throws Exception {
		Account account = fastLogin();
		// Setting a password ends the fast-login state, as a password login then shows.
		ok(call(cb -> new SetPasswordRequest(ctx, account.ticket, "first11", cb)));
		assertFalse(login(phone, "first11").isFastLoginState());

		AccountWrapper changed = ok(call(cb -> new ChangePasswordRequest(ctx, account.userName,
				DesCipher.encrypt("first11"), DesCipher.encrypt("second22"), cb)));
		// Changing the password issues a new ticket, which is saved and read back.
		AccountManager.saveTicket(ctx, changed.account.ticket);
		assertEquals(changed.account.ticket, AccountManager.getSavedAccount(ctx));
		// The changed password works for login by user name.
		login(account.userName, "second22");

		String code = captcha(1, phone);
		// Reset takes a code requested for the phone and an encrypted new password, and the phone
		// login that follows uses that password.
		ok(call(cb -> new ResetPasswordRequest(ctx, phone, DesCipher.encrypt("third333"), code, cb)));
		login(phone, "third333");
	}

	@Test
	public void bindEmailAndChangePhone() throws Exception {
		Account account = fastLogin();
		String email = newEmail();
		String emailCode = captcha(2, email);
		ok(call(cb -> new EmailBindingRequest(ctx, account.ticket, email, emailCode, cb)));

		String oldCode = captcha(5, phone); // the old phone is verified before a new one is bound
		ok(call(cb -> new CaptchaVerifyRequest(ctx, phone, 5, oldCode, cb)));
		String newPhone = newPhone();
		String phoneCode = captcha(2, newPhone);
		// The binding answer already carries the new phone.
		assertEquals(newPhone, ok(call(cb -> new PhoneBindingRequest(ctx, account.ticket, newPhone, phoneCode, cb))).account.phone);

		// A ticket login afterwards shows that both bindings were stored on the server.
		Account again = ok(call(cb -> new ImeiLoginRequest(ctx, account.ticket, cb))).account;
		assertEquals(email, again.email);
		assertEquals(newPhone, again.phone);
	}

	@Test
	public void realNameInfo() throws Exception {
		Account account = fastLogin();
		// A fresh SMS account starts without real-name details; filling them in sets the flag on
		// the account that comes back.
		assertFalse(account.isRealNameAuthentication());
		Account filled = ok(call(cb -> new FillRealInfoRequest(ctx, account.ticket, account.phone, "李四",
				"11010119900101123X", cb))).account;
		assertTrue(filled.isRealNameAuthentication());
	}

	@Test
	public void viceAccountListAndSwitch() throws Exception {
		login("player01", "abc123");
		List<Account> accounts = new ArrayList<>();
		// The vice-account list arrives as raw JSON, and parsing it into the list must report
		// status 0.
		String json = call(cb -> new ViceAccountRequest(ctx, AccountManager.getSavedAccount(ctx), cb));
		assertEquals(0, AccountJsonParser.parseAccountList(accounts, json).status);
		// The main account's list holds three accounts, and the one at index 1 is a vice account.
		assertEquals(3, accounts.size());
		Account vice = accounts.get(1);
		assertEquals("vice_player01_a", vice.userName);

		// Signing in with the vice ticket and saving a copy of the result makes that account
		// current and saves its ticket.
		Account now = AccountWrapper.copyAccount(ok(call(cb -> new ImeiLoginRequest(ctx, vice.ticket, cb))));
		AccountManager.saveAccount(ctx, now);
		assertFalse(AccountManager.getAccount().isMainAccount());
		assertEquals(vice.ticket, AccountManager.getSavedAccount(ctx));
		assertEquals(now, AccountManager.getAccount()); // a copy has no openName
	}

	@Test
	public void noticesAndLettersPolledStoredAndMarkedRead() throws Exception {
		login("player01", "abc123");
		// Starting the message service once makes it poll the server for notices and letters.
		Robolectric.buildService(YYHMessageService.class).create().startCommand(0, 1);
		MessageStore store = MessageStore.getInstance(ctx);
		// Polling runs in the background, so the test waits until both latest items are stored.
		waitFor(() -> store.getLatestLetter() != null && store.getLatestNotify() != null);
		assertEquals(2, store.getLatestNotify().nid);
		assertTrue(store.getLatestNotify().hasData);
		// Polling also sets both unread flags in preferences.
		assertTrue(PreferenceStore.getBoolean(ctx, "key_cp_notification_unread", false));
		assertTrue(PreferenceStore.getBoolean(ctx, "key_private_letter_unread", false));

		PrivateMessage letter = store.getLetters().get(0);
		assertEquals(2, letter.mid);
		assertEquals(0, letter.isRead);
		assertTrue(letter.hasData);
		// Marking a letter read is stored: reading the list again shows isRead 1.
		store.markLetterRead(letter);
		assertEquals(1, store.getLetters().get(0).isRead);
	}

	@Test
	public void giftListAndClaim() throws Exception {
		Account account = fastLogin();
		GiftPack gift = gift(account, 11);
		assertTrue(gift.type == 0 && gift.amount == 0 && gift.sequence > 0); // what GiftFragment.claimGift asks

		// Claiming gift 11 returns a grant with state 0 and kind 0 whose startTime holds 11, the
		// gift id; its description later appears as the gift's code.
		NotificationRecord grant = claim(account, 11);
		assertEquals(0, grant.state);
		assertEquals(0, grant.kind);
		assertEquals(11, grant.startTime);
		GiftPack claimed = gift(account, 11);
		assertEquals(grant.description, claimed.code);
		// After the claim, the gift's amount field holds the claiming user's id.
		assertEquals(account.userId, claimed.amount);
	}

	@Test
	public void balance() throws Exception {
		// Parsed from the raw text of BalanceRequest; the delta of 0 requires exactly 12.5 beans.
		ApiResult balance = AccountJsonParser.parseBalance(call(cb -> new BalanceRequest(ctx, "player01", cb)));
		assertEquals(1, balance.code);
		assertEquals(12.5, balance.beans, 0);
	}

	@Test
	public void businessLogUpload() throws Exception {
		SdkLogger.appendToLog("{\"logType\":\"login\"},"); // kept while offline
		Field path = SdkLogger.class.getDeclaredField("logFile"); // fixed when the class loaded, as on a device
		path.setAccessible(true);
		// The log file path is read by reflection from SdkLogger's static field.
		File log = new File((String) path.get(null));
		assertTrue(log.exists());
		SdkLogger.uploadLog(ctx); // deleted once the server has taken it
		// The upload runs asynchronously, so the test waits for the file to be deleted.
		waitFor(() -> !log.exists());
	}

	@Test
	public void payAndRechargeAnswerUnpaid() throws Exception {
		login("player01", "abc123"); // real-name account: no authentication dialog first
		List<String> got = new ArrayList<>();
		// The pay helper adds its result to got, and the recharge callback below adds the code it
		// receives.
		pay(got);
		AccountBean bean = new AccountBean();
		bean.setLoginName("player01");
		PayHelper.recharge(activity, bean, (code, sign, info) -> got.add("recharge " + code));
		// Both answers arrive asynchronously; once both are in, each must be unpaid with code 1,
		// the pay result first.
		waitFor(() -> got.size() == 2);
		assertEquals("[pay failed 1, recharge 1]", got.toString());
	}
}
