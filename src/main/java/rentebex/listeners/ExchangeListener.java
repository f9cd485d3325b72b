/*
 * Exchange-code results: success with JSON data, an error with code and message, or onChannel.
 */
package rentebex.listeners;

import org.json.JSONObject;

/**
 * 兑换码回调
 */
public interface ExchangeListener {

	void onSuccess(JSONObject data);

	void onError(int code, String msg);

	void onChannel();
}
