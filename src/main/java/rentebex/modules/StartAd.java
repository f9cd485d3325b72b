/*
 * Splash ad contract initialised with an AdListener; unlike BaseAd subclasses it declares no load
 * or show.
 */
package rentebex.modules;

import rentebex.listeners.AdListener;

/**
 * 开屏广告
 */
public abstract class StartAd extends ZAd {

	public abstract void onInit(AdListener listener);
}
