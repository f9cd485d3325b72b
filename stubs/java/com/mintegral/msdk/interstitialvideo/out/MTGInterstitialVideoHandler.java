// Stand-in for the Mintegral (mintegral msdk) interstitial video: a load succeeds on the main looper (no network);
// showing opens a plain dialog whose text reports a click and whose dismissal reports the close.
package com.mintegral.msdk.interstitialvideo.out;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class MTGInterstitialVideoHandler {

	private final Activity activity;
	private final String unitId;
	private InterstitialVideoListener listener;
	private boolean ready;

	public MTGInterstitialVideoHandler(Activity activity, String unitId) {
		this.activity = activity;
		this.unitId = unitId;
	}

	public void setRewardVideoListener(InterstitialVideoListener listener) {
		this.listener = listener;
	}

	public void load() {
		// No ad is requested, unlike the real handler; any set unit id loads.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (unitId == null) {
					listener.onVideoLoadFail("no unit id");
					return;
				}
				ready = true;
				listener.onLoadSuccess(unitId);
				listener.onVideoLoadSuccess(unitId);
			}
		});
	}

	public void show() {
		if (!ready) {
			listener.onShowFail("not ready");
			return;
		}
		ready = false;
		// A plain text dialog stands in for the full-screen video.
		Dialog dialog = new Dialog(activity);
		TextView text = new TextView(activity);
		text.setText("AD " + unitId);
		text.setPadding(60, 60, 60, 60);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onVideoAdClicked(unitId);
			}
		});
		dialog.setContentView(text);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				listener.onAdClose(true);
			}
		});
		dialog.show();
		listener.onAdShow();
	}
}
