/*
 * Sets up the account SDK for request-level tests. Each test starts the stub sign-in server, a
 * Robolectric activity and a fresh SDK init with no current account. Tests build a request through
 * call, which runs it and hands back its raw JSON, then parse that with AccountJsonParser and
 * assert success with ok. The helpers chain these calls: captcha sends a code and reads it back
 * from the server's test path, and fastLogin registers a new phone, leaving the account current
 * and the number in phone.
 */
package com.selrovan.usersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static testsupport.MainLooper.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.model.AccountWrapper;
import com.selrovan.usersdk.model.GiftPack;
import com.selrovan.usersdk.model.NotificationRecord;
import com.selrovan.usersdk.request.ActivityCodeRequest;
import com.selrovan.usersdk.request.ActivityListRequest;
import com.selrovan.usersdk.request.ApiRequest;
import com.selrovan.usersdk.request.CaptchaSendRequest;
import com.selrovan.usersdk.request.FastLoginRequest;
import com.selrovan.usersdk.request.LoginRequest;
import com.selrovan.usersdk.request.ResponseCallback;
import com.selrovan.usersdk.utils.AccountJsonParser;
import com.selrovan.usersdk.utils.DesCipher;
import com.yyh.sdk.AccountCallback;
import com.yyh.sdk.CPInfo;
import com.yyh.sdk.PayParams;
import com.yyh.sdk.PayResultCallback;
import com.yyh.sdk.YYHSDKAPI;

import testsupport.StubServers;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

/** Account SDK against the sign-in stand-in (stubs/SignInServer.java, HTTPS on port 443, hosts from stubs/hosts). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class SignInTestBase {
	/**
	 * Lets call build any request around the callback it supplies, so one waiting routine serves
	 * every request type.
	 */
	public interface Make {
		ApiRequest make(ResponseCallback callback);
	}

	static final Random random = new Random();
	Activity activity;
	Context ctx;
	/**
	 * Filled by the AccountCallback given to singleInit; tests compare it with the logout and
	 * switch events they expect.
	 */
	final List<String> events = new ArrayList<>();
	String phone;

	@Before
	public void startSdk() {
		StubServers.start("SignInServer", 443);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ctx = activity.getApplicationContext();
		CPInfo info = new CPInfo();
		info.loginId = 10001;
		info.loginKey = "key10001";
		info.appid = "yyh_keng5";
		YYHSDKAPI.singleInit(activity, info, new AccountCallback() {
			@Override
			public void onLogout() {
				events.add("logout");
			}

			@Override
			public void onSwitchAccount(Account old, Account now) {
				events.add("switch");
			}
		});
		// Drops any account left by an earlier test, so each test starts logged out.
		AccountManager.setAccount(ctx, null);
		AccountManager.rememberActivity(activity);
	}

	/** Runs the request and gives its answer once the main looper has delivered it. */
	public static String call(Make make) throws Exception {
		// Index 0 holds the success body and index 1 the error text; whichever is set first ends
		// the wait.
		final String[] got = new String[2];
		make.make(new ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				got[0] = response;
			}

			@Override
			public void onError(Exception e) {
				got[1] = "network error " + e;
			}
		}).execute();
		waitFor(() -> got[0] != null || got[1] != null);
		// A network error fails the test, with the error's own text as the failure message.
		assertNull(got[1], got[1]);
		return got[0];
	}

	static AccountWrapper ok(String json) {
		AccountWrapper w = AccountJsonParser.parseUserInfo(json);
		// When the status is not 0, the server's message becomes the failure text.
		assertEquals(w.message, 0, w.status);
		return w;
	}

	/** Sends a captcha through CaptchaSendRequest and reads the code that went out. */
	String captcha(int type, String receiver) throws Exception {
		ok(call(cb -> new CaptchaSendRequest(ctx, type, receiver, false, cb)));
		return captchaSent(type, receiver);
	}

	/** The code the stand-in sent last to receiver for this captcha type (its test-only path). */
	public static String captchaSent(int type, String receiver) throws Exception {
		URL url = new URL("https://api.appshop.example/appshop-usersdk/test/captcha?type=" + type + "&receiver="
				+ URLEncoder.encode(receiver, "UTF-8"));
		try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
			// The "\\A" delimiter makes Scanner return the whole body as one token; the code is
			// read from data.code of the JSON.
			return new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("data").getString("code");
		}
	}

	public static String newPhone() {
		// nextInt(899999999) gives 0 to 899999998, so the suffix runs from 100000000 to 999999998.
		// The result is always eleven digits starting with 13; for example, 0 gives 13100000000.
		return "13" + (100000000 + random.nextInt(899999999));
	}

	static String newEmail() {
		// nanoTime keeps each address distinct within the run.
		return "u" + System.nanoTime() + "@mail.example";
	}

	Account login(String login, String password) throws Exception {
		// The password is encrypted with DesCipher before the request is built. The parsed account
		// is then made current, so later calls see it.
		Account account = ok(call(cb -> new LoginRequest(ctx, login, DesCipher.encrypt(password), cb))).account;
		AccountManager.setAccount(ctx, account);
		return account;
	}

	/** SMS fast login of a new phone number (kept in phone): a new fast account. */
	Account fastLogin() throws Exception {
		final String number = newPhone();
		// Kept in the field so that later captchas, such as the reset one, can go to the same
		// number.
		phone = number;
		// The code is read back for the same type and number it was sent for.
		String code = captcha(9, number);
		Account account = ok(call(cb -> new FastLoginRequest(ctx, number, code, cb))).account;
		AccountManager.setAccount(ctx, account);
		return account;
	}

	GiftPack gift(Account account, long id) throws Exception {
		// Lists the first 20 activities, from offset 0, for this app's package and returns the one
		// with the given id. A missing id fails the test rather than returning null.
		for (GiftPack g : AccountJsonParser.parseCouponList(call(cb -> new ActivityListRequest(ctx, account.ticket,
				ctx.getPackageName(), 0, 20, cb))).gifts) {
			if (g.id == id) {
				return g;
			}
		}
		throw new AssertionError("no gift " + id);
	}

	NotificationRecord claim(Account account, long id) throws Exception {
		// Claims the gift for the account and parses the grant record; callers check its kind,
		// state and description.
		return AccountJsonParser.parseCouponGrant(call(cb -> new ActivityCodeRequest(ctx, account.ticket,
				ctx.getPackageName(), id, cb)));
	}

	/** YYHSDKAPI.startPay of one order; the answer is added to got. */
	void pay(List<String> got) {
		// The order is always the same; only the callback decides what is recorded: "paid", or
		// "pay failed" followed by the code.
		YYHSDKAPI.startPay(activity, new PayParams().buildWaresid(1).buildWaresName("金币").buildCporderid("o1")
				.buildPrice(600), new PayResultCallback() {
			@Override
			public void onPaySuccess(int code, String info) {
				got.add("paid");
			}

			@Override
			public void onPayFaild(int code, String info) {
				got.add("pay failed " + code);
			}
		});
	}
}
