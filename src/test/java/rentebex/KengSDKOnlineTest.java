/*
 * Checks what the game reads from the online document once KengSDK has it: string values with a
 * fallback, on/off switches, the review flag and ad parameters per point. It also checks what the
 * SDK answers before the start-up request is answered, and that the document is still there for
 * the next start. Both tests use the KengSDK singleton and the server on port 18090.
 */
package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rentebex.core.KengSDK;
import rentebex.handler.OnlineHandler;
import testsupport.MainLooper;
import testsupport.StubServers;

/** Online parameters from the backend through KengSDK. */
@RunWith(RobolectricTestRunner.class)
public class KengSDKOnlineTest {

	@BeforeClass
	public static void server() {
		// StubServers returns at once if this name was started or port 18090 already answers, so
		// every test class can call it.
		StubServers.start("KengServer", 18090);
	}

	@Test
	public void onlineDocumentReachesTheGame() throws Exception {
		KengTestSupport.waitForOnline();
		KengSDK sdk = KengSDK.getInstance();
		assertEquals("10001", sdk.getOnlineData("service_qq", "none"));
		// A key that is not in the document gives back the fallback passed in.
		assertEquals("none", sdk.getOnlineData("no_such_value", "none"));
		assertTrue(sdk.isOpen("open_comment"));
		assertFalse(sdk.isOpen("open_exchange"));
		assertFalse(sdk.isInReview());
		assertEquals("500", sdk.getAdParamsConfig("game_over1").getValue("delay"));
		assertNull(sdk.getAdParamsConfig("no_such_point"));
		// a point config is asked before the switch: game_over1 has no loaded ad
		assertFalse(sdk.isOpen("game_over1"));
	}

	@Test
	public void withoutDocumentTheGameIsInReviewAndTheLastDocumentIsKept() throws Exception {
		KengSDK sdk = KengSDK.getInstance();
		// the start-up request has not been answered yet
		assertTrue(sdk.isInReview());
		assertEquals("none", sdk.getOnlineData("service_qq", "none"));
		KengTestSupport.waitForOnline();
		// the next start has the last document before the backend answers again
		assertNotNull(new OnlineHandler().getDocument());
	}
}
