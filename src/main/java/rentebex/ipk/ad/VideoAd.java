/*
 * Video variant of the older ad base. Its loaded state comes from the subclass's isCanPlay instead
 * of the data callback.
 */
package rentebex.ipk.ad;

import android.content.Context;

/**
 * 旧版视频广告，奖励经 VideoAdService 发放
 */
public abstract class VideoAd extends Ad {

	public VideoAd(Context context) {
		super(context);
	}

	public VideoAd(Context context, AdListener adListener) {
		super(context, adListener);
	}

	public abstract boolean isCanPlay();

	@Override
	public Boolean isLoaded() {
		return isCanPlay();
	}
}
