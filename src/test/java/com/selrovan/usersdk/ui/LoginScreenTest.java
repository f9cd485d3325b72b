/*
 * Drives the login activity through its stages as a game would. openLogin calls YYHSDKAPI.login
 * with a callback that records login, error and cancel into events, then builds the activity the
 * host started. Each test works the form by view names and sends real captchas through the fields'
 * own buttons, reading the codes back from the stub server. It then waits for the activity to
 * finish and compares events. Package manager entries are added where a test needs the market
 * client installed, or another app answering its login action.
 */
package com.selrovan.usersdk.ui;

import static com.selrovan.usersdk.SignInTestBase.captchaSent;
import static com.selrovan.usersdk.SignInTestBase.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainLooper.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.account.SavedAccount;
import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.utils.Logger;
import com.selrovan.usersdk.widget.CaptchaEditText;
import com.yyh.sdk.YYHSDKAPI;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** YYHLoginActivity and its stages (login form, register, retrieve password, gsou completion, forced real name). */
public class LoginScreenTest extends ScreenTestBase {

	/** Logs in on the form in password mode and waits for the screen to close. */
	void passwordLogin(YYHLoginActivity a, String user, String password) throws Exception {
		// The form opens in SMS mode, so the switch comes first. Nothing here waits; each caller
		// waits for the outcome it expects.
		click(a, "switchFastLogin");
		type(a, "username", user);
		type(a, "password", password);
		click(a, "login");
	}

	@Test
	public void passwordLoginTicketLoginAndRecordedAccounts() throws Exception {
		ResolveInfo other = new ResolveInfo(); // another app answers the market's login action: not asked
		other.activityInfo = new ActivityInfo();
		other.activityInfo.packageName = "com.example.other";
		other.activityInfo.name = "com.example.other.Login";
		// The login action resolves only to another package, so the screen goes on with its own
		// form.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent("com.yingyonghui.market.intent.action.LOGIN"), other);
		YYHLoginActivity a = openLogin();
		assertEquals(View.VISIBLE, v(a, "edit_login_phone").getVisibility()); // opens in SMS mode
		assertEquals(View.GONE, v(a, "recoreded_username").getVisibility());
		passwordLogin(a, "nobody01", "wrong11");
		// A refusal shows a toast and keeps the form, which is then filled with a valid login.
		waitFor(() -> ShadowToast.getLatestToast() != null); // refused
		type(a, "username", "player01");
		type(a, "password", "abc123");
		click(a, "login");
		waitFor(a::isFinishing);
		// The welcome toast uses a custom view; its message view holds the nickname and a second
		// line.
		assertEquals("玩家一号\n欢迎回来", text(ShadowToast.getLatestToast().getView(), "yyh_dialog_msg"));

		YYHLoginActivity again = openLogin(); // the saved ticket logs in without the form
		waitFor(again::isFinishing);
		// The form login and the ticket login both report through onLoginSuccess.
		assertEquals("[login player01, login player01]", events.toString());

		YYHSDKAPI.logout();
		YYHLoginActivity form = openLogin();
		click(form, "recoreded_username");
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Only the successful login was recorded, so the failed nobody01 attempt is absent.
		assertEquals(1, list.getAdapter().getCount()); // only the login that succeeded
		click(list.getAdapter().getView(0, null, list), "tv_account");
		assertEquals("player01", text(form, "username"));
		// Picking the recorded entry fills both the user name and the stored password.
		assertEquals("abc123", text(form, "password"));
	}

