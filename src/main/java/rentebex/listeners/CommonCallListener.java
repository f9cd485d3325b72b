/*
 * Success-or-error result callback; an error carries a numeric code and a message.
 */
package rentebex.listeners;

/**
 * 通用结果回调
 */
public interface CommonCallListener {

	void onSuccess();

	void onError(int code, String msg);
}
