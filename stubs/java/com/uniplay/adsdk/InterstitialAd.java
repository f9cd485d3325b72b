// Stand-in for the wanzhuan (uniplay adsdk) interstitial: a load is ready at once (no network), answered on the
// main looper; showing opens a plain dialog whose text reports a click and whose dismissal reports the close.
package com.uniplay.adsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class InterstitialAd {

	private final String appId;
	private InterstitialAdListener listener;
	private boolean ready;

	public InterstitialAd(Context context, String appId) {
		this.appId = appId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadInterstitialAd() {
		// No ad is requested, unlike the real SDK, so a load never fails.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ready) {
					return;
				}
				ready = true;
				if (listener != null) {
					listener.onInterstitialAdReady();
				}
			}
		});
	}

	public boolean isInterstitialAdReady() {
		return ready;
	}

	public void showInterstitialAd(Activity activity) {
		if (!ready) {
			if (listener != null) {
				listener.onInterstitialAdFailed("3000");
			}
			return;
		}
		ready = false;
		// A plain text dialog stands in for the ad creative.
		Dialog dialog = new Dialog(activity);
		TextView text = new TextView(activity);
		text.setText("AD " + appId);
		text.setPadding(60, 60, 60, 60);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onInterstitialAdClick();
				}
			}
		});
		dialog.setContentView(text);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (listener != null) {
					listener.onInterstitialAdClose();
				}
			}
		});
		dialog.show();
		if (listener != null) {
			listener.onInterstitialAdShow();
		}
	}
}
