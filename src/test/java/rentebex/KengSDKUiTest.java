/*
 * Drives the SDK's visible features through the example GameActivity, which is built fresh before
 * each test: the pay event, the more-games list, extend-pay hooks, the exit dialog, the update
 * download, the comment page, exchange codes and the announcement. Screens are followed through
 * the intents the app starts. StartApp.nextStarted is used for activities and started for any
 * intent that matches a predicate. MainLooper.waitFor idles the main looper until answers from the
 * server have been handled. Dialogs are found with ShadowDialog.getLatestDialog and driven by
 * clicking their sure, cancel and edit views.
 */
package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorletor.keng5.GameActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import rentebex.activitys.CommentViewActivity;
import rentebex.activitys.MoreGameActivity;
import rentebex.activitys.NoticeAcyivity;
import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.factorys.PayFactory;
import rentebex.ipk.pay.OnPayListener;
import rentebex.listeners.ExchangeListener;
import rentebex.modules.ExtendPay;
import rentebex.utils.Utils;
import testsupport.MainLooper;
import testsupport.StubServers;

/** The SDK's events, pages and dialogs, through the example game activity. */
@RunWith(RobolectricTestRunner.class)
public class KengSDKUiTest {

	private GameActivity game;

	@BeforeClass
	public static void server() {
		StubServers.start("KengServer", 18090);
	}

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	@Test
	public void gameReceivesEventsItRegistered() {
		// A failed pay for id 2 must reach the listener the game registered, which shows it as a
		// toast ending in that id.
		KengSDKEvents._getPayListener().onPostPay(false, 2);
		assertEquals("支付失败：2", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreGamesListsRecommendsAndDownloadsOrOpensTheStore() throws Exception {
		KengSDK.getInstance().openMoreGame();
		MoreGameActivity more = Robolectric.buildActivity(MoreGameActivity.class, StartApp.nextStarted()).setup().get();
		final ListView list = (ListView) more.findViewById(R.id.rentebex_moregame_list);
		// The list is filled only after the recommend answer arrives, so the wait holds until all
		// five entries are shown.
		MainLooper.waitFor(() -> list.getAdapter().getCount() == 5);
		// no app store: the APK is downloaded from the entry's address and offered for install
		list.performItemClick(null, 0, 0);
		// started drains the started intents until it finds the package-archive one, so any other
		// intents the click starts are skipped.
		Intent install = started(i -> "application/vnd.android.package-archive".equals(i.getType()));
		assertTrue(install.getData().getPath().endsWith("game_head.apk"));
		// with an app store installed: its page for the game opens
		PackageInfo store = new PackageInfo();
		// Installing a package in the shadow package manager makes the SDK see a store. The next
		// click must then open that store's market details page for the entry's package id.
		store.packageName = "com.huawei.appmarket";
		shadowOf(more.getPackageManager()).installPackage(store);
		list.performItemClick(null, 1, 1);
		Intent market = started(i -> i.getData() != null && "market".equals(i.getData().getScheme()));
		assertEquals("com.huawei.appmarket", market.getPackage());
		assertEquals("market://details?id=com.example.keng.a", market.getDataString());
	}

	@Test
	public void extendPaysAnswerLoginAndMoreGamesFirst() throws Exception {
		assertFalse(KengSDK.getInstance().login());
		// Each extend pay counts one answer. After login the count is 2: the one answering null is
		// passed over, and the next one answering true makes login return true.
		PayFactory.getExtendPayList().add(extendPay(null));
		PayFactory.getExtendPayList().add(extendPay(true));
		assertTrue(KengSDK.getInstance().login());
		assertEquals(2, extendPayAnswers);
		// openMoreGame is answered the same way. The true answer means no more-games activity is
		// started, and the count reaches 4.
		KengSDK.getInstance().openMoreGame();
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(4, extendPayAnswers);
	}

	@Test
	public void exitAsksFirst() {
		// Back on the game opens the exit dialog, and cancel leaves the game running.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.rentebex_dialog_cancel).performClick();
		assertFalse(game.isFinishing());
		KengSDK.getInstance().exit();
		// Sure finishes the game and kills the process, which ShadowProcess records instead of
		// ending the JVM.
		ShadowDialog.getLatestDialog().findViewById(R.id.rentebex_dialog_sure).performClick();
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		// cheakUpdate asks the server for the update entry. The wait holds until its dialog
		// appears, with the new version in the title.
		KengSDK.getInstance().cheakUpdate();
		MainLooper.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本1.0.51", text(dialog, R.id.rentebex_dialog_title));
		dialog.findViewById(R.id.rentebex_dialog_sure).performClick();
		// Sure downloads the APK from the entry's address and starts an install intent for the
		// file. existApk then reports that file for the same address.
		Intent install = started(i -> "application/vnd.android.package-archive".equals(i.getType()));
		assertTrue(install.getData().getPath().endsWith("keng5-1.0.51.apk"));
		assertTrue(Utils.existApk("http://127.0.0.1:18090/apk/keng5-1.0.51.apk"));
		// the system installer takes it from an app that targets Android 8+ only with this permission
		assertTrue(Arrays.asList(game.getPackageManager().getPackageInfo(game.getPackageName(), PackageManager.GET_PERMISSIONS)
				.requestedPermissions).contains(Manifest.permission.REQUEST_INSTALL_PACKAGES));
	}

	@Test
	public void commentViewOpensTheCommentPage() throws Exception {
		KengSDK.getInstance().openCommentView("MengSuo", "keng", "tk1");
		// openCommentView starts the comment page with the comment_enter transition on the game.
		assertEquals(R.anim.comment_enter, shadowOf(game).getPendingTransitionEnterAnimationResourceId());
		CommentViewActivity comment = Robolectric.buildActivity(CommentViewActivity.class, StartApp.nextStarted()).setup().get();
		String url = shadowOf((WebView) comment.findViewById(R.id.rentebex_comment_web)).getLastLoadedUrl();
		// The address carries the app key, level key and group, then the device id, and it ends
		// with the token passed in.
		assertTrue(url, url.startsWith("http://127.0.0.1:18090/comment/keng5/index.html?appkey=keng5&levelkey=MengSuo&group=keng&deviceId="));
		assertTrue(url, url.endsWith("&token=tk1"));
		// The test loads the page itself to check that the server returns HTML for that level.
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals("text/html; charset=utf-8", page.getContentType());
		assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("关卡 MengSuo"));
	}

	@Test
	public void exchangeCodeIsCheckedOnceAndMayBeCancelled() throws Exception {
		final List<String> results = new ArrayList<String>();
		ExchangeListener listener = new ExchangeListener() {
			@Override
			public void onSuccess(JSONObject data) {
				results.add("ok " + data.optString("reward"));
			}

			@Override
			public void onError(int code, String msg) {
				results.add("error " + code + " " + msg);
			}

			@Override
			public void onChannel() {
				results.add("cancel");
			}
		};
		// The same code is sent twice: the first claim gives the reward, and the second must end
		// in onError with the msg "used".
		for (int i = 0; i < 2; i++) {
			KengSDK.getInstance().showExchangeCode(listener);
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.rentebex_dialog_edit)).setText("KENGTEST1");
			dialog.findViewById(R.id.rentebex_dialog_sure).performClick();
			// count is copied into a final local because the lambda can capture only effectively
			// final values. The wait holds until this round's result is recorded.
			final int count = i + 1;
			MainLooper.waitFor(() -> results.size() == count);
		}
		KengSDK.getInstance().showExchangeCode(listener);
		// Cancel calls onChannel and sends nothing.
		ShadowDialog.getLatestDialog().findViewById(R.id.rentebex_dialog_cancel).performClick();
		assertEquals(Arrays.asList("ok 金币x1", "error 1 used", "cancel"), results);
	}

	@Test
	public void announcementShowsTheBackendNotice() throws Exception {
		KengSDK.getInstance().openAnnouncement();
		final NoticeAcyivity notice = Robolectric.buildActivity(NoticeAcyivity.class, StartApp.nextStarted()).setup().get();
		// The notice fields are filled only after the announcement answer arrives, hence the wait
		// on the title.
		MainLooper.waitFor(() -> "新版本公告".equals(((TextView) notice.findViewById(R.id.rentebex_notice_title)).getText().toString()));
		assertEquals("新关卡已上线，欢迎体验！", ((TextView) notice.findViewById(R.id.rentebex_notice_content)).getText().toString());
	}

	/**
	 * Reads the text of a TextView inside the dialog, found by its id.
	 */
	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Waits for an intent the app starts that matches. */
	static Intent started(final Predicate<Intent> match) throws Exception {
		final Intent[] found = new Intent[1];
		MainLooper.waitFor(() -> {
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (match.test(intent)) {
					found[0] = intent;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/**
	 * Counts the calls to onLogin and onOpenMoreGame across all extend pays built below. It is
	 * static and never reset.
	 */
	private static int extendPayAnswers;

	/**
	 * Both the login and the more-games hook give the answer passed in, null included, while init
	 * and pay do nothing.
	 */
	private static ExtendPay extendPay(final Boolean answer) {
		return new ExtendPay() {
			@Override
			public Boolean onLogin() {
				extendPayAnswers++;
				return answer;
			}

			@Override
			public Boolean onOpenMoreGame() {
				extendPayAnswers++;
				return answer;
			}

			@Override
			public void onInit(OnPayListener listener) {
			}

			@Override
			public void pay(int payId) {
			}
		};
	}
}
