/*
 * Video ad contract: loadable and showable, and initialised with a VideoAdListener so that rewards
 * can be reported.
 */
package rentebex.modules;

import rentebex.listeners.VideoAdListener;

/**
 * 视频广告
 */
public abstract class VideoAd extends BaseAd {

	public abstract void onInit(VideoAdListener listener);
}
