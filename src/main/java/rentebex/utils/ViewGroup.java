/*
 * Creates a full-screen RelativeLayout, tags it, and adds it over the Activity's content, so a
 * splash ad can draw on top of the game.
 */
package rentebex.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 广告容器
 */
public class ViewGroup {

	/**
	 * 在当前Activity上层铺满一个容器（开屏广告用）
	 * @param context 当前Activity
	 * @param tag 容器标识
	 */
	public static RelativeLayout getContainer(Context context, String tag) {
		RelativeLayout container = new RelativeLayout(context);
		// The context must be an Activity; any other context makes the cast below throw
		// ClassCastException.
		container.setTag(tag);
		((Activity) context).addContentView(container, new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		return container;
	}
}
