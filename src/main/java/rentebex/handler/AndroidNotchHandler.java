/*
 * Decides whether the screen has a notch and, on Android 9 and later, lets an Activity's content
 * extend into the cutout area. notch sets the flag from vendor probes right away and may raise it
 * later from the window insets. Because of that, isNotch read right after notch can still miss a
 * cutout found through the system API.
 */
package rentebex.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import rentebex.utils.ZLog;

/**
 * 刘海屏处理：识别刘海屏，并让Activity内容延伸到刘海区域
 */
public class AndroidNotchHandler {

	private static Boolean _isNotch = false;

	public static void notch(Context context) {
		_isNotch = hasVendorNotch(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context instanceof Activity) {
			Activity activity = (Activity) context;
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			// Short-edges mode allows drawing into the cutout along the short edges of the screen.
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			activity.getWindow().setAttributes(lp);
			final View decorView = activity.getWindow().getDecorView();
			// Posting waits until the decor view is attached, because root insets are not
			// available before then.
			decorView.post(new Runnable() {
				@Override
				public void run() {
					WindowInsets insets = decorView.getRootWindowInsets();
					DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
					// This check can only set the flag to true; it never clears a vendor result.
					if (cutout != null && !cutout.getBoundingRects().isEmpty()) {
						_isNotch = true;
					}
					ZLog.log("刘海屏：" + _isNotch);
				}
			});
		}
	}

	public static Boolean isNotch() {
		return _isNotch;
	}

	/**
	 * Android 9之前各厂商的刘海屏判断
	 */
	private static boolean hasVendorNotch(Context context) {
		// The probes are tried in turn; the reflective ones swallow every exception, so a device
		// lacking those classes counts as having no notch from that probe.
		if (context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
			return true;
		}
		try {
			Class<?> c = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
			if ((Boolean) c.getMethod("hasNotchInScreen").invoke(c)) {
				return true;
			}
		} catch (Exception e) {
		}
		try {
			Class<?> c = context.getClassLoader().loadClass("android.util.FtFeature");
			if ((Boolean) c.getMethod("isFeatureSupport", int.class).invoke(c, 0x00000020)) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
