/*
 * Server request result; Utils.request delivers either a non-null data object or an error message.
 */
package rentebex.listeners;

import org.json.JSONObject;

/**
 * 后台请求回调
 */
public interface PostListener {

	void onSuccess(JSONObject data);

	void onError(String msg);
}
