/*
 * Exercises the floating ball and every debug panel button of a test device under Robolectric,
 * with TestDeviceApp as the application. Before each test a GameActivity is built, the main looper
 * idles for a second and the left ball is clicked, which opens the panel whose buttons the tests
 * press by id. Most buttons answer with a message, list or input dialog, read by the helpers from
 * the latest dialog; others start activities, show toasts or change KengSDK state.
 */
package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import com.dorletor.keng5.GameActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rentebex.activitys.CommentViewActivity;
import rentebex.activitys.MoreGameActivity;
import rentebex.activitys.NoticeAcyivity;
import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import testsupport.MainLooper;
import testsupport.StubServers;

/** The floating ball of a test device and every button of the debug panel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestDeviceApp.class)
public class DebugAlertDialogTest {

	private GameActivity game;
	private Dialog panel;

	@BeforeClass
	public static void server() {
		// Started once for the class, before any GameActivity asks the server for data.
		StubServers.start("KengServer", 18090);
	}

	@Before
	public void openPanel() {
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// One second of idling runs posted work before the ball is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ball(1).performClick();
		panel = ShadowDialog.getLatestDialog();
	}

	@Test
	public void floatBallOpensThePanelAndMoves() {
		assertTrue(panel.isShowing());
		// While the panel is open only the left ball shows; the right one is GONE.
		assertEquals(View.GONE, ball(2).getVisibility());
		// change_float swaps sides: the left ball is hidden and the right one shown.
		click(R.id.change_float);
		assertEquals(View.GONE, ball(1).getVisibility());
		assertEquals(View.VISIBLE, ball(2).getVisibility());
	}

	@Test
	public void messageButtons() throws Exception {
		KengTestSupport.waitForOnline();
		// The recommend config is polled for as well, because the tjq message reads its entries.
		MainLooper.waitFor(() -> KengSDK.getInstance().getRecommend().getRecommendConfig("more_game_list_3") != null);
		assertEquals("1.0.0", message(R.id.sdkVersion));
		assertEquals("yingyonghui", message(R.id.initad));
		assertEquals("非审核", message(R.id.shenhe));
		assertTrue(message(R.id.cheakPhoneDebug).startsWith("属于测试机器"));
		assertTrue(message(R.id.cheakLiuHai).startsWith("不属于刘海屏"));
		assertEquals("应用com.dorletor.pitDadGame不存在", message(R.id.cheakApp));
		assertEquals("应用com.dorletor.pitDadGame未安装！", message(R.id.openApp));
		assertEquals("广告位game_over1已清理间隔次数。", message(R.id.clearAdCount));
		// tjq lists each recommend key with its entry count, one per line with a trailing newline.
		assertEquals("条目数：\nmore_game_head:1\nmore_game_list_1:2\nmore_game_list_2:1\nmore_game_list_3:1\n", message(R.id.tjq));
		click(R.id.servertime);
		// The server time arrives asynchronously, so the test polls until the latest dialog
		// carries that title before reading its message.
		MainLooper.waitFor(() -> KengSDKUiTest.text(ShadowDialog.getLatestDialog(), R.id.rentebex_dialog_title).equals("服务器时间"));
		assertTrue(msg().startsWith("{\"time\":"));
		edit(R.id.showinter, "none");
		// A platform with no interstitial mapping gets a reason message instead of an ad.
		assertEquals("原因：none没有插屏映射配置信息。", msg());
	}

	@Test
	public void listAndButtonDialogs() {
		assertEquals(2, listSize(R.id.adParam));
		assertEquals(7, listSize(R.id.cheakAdPos));
		assertEquals(6, listSize(R.id.paycodes));
		assertEquals(30, listSize(R.id.listviewDialog));
		// listSize also asserts the list is visible, so the sdklist button is still checked even
		// though its count is not.
		listSize(R.id.sdklist);
		click(R.id.showalertdialog01);
		// The first alert dialog hides its cancel button and labels only the confirm button.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.rentebex_dialog_cancel).getVisibility());
		assertEquals("点击关闭", KengSDKUiTest.text(ShadowDialog.getLatestDialog(), R.id.rentebex_dialog_sure));
		click(R.id.showalertdialog02);
		assertEquals("关闭", KengSDKUiTest.text(ShadowDialog.getLatestDialog(), R.id.rentebex_dialog_cancel));
	}

	@Test
	public void payButtons() {
		// pay_btntest toggles test-pay mode on each click.
		click(R.id.pay_btntest);
		assertTrue(KengSDK.getInstance().isTestPay());
		click(R.id.pay_btntest);
		assertFalse(KengSDK.getInstance().isTestPay());
		// The simulated payment takes the id typed into the input dialog and reports success in a
		// toast carrying that id.
		edit(R.id.pay_moni, "3");
		assertEquals("支付成功：3", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void apkButtonsInstallAndClear() throws Exception {
		// An empty file in the app's external apk folder is enough for the install step to find.
		File apk = new File(game.getExternalFilesDir("apk"), "agentweb.apk");
		apk.createNewFile();
		click(R.id.downloadApk);
		ShadowDialog.getLatestDialog().findViewById(R.id.rentebex_dialog_sure).performClick();
		// The install intent carries the file path as its data, so the started intent with data is
		// the one checked.
		assertEquals(apk.getPath(), KengSDKUiTest.started(i -> i.getData() != null).getData().getPath());
		assertEquals("APK清理成功！", message(R.id.clearApk));
		assertFalse(apk.exists());
		// The first clear deletes the file; a second clear finds nothing and says so.
		assertEquals("未下载过APK！", message(R.id.clearApk));
		click(R.id.appStoreDownload);
		// Robolectric resolves no app store, so the button answers with a toast.
		assertEquals("没有可用的应用商店", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageButtons() throws Exception {
		click(R.id.comment_btn);
		assertEquals(CommentViewActivity.class.getName(), StartApp.nextStarted().getComponent().getClassName());
		click(R.id.moregame_btu);
		assertEquals(MoreGameActivity.class.getName(), StartApp.nextStarted().getComponent().getClassName());
		click(R.id.gg);
		assertEquals(NoticeAcyivity.class.getName(), StartApp.nextStarted().getComponent().getClassName());
		click(R.id.webview);
		// The webview button starts an ACTION_VIEW intent, read from the game's own queue rather
		// than through StartApp.
		assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
		click(R.id.payorder);
		// The pay order button starts no activity in this setup.
		assertNull(shadowOf(game).getNextStartedActivity());
		click(R.id.tosi);
		assertEquals("这是showLongToast吐司的测试", ShadowToast.getTextOfLatestToast());
		click(R.id.showexchangecode);
		assertEquals("兑换码", KengSDKUiTest.text(ShadowDialog.getLatestDialog(), R.id.rentebex_dialog_title));
		click(R.id.cheakupdate);
		// The update check answers asynchronously, so the test polls for the new-version dialog
		// title.
		MainLooper.waitFor(() -> KengSDKUiTest.text(ShadowDialog.getLatestDialog(), R.id.rentebex_dialog_title).startsWith("发现新版本"));
	}

	/** The floating balls over the game's content (an ad's container may come first): 1 on the left, 2 on the right. */
	private View ball(int n) {
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		String word = game.getString(R.string.rentebex_float_ball);
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			// --n runs only when the text matches, so n counts balls only: ball(2) skips the first
			// match and returns the second, and null comes back when there are fewer than n.
			if (child instanceof TextView && word.contentEquals(((TextView) child).getText()) && --n == 0) {
				return child;
			}
		}
		return null;
	}

	private void click(int id) {
		panel.findViewById(id).performClick();
	}

	private String msg() {
		return KengSDKUiTest.text(ShadowDialog.getLatestDialog(), R.id.rentebex_dialog_msg);
	}

	private String message(int id) {
		click(id);
		return msg();
	}

	private int listSize(int id) {
		click(id);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.rentebex_dialog_list);
		// Fails unless the dialog shows its list view, so every list button is also checked to
		// show one.
		assertEquals(View.VISIBLE, list.getVisibility());
		return list.getAdapter().getCount();
	}

	private void edit(int id, String text) {
		click(id);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.rentebex_dialog_edit)).setText(text);
		dialog.findViewById(R.id.rentebex_dialog_sure).performClick();
	}
}
