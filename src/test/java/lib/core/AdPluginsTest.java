/*
 * Runs the ad plug-ins end to end through KengSDK under Robolectric, against the KengServer from
 * StubServers, whose online document supplies platforms, plans and ad points. Most tests build a
 * fresh game with PluginTestSupport.startGame, which clears the cached plug-ins and the events
 * list, then call show methods and compare the ordered events the game's listeners recorded. Ad
 * views are found by walking the window with find, and the debug panel is driven through edit,
 * which types a platform name into the input dialog behind a panel button. waitFor polls until
 * asynchronous loads are done before any check that depends on them.
 */
package lib.core;

import static lib.core.PluginTestSupport.edit;
import static lib.core.PluginTestSupport.events;
import static lib.core.PluginTestSupport.find;
import static lib.core.PluginTestSupport.started;
import static lib.core.PluginTestSupport.startGame;
import static testsupport.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.uniplay.adsdk.AdView;

import lib.core.libadwanzhuan.Banner;
import lib.core.libadwanzhuan.SDKAd;
import lib.core.libadwanzhuan.SDKVideo;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import rentebex.activitys.StartupPageActivity;
import rentebex.activitys.VideoStartActivity;
import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.factorys.PublicizesFactory;
import rentebex.handler.OnlineHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.modules.BaseAd;
import testsupport.StubServers;

/** The pangle and wanzhuan plug-ins through KengSDK, with the backend stand-in's plans and points. */
@RunWith(RobolectricTestRunner.class)
public class AdPluginsTest {

	@BeforeClass
	public static void servers() {
		StubServers.start("KengServer", 18090); // before the app asks for its online document
	}

	@Test
	public void theWanzhuanSplashShowsAtLaunchThenTheStartFlowGoesOn() throws Exception {
		// Both permissions are granted before the activity is built, so its setup finds them
		// already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		StartupPageActivity start = Robolectric.buildActivity(StartupPageActivity.class).setup().get();
		// Idling first lets posted work run; waitFor then polls until a text view starting with
		// the splash label is in the window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> find(start.getWindow().getDecorView(), TextView.class, "AD wz_splash_keng5") != null);
		// started() drains the queue of started activities, so the check below sees only
		// activities started after this point.
		assertFalse(started().contains(VideoStartActivity.class.getName()));
		// Another three seconds lets the splash run out; the startup page then finishes and starts
		// VideoStartActivity exactly once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(start.isFinishing());
		assertEquals(Arrays.asList(VideoStartActivity.class.getName()), started());
	}

	@Test
	public void theWanzhuanInterstitialShowsEverySecondTimeAndTheGameHearsItsEvents() throws Exception {
		KengSDK sdk = startGame();
		waitFor(() -> sdk.isAvailable("level_pass"));
		sdk.showAd("level_pass"); // interval 2: counted only
		// The first call of the interval only counts, so no dialog appears, yet the game hears an
		// error for it: the first entry of the expected events.
		assertNull(ShadowDialog.getLatestDialog());
		sdk.showAd("level_pass");
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
		ad.dismiss();
		// Idling runs the posted listener calls, so all four events are recorded before the
		// comparison.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("error", "show", "click", "close"), events);
	}

