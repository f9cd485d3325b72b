/*
 * Callbacks for a video ad being shown, a reward being earned, and errors with a code.
 */
package rentebex.listeners;

/**
 * 视频广告事件回调
 */
public interface VideoAdListener {

	void onShow();

	void onReward();

	void onError(int code, String msg);
}
