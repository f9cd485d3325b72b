// Stand-in for the wanzhuan (uniplay adsdk) splash callback interface.
package com.uniplay.adsdk;

public interface SplashAdListener {
	void onSplashAdShow();
	void onSplashAdFailed(String e);
	void onSplashAdDismiss();
	void onSplashAdClick();
}
