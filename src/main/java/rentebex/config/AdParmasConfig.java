/*
 * Wraps one named entry of the online ad parameters as a JSON object and reads single values from
 * it.
 */
package rentebex.config;

import org.json.JSONObject;

/**
 * 广告参数（在线参数adParams中的一项）
 */
public class AdParmasConfig {

	public String key;

	private JSONObject params;

	public AdParmasConfig(String key, JSONObject params) {
		this.key = key;
		this.params = params;
	}

	/**
	 * 不存在时返回null
	 */
	public String getValue(String name) {
		// has is checked first, so a missing name returns null and can be told apart from a
		// present one.
		return params.has(name) ? params.optString(name) : null;
	}

	@Override
	public String toString() {
		return key + ":" + params.toString();
	}
}
