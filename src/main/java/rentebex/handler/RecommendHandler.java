/*
 * Fetches the recommendation lists from the "recommend" endpoint at construction and on each load
 * call, keeping one RecommendConfig for each key whose value is a JSON array. The listener may be
 * null. The new map replaces the old one only after a successful response, so lookups keep
 * returning the previous data while loading or after a failure.
 */
package rentebex.handler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rentebex.config.RecommendConfig;
import rentebex.listeners.CommonCallListener;
import rentebex.listeners.PostListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 推荐墙：从后台取推荐位列表（more_game_head、more_game_list_1..3）
 */
public class RecommendHandler {

	private Map<String, RecommendConfig> _configs = new HashMap<String, RecommendConfig>();

	public RecommendHandler() {
		load(null);
	}

	public void load(final CommonCallListener listener) {
		String query;
		try {
			query = "appid=" + URLEncoder.encode(Utils.getMetaDataKey("KENG_APPID"), "UTF-8");
		} catch (Exception e) {
			// An encoding failure sends no request and reports code 1, the same code used for a
			// failed request.
			if (listener != null) listener.onError(1, e.getMessage());
			return;
		}
		Utils.request("recommend", query, new PostListener() {
			@Override
			public void onSuccess(JSONObject data) {
				Map<String, RecommendConfig> configs = new HashMap<String, RecommendConfig>();
				Iterator<String> keys = data.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					JSONArray array = data.optJSONArray(key);
					// Keys whose value is not an array are skipped, so getRecommendConfig returns
					// null for them.
					if (array != null) {
						configs.put(key, new RecommendConfig(array));
					}
				}
				_configs = configs;
				if (listener != null) listener.onSuccess();
			}

			@Override
			public void onError(String msg) {
				ZLog.error("推荐墙数据获取失败：" + msg);
				if (listener != null) listener.onError(1, msg);
			}
		});
	}

	public RecommendConfig getRecommendConfig(String key) {
		return _configs.get(key);
	}
}
