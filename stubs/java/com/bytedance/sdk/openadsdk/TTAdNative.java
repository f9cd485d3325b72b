// Stand-in for the Pangle (bytedance openadsdk) ad loader: a reward video "loads" at once (no network),
// answered on the main looper; without an app id or code id the load fails.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public class TTAdNative {

	public interface RewardVideoAdListener {
		void onError(int code, String message);
		void onRewardVideoAdLoad(TTRewardVideoAd ad);
		void onRewardVideoCached();
	}

	private final TTAdManager manager;

	TTAdNative(TTAdManager manager) {
		this.manager = manager;
	}

	public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// No ad is requested over the network, unlike the real loader; any set ids
				// succeed.
				if (manager.config.appId == null || adSlot.codeId == null) {
					listener.onError(40000, "no app id or code id");
					return;
				}
				listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot));
				listener.onRewardVideoCached();
			}
		});
	}
}
