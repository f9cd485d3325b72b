/*
 * Drives the splash and web screens through Robolectric, using host and the start, text, v, click
 * and idle helpers that come with ScreenTestBase. The splash test checks three things: the two
 * permissions are requested first, the display time counts only from the answer, and dismissing
 * the refusal dialog does not close the screen early. The web test checks the title, the loaded
 * URL and JavaScript, and that the loading dialog closes when the page reports it has finished.
 */
package com.selrovan.usersdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.yyh.sdk.YYHSDKAPI;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** YYHSplashActivity with its permission request; YYHWebActivity. */
public class SplashAndWebScreenTest extends ScreenTestBase {

	@Test
	public void splashAsksForPermissionsAndClosesAfterItsTime() {
		// The test treats the last argument as the display time in milliseconds: 2000 here, which
		// is why idling two seconds after the answer is enough to see the splash finish.
		YYHSDKAPI.startSplash(host, 1, 2000);
		YYHSplashActivity splash = start(YYHSplashActivity.class);
		ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
				Arrays.asList(request.requestedPermissions));
		// Three seconds is longer than the 2000 given above, so the splash would already be
		// finishing here if its timer ran from creation instead of from the answer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(splash.isFinishing()); // its time starts once the request is answered

		splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		// The answer denies the second permission, and the latest alert dialog is the one this
		// denial brought up.
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("需要开启权限才能使用此功能", shadowOf(refused).getMessage().toString());
		// Pressing the negative button does not close the splash; only the full two seconds after
		// the answer do.
		refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void webPageShowsTitleLoadsUrlAndCloses() {
		YYHWebActivity.start(host, "http://api.appshop.example/help", "帮助", 1);
		YYHWebActivity web = start(YYHWebActivity.class);
		assertEquals("帮助", text(web, "tView_atyWeb_title"));
		WebView page = v(web, "wView_atyWeb");
		assertEquals("http://api.appshop.example/help", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getJavaScriptEnabled());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("加载中...", text(loading, "yyh_dialog_msg"));
		// The shadow WebView never finishes a load by itself, so the client's callback is called
		// by hand; this is what dismisses the loading dialog.
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://api.appshop.example/help");
		assertFalse(loading.isShowing());
		click(web, "yyh_exit");
		assertTrue(web.isFinishing());
	}
}
