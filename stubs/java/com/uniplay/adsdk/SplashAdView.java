// Stand-in for the wanzhuan (uniplay adsdk) splash: puts a plain full-size view into the given container (no
// network), reports the show on the main looper and the dismissal 3 s later, when it takes the view away.
package com.uniplay.adsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SplashAdView {

	public SplashAdView(Activity activity, final RelativeLayout container, String appId, final SplashAdListener listener) {
		final TextView view = new TextView(activity);
		view.setText("AD " + appId);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.rgb(0, 90, 160));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSplashAdClick();
			}
		});
		final Handler handler = new Handler(Looper.getMainLooper());
		// Nothing is fetched: with an app id set the splash always shows, then removes itself
		// after 3000 ms.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (appId == null) {
					listener.onSplashAdFailed("3000");
					return;
				}
				container.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
				listener.onSplashAdShow();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						container.removeView(view);
						listener.onSplashAdDismiss();
					}
				}, 3000);
			}
		});
	}
}
