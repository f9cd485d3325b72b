/*
 * Base for the SDK's own pages, giving them a helper that hides the status and navigation bars.
 */
package rentebex.activitys;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * SDK页面基类
 */
public class KengBaseActivity extends Activity {

	/**
	 * 隐藏虚拟按键和状态栏，全屏沉浸
	 */
	protected void hideBottomUIMenu() {
		// The immersive-sticky flags need API 19, so older devices keep the bars visible.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
}