	@Test
	public void panVideoIsAvailablePlaysAndRewardsTheGameOnce() throws Exception {
		KengSDK sdk = startGame();
		// The video plug-in loads asynchronously after startGame, so the test polls until
		// isAvailable turns true.
		waitFor(() -> sdk.isAvailable("pan_video"));
		sdk.showVideoAd("pan_video");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("video show", "reward"), events);
		// A played video is used up, so the point stays unavailable until the next load finishes.
		assertFalse(sdk.isAvailable("pan_video"));
		sdk.showVideoAd("pan_video"); // nothing loaded: the game hears an error, the plug-in loads again
		waitFor(() -> sdk.isAvailable("pan_video"));
		// One reward across both calls: the second show adds only the error.
		assertEquals(Arrays.asList("video show", "reward", "video error"), events);
	}

	@Test
	public void theWanzhuanBannerShowsAtTheBottomAndCloses() throws Exception {
		KengSDK sdk = startGame();
		sdk.showBannerAd("main_banner");
		shadowOf(Looper.getMainLooper()).idle();
		// With a null text, find returns the first AdView anywhere in the game's window, which
		// proves the banner was attached.
		AdView banner = find(PluginTestSupport.game.getWindow().getDecorView(), AdView.class, null);
		assertNotNull(banner);
		assertEquals(Arrays.asList("show"), events);
		sdk.closeBanner();
		// closeBanner detaches the view at once, with no idling needed.
		assertNull(banner.getParent());
		sdk.showBannerAd("main_banner");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("show", "show"), events);
		ViewGroup container = (ViewGroup) find(PluginTestSupport.game.getWindow().getDecorView(), AdView.class, null).getParent();
		((BaseAd) PublicizesFactory.getZAdFormClass(Banner.class.getName())).onShow(); // again before any close
		// Showing again while a banner is attached must not stack a second view: the container
		// still holds one child.
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void withoutTheWanzhuanConfigItsAdsAreNotLoadedAndThePanelSaysSo() throws Exception {
		waitFor(() -> OnlineHandler.getInstance() != null && OnlineHandler.getInstance().getDocument() != null);
		// The document is copied and the wanzhuan platform removed; the copy is then written into
		// OnlineHandler's private _document before startGame runs, so the plug-ins start without
		// that config.
		JSONObject document = new JSONObject(OnlineHandler.getInstance().getDocument().toString());
		document.getJSONObject("platforms").remove("wanzhuan");
		PluginTestSupport.field(OnlineHandler.class, "_document").set(OnlineHandler.getInstance(), document);
		KengSDK sdk = startGame();
		assertFalse(sdk.isAvailable("level_pass"));
		Dialog panel = PluginTestSupport.panel();
		// With nothing loaded, the panel answers with a dialog whose text starts with the same
		// prefix for both the interstitial and the video.
		edit(panel, R.id.showinter, "wanzhuan");
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "弹出"));
		edit(panel, R.id.shoevideo, "wanzhuan");
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "弹出"));
		// Neither attempt fires a listener event, so the list stays empty.
		assertEquals(Arrays.asList(), events);
	}

	@Test
	public void inReviewOnlyThePlatformThatIgnoresReviewForTheChannelShows() throws Exception {
		KengSDK sdk = startGame();
		// The review flag is put straight into the shared document after start; the test then
		// polls for min_inter, which stays available in review.
		OnlineHandler.getInstance().getDocument().getJSONObject("system").put("IN_REVIEW", "1");
		waitFor(() -> sdk.isAvailable("min_inter"));
		// level_pass is served only by wanzhuan, which is off in review.
		assertFalse(sdk.isAvailable("level_pass"));
		sdk.showAd("level_pass");
		sdk.showAd("level_pass"); // wanzhuan: off in review
		assertNull(ShadowDialog.getLatestDialog());
		sdk.showAd("game_over1");
		sdk.showAd("game_over1"); // wanzhuan or min: only min ("yingyonghui" ignores review)
		Dialog ad = ShadowDialog.getLatestDialog();
		assertNotNull(find(ad.getWindow().getDecorView(), TextView.class, "AD min_inter_keng5"));
		// Three errors come from the two level_pass calls and the first, counted game_over1 call;
		// the fourth call shows the min interstitial.
		assertEquals(Arrays.asList("error", "error", "error", "show"), events);
	}

	@Test
	public void debugPanelShowsEachWanzhuanAdByPlatformAndListsThePlugins() throws Exception {
		startGame();
		Dialog panel = PluginTestSupport.panel();
		// Each plug-in is polled until loaded before its panel button is pressed, because the
		// loads are asynchronous.
		waitFor(() -> ((BaseAd) PublicizesFactory.getZAdFormClass(SDKAd.class.getName())).isLoaded());
		edit(panel, R.id.showinter, "wanzhuan");
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "AD wz_inter_keng5"));
		waitFor(() -> ((BaseAd) PublicizesFactory.getZAdFormClass(SDKVideo.class.getName())).isLoaded());
		edit(panel, R.id.shoevideo, "wanzhuan");
		assertFalse(((BaseAd) PublicizesFactory.getZAdFormClass(SDKVideo.class.getName())).isLoaded()); // played
		shadowOf(Looper.getMainLooper()).idle();
		edit(panel, R.id.shoebanner, "wanzhuan");
		// In order: the interstitial's show, the video's show and reward, then the banner's show.
		assertEquals(Arrays.asList("show", "video show", "reward", "show"), events);
		assertNotNull(PublicizesHandler.getInstance().currentBannerAd);
		// The panel's close button clears currentBannerAd and removes the AdView from the game
		// window.
		panel.findViewById(R.id.closebanner).performClick();
		assertNull(PublicizesHandler.getInstance().currentBannerAd);
		assertNull(find(PluginTestSupport.game.getWindow().getDecorView(), AdView.class, null));
		panel.findViewById(R.id.sdklist).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.rentebex_dialog_list);
		// The list rows are joined with newlines so each expected class name can be found with a
		// substring test, in any order.
		String sdks = "";
		for (int i = 0; i < list.getCount(); i++) {
			sdks += list.getItemAtPosition(i) + "\n";
		}
		for (String plugin : new String[] {"lib.core.libadpan.SDKInit", "lib.core.libadpan.SDKVideo", SDKAd.class.getName(),
				"lib.core.libadwanzhuan.Banner", "com.dorletor.LibAdMin.SDKVideo", "com.dorletor.pay.libpayyingyonghui.YYHPay"}) {
			// The plug-in name is the assertion message, so a failure says which one is missing.
			assertTrue(plugin, sdks.contains(plugin));
		}
	}
}
