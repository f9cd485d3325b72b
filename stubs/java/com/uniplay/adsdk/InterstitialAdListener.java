// Stand-in for the wanzhuan (uniplay adsdk) interstitial callback interface.
package com.uniplay.adsdk;

public interface InterstitialAdListener {
	void onInterstitialAdReady();
	void onInterstitialAdShow();
	void onInterstitialAdFailed(String s);
	void onInterstitialAdClose();
	void onInterstitialAdClick();
}
