// Stand-in for the wanzhuan (uniplay adsdk) video callback interface.
package com.uniplay.adsdk;

public interface VideoAdListener {
	void onVideoAdReady();
	void onVideoAdStart();
	void onVideoAdFailed(String s);
	void onVideoAdComplete();
	void onVideoAdClose();
	void onVideoAdProgress(int currentPosition, int totalDuration);
}
