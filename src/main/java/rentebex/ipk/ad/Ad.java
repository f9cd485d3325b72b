/*
 * Adapts older ad modules to BaseAd. The caller's AdListener is wrapped so that a data callback
 * marks the ad loaded and an error clears that mark, and BaseAd's onLoad and onShow both map onto
 * the subclass's show. onInit runs at the end of the constructor, after mContext and mAdListener
 * are set, and subclasses reach the wrapper through mAdListener.
 */
package rentebex.ipk.ad;

import android.content.Context;

import rentebex.modules.BaseAd;

/**
 * 旧版广告基类：构造时初始化，由广告工厂按 (Context, AdListener) 创建
 */
public abstract class Ad extends BaseAd {

	protected Context mContext;
	protected AdListener mAdListener;
	//收到数据回调后为已加载，展示或出错后清除
	private boolean mLoaded;

	public Ad(Context context) {
		this(context, null);
	}

	public Ad(Context context, final AdListener adListener) {
		mContext = context;
		// Each event is forwarded to the given listener only when it is non-null, so the
		// single-argument constructor still tracks the loaded state.
		mAdListener = new AdListener() {
			@Override
			public void onDataResuest() {
				mLoaded = true;
				if (adListener != null) adListener.onDataResuest();
			}

			@Override
			public void onError(String msg) {
				mLoaded = false;
				if (adListener != null) adListener.onError(msg);
			}

			@Override
			public void onClick() {
				if (adListener != null) adListener.onClick();
			}

			@Override
			public void onShow() {
				if (adListener != null) adListener.onShow();
			}

			@Override
			public void onDismissed() {
				if (adListener != null) adListener.onDismissed();
			}
		};
		onInit();
	}

	protected abstract void onInit();

	public abstract boolean show();

	public abstract void destroy();

	@Override
	public Boolean isLoaded() {
		return mLoaded;
	}

	@Override
	public void onLoad() {
		//旧版接口没有加载方法：未加载时调用show会重新加载
		if (!isLoaded()) {
			show();
		}
	}

	@Override
	public void onShow() {
		// The flag is cleared before showing, so one load is never reported as loaded after it has
		// been shown.
		mLoaded = false;
		show();
	}
}