	@Test
	public void smsLoginWithCountdownAndVoiceCaptcha() throws Exception {
		YYHLoginActivity a = openLogin();
		String phone = newPhone();
		type(a, "edit_login_phone", phone);
		View voice = v(a, "edit_login_voiceCaptcha");
		assertEquals(View.GONE, v(voice, "yyh_layout_voiceCaptcha_root").getVisibility()); // offered after a text code
		sendCaptcha(a, "edit_login_captcha", 9, phone);
		assertEquals("验证码已发送至手机", ShadowToast.getTextOfLatestToast());
		assertEquals("再次发送60s", text(v(a, "edit_login_captcha"), "get_captcha"));
		// Advances the main looper past the 60-second countdown; after that the button resets and
		// the voice captcha link appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", text(v(a, "edit_login_captcha"), "get_captcha"));
		assertEquals(View.VISIBLE, v(voice, "yyh_layout_voiceCaptcha_root").getVisibility());

		click(voice, "yyh_text_voiceCaptcha");
		// Once a voice call is requested, the link hides and the prefix shows the notice.
		waitFor(() -> v(voice, "yyh_text_voiceCaptcha").getVisibility() == View.GONE);
		assertEquals("语音验证码已发送，请留意来电", text(voice, "yyh_text_voiceCaptcha_prefix"));
		((CaptchaEditText) v(a, "edit_login_captcha")).setText(captchaSent(9, phone));
		click(a, "login");
		waitFor(a::isFinishing);
		assertEquals(phone, AccountManager.getAccount().phone);
		// An SMS login yields a fast-login account holding that phone.
		assertTrue(AccountManager.getAccount().isFastLoginState());
		assertEquals("[login " + AccountManager.getAccount().userName + "]", events.toString());
	}

	@Test
	public void thirdPartyDialogHiddenEntriesAndCancel() throws Exception {
		YYHLoginActivity a = openLogin();
		click(a, "weChatLogin");
		Dialog third = ShadowDialog.getLatestDialog();
		assertTrue(text(third, "tv_message").contains("第三方账号登录"));
		assertEquals("下载客户端并登录", text(third, "btn_submit"));
		// Closing dismisses the dialog and leaves the login form in place.
		click(third, "iv_close");
		assertFalse(third.isShowing());

		click(a, "switchFastLogin");
		// Some user names act as soon as they are typed: ".info" toasts the version and type, and
		// ".debug" sets Logger.debugModel, which setDebugModel(false) cleared just before.
		type(a, "username", ".info");
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("版本号：.+\n类型：单机"));
		YYHSDKAPI.setDebugModel(false);
		type(a, "username", ".debug");
		assertTrue(Logger.debugModel);
		// This address makes the form check the app's registration with the service; success shows
		// a toast.
		type(a, "username", "test@sdk.example"); // the app registration check against the service
		waitFor(() -> "验证成功".equals(ShadowToast.getTextOfLatestToast()));

