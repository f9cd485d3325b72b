/*
 * Robolectric tests that start the game through KengSDK and check what reaches the game's events
 * list from the ad plug-in, the pay plug-in and the debug panel. The KengServer test server is
 * started once for the class, and tests that need sign-in also start SignInServer on port 443. The
 * game, its recorded events and its started activities come from PluginTestSupport helpers.
 * waitFor keeps running the main looper until its condition holds.
 */
package com.dorletor;

import static lib.core.PluginTestSupport.edit;
import static lib.core.PluginTestSupport.events;
import static lib.core.PluginTestSupport.find;
import static lib.core.PluginTestSupport.game;
import static lib.core.PluginTestSupport.panel;
import static lib.core.PluginTestSupport.started;
import static lib.core.PluginTestSupport.startGame;
import static testsupport.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.iapppay.sdk.main.IAppPay;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.dialog.AuthenticationDialog;
import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.ui.YYHSplashActivity;
import com.selrovan.usersdk.utils.ResourceUtils;
import com.yyh.sdk.YYHSDKAPI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.factorys.PublicizesFactory;
import rentebex.handler.PayOrderIDHandler;
import rentebex.ipk.agent.activity.PayActivity;
import rentebex.modules.BaseAd;
import testsupport.StubServers;

/** The older plug-in API (rentebex.ipk) with Mintegral ads and the YYHPay pay plug-in, through KengSDK. */
@RunWith(RobolectricTestRunner.class)
public class IpkPluginsTest {

	@BeforeClass
	public static void servers() {
		// Started once before any test, because starting the game makes it ask the server on port
		// 18090 for its online document.
		StubServers.start("KengServer", 18090); // before the app asks for its online document
	}

