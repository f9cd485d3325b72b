/*
 * Loads the pay-name to class-name table from an assets file into a static map, so getPayClassName
 * works from anywhere once a PayConfig has been built. readClassMap is also used by PluginConfig
 * with a different array name.
 */
package rentebex.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 支付配置：assets中支付名到支付类名的映射 {"Pay":[{"name":..,"class":..}]}
 */
public class PayConfig {

	private static Map<String, String> _payClasses = new LinkedHashMap<String, String>();

	public PayConfig(String assetsFile) {
		// Each construction replaces the static map, so the last PayConfig built decides the
		// lookups.
		_payClasses = readClassMap(assetsFile, "Pay");
	}

	public static String getPayClassName(String name) {
		return _payClasses.get(name);
	}

	public String[] getPayNames() {
		return _payClasses.keySet().toArray(new String[0]);
	}

	/**
	 * 读取assets中的名字-类名映射，保持文件中的顺序
	 */
	static Map<String, String> readClassMap(String assetsFile, String arrayName) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		String json = Utils.getAssetsText(assetsFile);
		if (json == null) {
			return map;
		}
		// Text with no opening brace is treated as encoded and passed through Utils.decrypt before
		// parsing.
		if (json.indexOf("{") == -1) {
			json = Utils.decrypt(json);
		}
		try {
			JSONArray array = new JSONObject(json).getJSONArray(arrayName);
			for (int i = 0; i < array.length(); i++) {
				JSONObject entry = array.getJSONObject(i);
				// A repeated name overwrites the earlier class but keeps its first position; a
				// parse error stops the loop and keeps the entries read so far.
				map.put(entry.getString("name"), entry.getString("class"));
			}
		} catch (Exception e) {
			ZLog.error("配置文件格式错误：" + assetsFile + " " + e.getMessage());
		}
		return map;
	}
}
