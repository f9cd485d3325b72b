/*
 * Shared setup and view helpers for screen tests. Each test starts the stub sign-in server, a host
 * activity and an SDK init whose account callback writes logout and switch events into events,
 * with no current account. Screens are opened by letting the SDK start them from the host, then
 * building that intent with Robolectric. Views are found by resource name through ResourceUtils,
 * and every click runs the main looper so posted work settles before the next assert. loggedIn,
 * newFastAccount and current put an account in place without any screen.
 */
package com.selrovan.usersdk.ui;

import static com.selrovan.usersdk.SignInTestBase.call;
import static com.selrovan.usersdk.SignInTestBase.captchaSent;
import static com.selrovan.usersdk.SignInTestBase.newPhone;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainLooper.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.model.ErrorMsg;
import com.selrovan.usersdk.request.CaptchaSendRequest;
import com.selrovan.usersdk.request.FastLoginRequest;
import com.selrovan.usersdk.request.LoginRequest;
import com.selrovan.usersdk.utils.AccountJsonParser;
import com.selrovan.usersdk.utils.DesCipher;
import com.selrovan.usersdk.utils.MessageStore;
import com.selrovan.usersdk.utils.ResourceUtils;
import com.yyh.sdk.AccountCallback;
import com.yyh.sdk.CPInfo;
import com.yyh.sdk.LoginCallback;
import com.yyh.sdk.YYHSDKAPI;

import testsupport.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The account SDK's screens, opened for real under Robolectric against stubs/SignInServer.java (HTTPS, port 443). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class ScreenTestBase {
	Activity host;
	final List<String> events = new ArrayList<>();

	@Before
	public void startSdk() {
		StubServers.start("SignInServer", 443);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		CPInfo info = new CPInfo();
		info.loginId = 10001;
		info.loginKey = "key10001";
		info.appid = "yyh_keng5";
		info.orientation = 1;
		YYHSDKAPI.singleInit(host, info, new AccountCallback() {
			@Override
			public void onLogout() {
				events.add("logout");
			}

			@Override
			public void onSwitchAccount(Account old, Account now) {
				// Names both accounts, so tests can check which way a switch went.
				events.add("switch " + old.userName + " to " + now.userName);
			}
		});
		AccountManager.setAccount(host, null);
	}

	/** MessageStore is a process-wide singleton on its first context: each test starts and leaves it unmade, as a new process. */
	@Before
	@After
	public void dropMessageStore() throws Exception {
		// Cleared by reflection before and after each test, so the next getInstance builds the
		// store anew from the current context.
		Field instance = MessageStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** YYHSDKAPI.login: the login activity it starts, created with that intent. */
	YYHLoginActivity openLogin() throws Exception {
		YYHSDKAPI.login(host, new LoginCallback() {
			@Override
			public void onLoginSuccess(Activity activity, Account account) {
				events.add("login " + account.userName);
			}

			@Override
			public void onLoginError(Activity activity, ErrorMsg error) {
				events.add("error " + error.message);
			}

			@Override
			public void onLoginCancel() {
				events.add("cancel");
			}
		});
		// The activity comes from the host's next started intent, so login must be the last thing
		// the host started.
		return start(YYHLoginActivity.class);
	}

	/** Builds the activity that the host (or a given activity) has just started. */
	<T extends Activity> T start(Class<T> type) {
		return start(type, host);
	}

	<T extends Activity> T start(Class<T> type, Activity from) {
		// Takes the next intent the given activity started and fails if it targets another class,
		// using the class name as the failure message.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		// Building with that intent lets the activity read its extras; idle then runs what it
		// posted while being created.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T v(Object root, String name) {
		// The id is resolved by name at run time. The root may be an Activity, a Dialog or a View,
		// and a missing view fails with its name.
		int id = ResourceUtils.getIdResId(org.robolectric.RuntimeEnvironment.getApplication(), name);
		View view = root instanceof Activity ? ((Activity) root).findViewById(id)
				: root instanceof android.app.Dialog ? ((android.app.Dialog) root).findViewById(id) : ((View) root).findViewById(id);
		assertTrue("no view " + name, view != null);
		return (T) view;
	}

	static boolean has(Activity activity, String name) {
		// Unlike v, a missing view gives false, so callers can wait for a stage to appear.
		return activity.findViewById(ResourceUtils.getIdResId(activity, name)) != null;
	}

	static void type(Object root, String name, String text) {
		((TextView) v(root, name)).setText(text);
	}

	static void click(Object root, String name) {
		v(root, name).performClick();
		// Running the main looper after each click lets the handlers and dialogs it posted take
		// effect.
		idle();
	}

	static String text(Object root, String name) {
		return ((TextView) v(root, name)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a captcha field's own send button and gives the code that went out. */
	static String sendCaptcha(Object root, String field, int type, String receiver) throws Exception {
		click(v(root, field), "get_captcha");
		// The button turning to the resend countdown shows the send succeeded; only then is the
		// code read back.
		waitFor(() -> text(v(root, field), "get_captcha").startsWith("再次发送"));
		return captchaSent(type, receiver);
	}

	/** Logs in directly (no screen) and makes the account current: the state a game has after login. */
	Account loggedIn(String login, String password) throws Exception {
		// Uses the host as context; the parsed account then goes through current.
		return current(call(cb -> new LoginRequest(host, login, DesCipher.encrypt(password), cb)));
	}

	/** A new SMS fast-login account (property 1, with a phone), current. */
	Account newFastAccount() throws Exception {
		String phone = newPhone();
		// The send's answer is not checked; the code is read back from the server instead.
		call(cb -> new CaptchaSendRequest(host, 9, phone, false, cb));
		String code = captchaSent(9, phone);
		return current(call(cb -> new FastLoginRequest(host, phone, code, cb)));
	}

	Account current(String json) {
		Account account = AccountJsonParser.parseUserInfo(json).account;
		account.loginWay = "way_login"; // as the login form sets it
		// Made current for the host, so screens opened afterwards start from this account.
		AccountManager.setAccount(host, account);
		return account;
	}
}
