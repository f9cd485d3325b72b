// Stand-in for a loaded Pangle (bytedance openadsdk) reward video: showing it "plays" it through to the end
// on the main looper (show, complete, reward verified with the slot's reward, close).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {

	public interface RewardAdInteractionListener {
		void onAdShow();
		void onAdVideoBarClick();
		void onAdClose();
		void onVideoComplete();
		void onVideoError();
		void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
	}

	private final AdSlot slot;
	private RewardAdInteractionListener listener;

	TTRewardVideoAd(AdSlot slot) {
		this.slot = slot;
	}

	public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
		this.listener = listener;
	}

	public void showRewardVideoAd(Activity activity) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				// No video plays: all four callbacks arrive together with no user action, and the
				// activity goes unused.
				listener.onAdShow();
				listener.onVideoComplete();
				listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
				listener.onAdClose();
			}
		});
	}
}