		// Closing the screen reports onLoginCancel.
		click(a, "iv_close");
		assertTrue(a.isFinishing());
		assertEquals("[cancel]", events.toString());
	}

	@Test
	public void tooOldMarketClientDialogClosedReportsCancel() throws Exception {
		PackageInfo market = new PackageInfo(); // installed, but answers no login action
		market.packageName = "com.yingyonghui.market";
		shadowOf(host.getPackageManager()).installPackage(market);
		YYHLoginActivity a = openLogin();
		Dialog old = ShadowDialog.getLatestDialog();
		// Cancelling the old-client dialog and running the posted work closes the login screen and
		// reports cancel.
		old.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertEquals("[cancel]", events.toString());
	}

	@Test
	public void registerByEmail() throws Exception {
		YYHLoginActivity a = openLogin();
		click(a, "regist");
		assertEquals("注册即表示同意《示例商店用户注册协议》", text(a, "tv_registration_agreement"));
		String email = "u" + System.nanoTime() + "@mail.example";
		type(a, "edit_register_email", email);
		// The code is read back under type 0, with the email address as receiver.
		String code = sendCaptcha(a, "edit_register_captcha", 0, email);
		assertEquals("验证码已发送至邮箱", ShadowToast.getTextOfLatestToast());
		((CaptchaEditText) v(a, "edit_register_captcha")).setText(code);
		type(a, "edit_register_password", "secret1");
		click(a, "btn_regist");
		waitFor(a::isFinishing); // registered, then logged in with the new account's ticket
		// The new account's user name is the email address itself.
		assertEquals("[login " + email + "]", events.toString());
	}

	@Test
	public void retrievePasswordThenLogIn() throws Exception {
		String phone = newFastAccount().phone;
		// Clearing both the saved account and the current one makes the screen show the form
		// instead of logging in with a saved ticket.
		AccountManager.clearAccount(host);
		AccountManager.setAccount(host, null);
		YYHLoginActivity a = openLogin();
		click(a, "retrieve_password");
		click(a, "radio_retrievePassword_mail");
		// The mail option shows the email field; the test then switches back to the phone option.
		assertEquals(View.VISIBLE, v(a, "edit_retrievePassword_email").getVisibility());
		click(a, "radio_retrievePassword_phone");
		type(a, "edit_retrievePassword_phone", phone);
		((CaptchaEditText) v(a, "edit_retrievePassword_captcha")).setText(sendCaptcha(a, "edit_retrievePassword_captcha", 1, phone));
		type(a, "edit_retrievePassword_password", "new-pass1");
		click(a, "button_retrievePassword_confirm");
		// A successful reset returns to the login form, whose login button appears again.
		waitFor(() -> has(a, "login"));
		passwordLogin(a, phone, "new-pass1");
		waitFor(a::isFinishing);
		assertEquals(phone, AccountManager.getAccount().phone);
		SavedAccount recorded = SavedAccount.loadSavedAccounts(host).get(0); // the record the form offers next time
		assertEquals(phone, recorded.accountName);
		// The saved record holds the phone and the new password as typed.
		assertEquals("new-pass1", recorded.password);
	}

	@Test
	public void gsouAccountCompletedByBindingPhone() throws Exception {
		YYHLoginActivity a = openLogin();
		passwordLogin(a, "gsou1005", "gsou1005");
		// Logging in with a gsou account does not finish the login; the completion stage appears
		// instead.
		waitFor(() -> has(a, "button_perfectGsouAccount_confirm"));
		String phone = newPhone();
		type(a, "edit_perfectGsouAccount_phone", phone);
		((CaptchaEditText) v(a, "edit_perfectGsouAccount_captcha")).setText(sendCaptcha(a, "edit_perfectGsouAccount_captcha", 2, phone));
		click(a, "button_perfectGsouAccount_confirm");
		waitFor(a::isFinishing);
		assertEquals("[login gsou1005]", events.toString());
		// After a phone is bound, the current account is no longer in the gsou state, and only
		// then is login reported.
		assertFalse(AccountManager.getAccount().isGsouLoginState());
	}

	@Test
	public void forcedRealNameAfterLogin() throws Exception {
		YYHLoginActivity a = openLogin();
		passwordLogin(a, "player02", "pass5678");
		// This account must pass real-name verification before login completes.
		waitFor(() -> has(a, "button_authentication_submit"));
		Account kept = AccountManager.getAccount(); // the form as restored after the process was gone
		// With no current account, a new AuthenticationFragment is added and removed. commitNow
		// runs its lifecycle at once, so any failure there surfaces in the test. The account is
		// put back before the visible form is used.
		AccountManager.setAccount(host, null);
		AuthenticationFragment restored = AuthenticationFragment.newInstance(0);
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, restored).commitNow();
		a.getSupportFragmentManager().beginTransaction().remove(restored).commitNow();
		AccountManager.setAccount(host, kept);
		// The voice captcha view stays hidden until a text code has been sent.
		assertEquals(View.GONE, v(a, "edit_authentication_voiceCaptcha").getVisibility());
		String phone = newPhone();
		type(a, "edit_authentication_phone", phone);
		((CaptchaEditText) v(a, "edit_authentication_captcha")).setText(sendCaptcha(a, "edit_authentication_captcha", 2, phone));
		type(a, "edit_authentication_name", "王五");
		type(a, "edit_authentication_idcard", "110101199001011234");
		click(a, "button_authentication_submit");
		waitFor(a::isFinishing);
		assertTrue(ShadowToast.showedToast("实名认证成功"));
		// Login is reported once, and only after verification succeeds.
		assertEquals("[login player02]", events.toString());
		assertTrue(AccountManager.getAccount().isRealNameAuthentication());
	}
}
