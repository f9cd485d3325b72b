/*
 * Callbacks the game receives when an ad is shown, fails, is clicked or is closed.
 */
package rentebex.listeners;

/**
 * 广告事件回调
 */
public interface AdListener {

	void onShow();

	void onError(int code, String msg);

	void onClick();

	void onClose();
}
