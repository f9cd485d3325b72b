/*
 * Debug button laid over an activity's content at a pixel offset. Tapping it builds and shows the
 * debug dialog, with the dialog's scroll area capped in height.
 */
package rentebex.activitys;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import rentebex.baseframe.kengsdk.R;

/**
 * 测试设备的调试悬浮球：放在页面(x,y)处，点击打开调试面板
 */
public class FloatView {

	private View mView;

	public FloatView(final Activity activity, int x, int y) {
		mView = LayoutInflater.from(activity).inflate(R.layout.rentebex_floatview, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		// Margins from the top-left corner place the view at x,y within the content frame.
		params.leftMargin = x;
		params.topMargin = y;
		((FrameLayout) activity.findViewById(android.R.id.content)).addView(mView, params);
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugAlertDialog dialog = new DebugAlertDialog(activity);
				// The scroll height can only be read after builder inflates the layout. On a
				// 1080-pixel-high screen the cap is 1080*2/3 = 720; multiplying before dividing
				// keeps integer precision.
				dialog.builder(R.layout.rentebex_debug_dialog);
				//面板高度不超过屏幕的三分之二，横屏也能完整显示
				dialog.setScrollViewHeight(Math.min(dialog.getScrollViewHeight(), activity.getResources().getDisplayMetrics().heightPixels * 2 / 3));
				dialog.show();
			}
		});
	}

	public void setVisibility(int visibility) {
		mView.setVisibility(visibility);
	}
}
