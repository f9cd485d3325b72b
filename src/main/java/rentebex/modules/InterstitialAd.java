/*
 * Interstitial ad contract: loadable and showable, and initialised with an AdListener.
 */
package rentebex.modules;

import rentebex.listeners.AdListener;

/**
 * 插屏广告
 */
public abstract class InterstitialAd extends BaseAd {

	public abstract void onInit(AdListener listener);
}
