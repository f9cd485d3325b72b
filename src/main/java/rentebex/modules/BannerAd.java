/*
 * Banner ad contract: initialised with an AdListener, and adds close on top of load and show.
 */
package rentebex.modules;

import rentebex.listeners.AdListener;

/**
 * 横幅广告
 */
public abstract class BannerAd extends BaseAd {

	public abstract void onInit(AdListener listener);

	public abstract void onClose();
}
