/*
 * Pairs an ad platform name with its JSON parameter object: lookups read keys as strings, and
 * toString prints the name, a colon, then the JSON text.
 */
package rentebex.config;

import org.json.JSONObject;

/**
 * 广告平台参数（在线参数platforms中的一项）
 */
public class PublicizesPlatformConfig {

	public String name;

	private JSONObject values;

	public PublicizesPlatformConfig(String name, JSONObject values) {
		this.name = name;
		this.values = values;
	}

	/**
	 * 不存在时返回null
	 */
	public String getValue(String key) {
		return values.has(key) ? values.optString(key) : null;
	}

	@Override
	public String toString() {
		return name + ":" + values.toString();
	}
}
