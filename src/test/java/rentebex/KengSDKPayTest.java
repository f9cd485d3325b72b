/*
 * Tests that an order which was paid but never given its goods is claimed through KengSDK.pay.
 * Setup creates an order for pay id 7 through PayOrderIDHandler and marks it paid directly on the
 * server. It then calls PayOrderIDHandler.init again, so the waiting data holds the order for pay
 * id 7. pay(7) must then open PayOrderIDExchangeActivity instead of paying, and a click on the
 * order's row claims it. The pay listener records each result as "payId:success", and the tests
 * compare these records.
 */
package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rentebex.activitys.PayOrderIDExchangeActivity;
import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.handler.PayOrderIDHandler;
import rentebex.listeners.CommonCallListener;
import rentebex.utils.Utils;
import testsupport.MainLooper;
import testsupport.StubServers;

/** A paid order whose goods were never given is claimed through KengSDK.pay. */
@RunWith(RobolectricTestRunner.class)
public class KengSDKPayTest {

	/**
	 * Filled by the pay listener with entries such as "7:true"; while it is empty, the game has
	 * been given no goods.
	 */
	final List<String> results = new ArrayList<>();
	KengSDK sdk;
	Activity game;
	String orderId;

	@BeforeClass
	public static void server() {
		StubServers.start("KengServer", 18090);
	}

	/** The app registers an order for pay id 7; the backend has it paid; the next start lists it. */
	@Before
	public void paidOrderFromAnEarlierRun() throws Exception {
		KengTestSupport.waitForOnline();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = KengSDK.init(game);
		KengSDKEvents.setPayListener((success, payId) -> results.add(payId + ":" + success));
		// A one-element array lets the anonymous listener set the flag while the local variable
		// stays effectively final.
		final boolean[] created = {false};
		PayOrderIDHandler.createOrder(7, new CommonCallListener() {
			@Override public void onSuccess() { created[0] = true; }
			@Override public void onError(int code, String msg) { }
		});
		MainLooper.waitFor(() -> created[0]);
		orderId = PayOrderIDHandler.getOrderID();
		// The test marks the order paid on the server itself; the app takes no part in this
		// request.
		KengTestSupport.get("order/paid?orderId=" + orderId);
		// Asks the server again for waiting orders; the wait below holds until pay id 7 has one,
		// or fails after 15 s.
		PayOrderIDHandler.init();
		MainLooper.waitFor(() -> PayOrderIDHandler.getOrderIDDataAt(7) != null);
	}

	/** pay(7) opens the order list instead of paying again, and a click on the order claims it. */
	private PayOrderIDExchangeActivity payAndClickTheOrder() {
		sdk.pay(7);
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(PayOrderIDExchangeActivity.class.getName(), next.getComponent().getClassName());
		PayOrderIDExchangeActivity list = Robolectric.buildActivity(PayOrderIDExchangeActivity.class, next).setup().get();
		ListView view = (ListView) list.findViewById(R.id.rentebex_payorder_list);
		// Only the row whose text contains this order id is clicked, so rows for other orders on
		// the same device are left alone.
		for (int i = 0; i < view.getCount(); i++) {
			if (String.valueOf(view.getItemAtPosition(i)).contains(orderId)) {
				shadowOf(view).performItemClick(i);
			}
		}
		return list;
	}

	@Test
	public void aWaitingOrderIsClaimedFromTheListAndTheGameGetsItsGoods() throws Exception {
		PayOrderIDExchangeActivity list = payAndClickTheOrder();
		MainLooper.waitFor(() -> !results.isEmpty());
		assertEquals(Arrays.asList("7:true"), results);
		assertNull(PayOrderIDHandler.getOrderIDDataAt(7));
		// After the claim, the list either closes or stays open because other orders are still
		// waiting.
		assertTrue(list.isFinishing() || PayOrderIDHandler.hasWaiting());
	}

	@Test
	public void anOrderAlreadyClaimedGivesNoGoodsTwice() throws Exception {
		// Claims the order on the server first, with the device id the app uses, so the app's own
		// claim is refused as "claimed".
		KengTestSupport.get("order/claim?appid=keng5&deviceId=" + Utils.getDeviceId() + "&orderId=" + orderId);
		payAndClickTheOrder();
		MainLooper.waitFor(() -> ShadowToast.getLatestToast() != null);
		// The toast shows the server's msg after the failure text.
		assertEquals("领取失败：claimed", ShadowToast.getTextOfLatestToast());
		assertTrue(results.isEmpty());
		// The order data for pay id 7 remains, because the failed claim removed nothing.
		assertNotNull(PayOrderIDHandler.getOrderIDDataAt(7));
	}
}