	@Test
	public void mintegralInterstitialAndRewardVideoReachTheGame() throws Exception {
		KengSDK sdk = startGame();
		// Waits until both placements report that they are available before anything is shown.
		waitFor(() -> sdk.isAvailable("min_inter") && sdk.isAvailable("min_video"));
		sdk.showAd("min_inter");
		Dialog ad = ShadowDialog.getLatestDialog();
		// The interstitial shows as a Dialog whose window holds a TextView with the placement's ad
		// text. Clicking the first child of its content view records the click, and dismissing the
		// dialog records the close.
		assertNotNull(find(ad.getWindow().getDecorView(), TextView.class, "AD min_inter_keng5"));
		((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
		ad.dismiss();
		sdk.showVideoAd("min_video");
		// Idling the main looper lets the video run and deliver its show and reward events.
		shadowOf(Looper.getMainLooper()).idle();
		sdk.showAd("min_inter"); // used up: the game hears an error and the plug-in loads again
		waitFor(() -> sdk.isAvailable("min_inter"));
		// Expected order: interstitial show, click and close, then video show and reward, then the
		// error from the used-up interstitial.
		assertEquals(Arrays.asList("show", "click", "close", "video show", "reward", "error"), events);
		((BaseAd) PublicizesFactory.getZAdFormClass("com.dorletor.LibAdMin.SDKVideo")).onLoad(); // as the debug panel does
		// The video placement was reloaded directly through PublicizesFactory, as the debug panel
		// does, so it becomes available again.
		waitFor(() -> sdk.isAvailable("min_video"));
		// The next video is closed before its end, so only "video show" is added and no reward
		// follows.
		MTGRewardVideoHandler.closeNextBeforeEndForTest();
		sdk.showVideoAd("min_video"); // closed before its end: no reward
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("show", "click", "close", "video show", "reward", "error", "video show"), events);
	}

	@Test
	public void yyhPayInitsTheAccountSdkAndShowsItsSplashAfterThreeSeconds() throws Exception {
		StubServers.start("SignInServer", 443);
		startGame();
		// The pay plug-in's init copied the app id from the manifest into YYHSDKAPI.cpInfo.
		assertEquals("yyh_keng5", YYHSDKAPI.cpInfo.appid);
		// the init entry of the business log, sent by singleInit with the game's id and key from the manifest
		waitFor(() -> ShadowLog.getLogsForTag("SelroVanRequest").stream()
				.anyMatch(log -> log.msg.startsWith("BusinessLogRequest - {") && log.msg.contains("\"status\":0")));
		// The splash must not start before three seconds: at 2.9 s nothing has started, and 200 ms
		// later exactly the splash activity has started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertTrue(started().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(Arrays.asList(YYHSplashActivity.class.getName()), started());
	}

	/** pay(1) as the game calls it: the pay-way list, then YYHSDKAPI.startPay with its real-name check. */
	private void payThroughTheWayList(KengSDK sdk) throws Exception {
		sdk.pay(1);
		// Waiting for an order id gives the pay request time to reach the point where PayActivity
		// has been started.
		waitFor(() -> PayOrderIDHandler.getOrderID() != null);
		Intent ways = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), ways.getComponent().getClassName());
		// Builds the started PayActivity from the same intent, so that its buttons can be clicked.
		PayActivity list = Robolectric.buildActivity(PayActivity.class, ways).setup().get();
		find(list.getWindow().getDecorView(), Button.class, "网银支付").performClick();
		// Choosing a pay way finishes the list activity.
		assertTrue(list.isFinishing());
		// The account has no real-name details, so the authentication dialog appears; the helper
		// then clicks its close view.
		Dialog realName = ShadowDialog.getLatestDialog();
		assertTrue(realName instanceof AuthenticationDialog && realName.isShowing());
		realName.findViewById(ResourceUtils.getIdResId(game, "yyh_image_authenticationDialog_close")).performClick();
	}

	@Test
	public void payIsUnpaidUntilTheBillingAnswersPaidThenTheGoodsComeAndTheOrderIsCleared() throws Exception {
		StubServers.start("SignInServer", 443);
		startGame();
		// The second startGame rebuilds the game's activity, and the pay must still work through
		// the sdk it returns.
		KengSDK sdk = startGame(); // the game's activity made again (the screen turned)
		Account account = new Account();
		account.userName = "player1";
		account.userId = 1001;
		account.ticket = "t1001";
		// The account is set directly instead of signing in, and it has no real-name details, so
		// every pay shows the authentication dialog.
		AccountManager.setAccount(game, account); // signed in, no real-name details
		started();
		payThroughTheWayList(sdk);
		// The first pay ends unpaid: the game hears "pay 1 false", and the order id is kept.
		waitFor(() -> events.contains("pay 1 false"));
		assertNotNull(PayOrderIDHandler.getOrderID());

		// With the public key from answerPaidForTest, the billing answers paid on the next
		// attempt.
		YYHSDKAPI.cpInfo.publicKey = IAppPay.answerPaidForTest();
		payThroughTheWayList(sdk);
		waitFor(() -> events.contains("pay 1 true"));
		// After the paid answer the events hold both results in order, and the order id is
		// cleared.
		assertEquals(Arrays.asList("pay 1 false", "pay 1 true"), events);
		assertNull(PayOrderIDHandler.getOrderID());
	}

	@Test
	public void debugPanelPaysThroughThePayWaysAndItsSimulatedPaymentClaimsTheOrder() throws Exception {
		startGame();
		Dialog panel = panel();
		started();
		// Entering "2" in the panel's pay_btn field starts a pay for id 2, which the started
		// PayActivity carries in its payId extra.
		edit(panel, R.id.pay_btn, "2");
		waitFor(() -> PayOrderIDHandler.getOrderID() != null);
		Intent ways = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), ways.getComponent().getClassName());
		assertEquals(2, ways.getIntExtra("payId", 0));
		// The list is closed with back; the simulated payment through pay_moni then reports paid
		// for the same id, so the events show unpaid then paid, and the order id is cleared.
		Robolectric.buildActivity(PayActivity.class, ways).setup().get().onBackPressed();
		edit(panel, R.id.pay_moni, "2");
		assertEquals(Arrays.asList("pay 2 false", "pay 2 true"), events);
		assertNull(PayOrderIDHandler.getOrderID());
	}
}
