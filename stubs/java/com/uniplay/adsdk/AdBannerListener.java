// Stand-in for the wanzhuan (uniplay adsdk) banner callback interface.
package com.uniplay.adsdk;

public interface AdBannerListener {
	void onAdShow(Object o);
	void onAdError(String s);
	void onAdClick();
}
