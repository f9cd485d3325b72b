// Stand-in for the wanzhuan (uniplay adsdk) reward video: a load is ready on the main looper (no network);
// playing a ready video runs it through to the end (start, progress, complete, close), else reports a failure.
package com.uniplay.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VideoAd {

	private static VideoAd instance;
	private VideoAdListener listener;
	private boolean ready;

	public static VideoAd getInstance() {
		if (instance == null) {
			instance = new VideoAd();
		}
		return instance;
	}

	public VideoAd init(Context context, String appId, VideoAdListener listener) {
		this.listener = listener;
		this.ready = false;
		return this;
	}

	public void loadVideoAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ready) {
					return;
				}
				ready = true;
				listener.onVideoAdReady();
			}
		});
	}

	public void playVideoAd() {
		if (!ready) {
			listener.onVideoAdFailed("3000");
			return;
		}
		ready = false;
		// No video plays: start, one progress of 15 of 15, complete and close arrive together.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onVideoAdStart();
				listener.onVideoAdProgress(15, 15);
				listener.onVideoAdComplete();
				listener.onVideoAdClose();
			}
		});
	}
}
