/*
 * Tests ad points through KengSDK with the real PublicizesHandler but with TestConfig, which maps
 * platform "wanzhuan" to the small Inter, Video and Banner classes here and gives no class for any
 * other platform. Those classes append their own words to events and call the SDK's listeners
 * synchronously, while the game's listeners append "game:" words to the same list. One ordered
 * list therefore shows both what the plug-in did and what the game heard. In the setup, the config
 * is swapped in before initCore, and the game listeners are registered after it.
 */
package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rentebex.config.PublicizesConfig;
import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.factorys.PublicizesFactory;
import rentebex.handler.PublicizesHandler;
import rentebex.listeners.AdListener;
import rentebex.listeners.VideoAdListener;
import rentebex.modules.BannerAd;
import rentebex.modules.InterstitialAd;
import rentebex.modules.VideoAd;
import testsupport.MainLooper;
import testsupport.StubServers;

/**
 * The ad framework through KengSDK with the backend's plans and points. The ad plug-ins have
 * their own tests, so platform "wanzhuan" is given small test ads here.
 */
@RunWith(RobolectricTestRunner.class)
public class KengSDKAdTest {

	/**
	 * Shared by the plug-in classes and the game listeners; cleared before each test.
	 */
	static final List<String> events = new ArrayList<>();
	/**
	 * Read by Video.isLoaded; reset to true before each test and set false where a test needs an
	 * unloaded video.
	 */
	static boolean videoLoaded;

	public static class Inter extends InterstitialAd {
		AdListener listener;
		@Override public void onInit(AdListener l) { listener = l; }
		@Override public Boolean isLoaded() { return true; }
		@Override public void onLoad() { }
		/**
		 * Shows and closes in one call, so a single interstitial gives "game: show" and "game:
		 * close" back to back.
		 */
		@Override public void onShow() { events.add("inter"); listener.onShow(); listener.onClose(); }
	}

	public static class Video extends VideoAd {
		VideoAdListener listener;
		@Override public void onInit(VideoAdListener l) { listener = l; }
		@Override public Boolean isLoaded() { return videoLoaded; }
		/**
		 * Records load requests, so a test can see the framework ask for one when the video was
		 * not ready.
		 */
		@Override public void onLoad() { events.add("video load"); }
		@Override public void onShow() { events.add("video"); listener.onShow(); listener.onReward(); }
	}

	public static class Banner extends BannerAd {
		/**
		 * The listener is dropped, so the game hears nothing for banners and only the plug-in's
		 * own words appear.
		 */
		@Override public void onInit(AdListener l) { }
		@Override public void onClose() { events.add("banner close"); }
		@Override public Boolean isLoaded() { return true; }
		@Override public void onLoad() { }
		@Override public void onShow() { events.add("banner"); }
	}

	static class TestConfig extends PublicizesConfig {
		TestConfig() { super("rentebex_publicizes.json"); }
		@Override public String getAdClassName(String p) { return "wanzhuan".equals(p) ? Inter.class.getName() : null; }
		@Override public String getVideoClassName(String p) { return "wanzhuan".equals(p) ? Video.class.getName() : null; }
		@Override public String getBannerClassName(String p) { return "wanzhuan".equals(p) ? Banner.class.getName() : null; }
		/**
		 * No start or init class for any platform, so only the three mapped ad kinds come from
		 * this config.
		 */
		@Override public String getStartClassName(String p) { return null; }
		@Override public String getInitClassName(String p) { return null; }
	}

	KengSDK sdk;

	@BeforeClass
	public static void server() {
		StubServers.start("KengServer", 18090);
	}

	@Before
	public void game() throws Exception {
		events.clear();
		// Reset because it is static and a test may have set it false.
		videoLoaded = true;
		KengTestSupport.waitForOnline();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = KengSDK.init(activity);
		// Set through the handler's public field before initCore, so initialisation reads
		// TestConfig.
		PublicizesHandler.getInstance().config = new TestConfig();
		sdk.initCore();
		KengSDKEvents.setAdListener(new AdListener() {
			@Override public void onShow() { events.add("game: show"); }
			@Override public void onError(int code, String msg) { events.add("game: error"); }
			@Override public void onClick() { }
			@Override public void onClose() { events.add("game: close"); }
		});
		KengSDKEvents.setVideoAdListener(new VideoAdListener() {
			@Override public void onShow() { }
			@Override public void onReward() { events.add("game: reward"); }
			@Override public void onError(int code, String msg) { events.add("game: video error"); }
		});
	}

	@Test
	public void pointsShowTheirPlansAdsEveryIntervalAndTheGameHearsOfThem() {
		sdk.showAd("game_over1"); // interval 2: the first call only counts
		sdk.showAd("game_over1");
		sdk.showAd("game_over1");
		sdk.clearAdIntervalCount("game_over1");
		sdk.showAd("game_over1");
		sdk.showAd("game_over1");
		// Traced with interval 2: call 1 errs, call 2 shows and closes, call 3 errs; after the
		// clear, call 4 errs and call 5 shows again.
		assertEquals(Arrays.asList("game: error", "inter", "game: show", "game: close", "game: error", "game: error",
				"inter", "game: show", "game: close"), events);

		events.clear();
		assertTrue(sdk.isAvailable("video_reward"));
		sdk.showVideoAd("video_reward");
		sdk.showBannerAd("main_banner");
		// currentBannerAd is the very instance the factory keeps under the Banner class name.
		assertSame(PublicizesFactory.getZAdFormClass(Banner.class.getName()), PublicizesHandler.getInstance().currentBannerAd);
		sdk.closeBanner();
		assertNull(PublicizesHandler.getInstance().currentBannerAd);
		assertEquals(Arrays.asList("video", "game: reward", "banner", "banner close"), events);
	}

	@Test
	public void anUnknownPointOrAnUnloadedAdGivesTheGameAnError() {
		videoLoaded = false;
		assertFalse(sdk.isAvailable("video_reward"));
		sdk.showVideoAd("video_reward");
		sdk.showAd("no_such_point");
		// The unloaded video causes a load request before the game hears its error; the unknown
		// point gives the plain ad error.
		assertEquals(Arrays.asList("video load", "game: video error", "game: error"), events);
	}
}
