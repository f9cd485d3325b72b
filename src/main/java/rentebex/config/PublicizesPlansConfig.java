/*
 * Builds ad plans, ad points and platform parameters from OnlineHandler's current document. Every
 * getter calls sync first, which reparses only when the handler returns a different document
 * object. This lets the maps follow online updates without re-reading on each call. Points link to
 * plans by name and keep their request counts across reloads.
 */
package rentebex.config;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import rentebex.handler.OnlineHandler;

/**
 * 广告方案、广告位和平台参数，读自在线参数（plans、points、platforms）
 * 在线参数更新后重新读取，广告位的间隔计数保留
 */
public class PublicizesPlansConfig {

	/**
	 * The last parsed document, compared by reference to decide whether to reparse.
	 */
	private JSONObject _document;

	private Map<String, PlansConfig> _plans = new LinkedHashMap<String, PlansConfig>();
	private Map<String, PointConfig> _points = new LinkedHashMap<String, PointConfig>();
	private Map<String, PublicizesPlatformConfig> _platforms = new LinkedHashMap<String, PublicizesPlatformConfig>();

	public PlansConfig getPlansConfig(String name) {
		sync();
		return _plans.get(name);
	}

	public PointConfig getPointConfig(String key) {
		sync();
		return _points.get(key);
	}

	public PublicizesPlatformConfig getPubliceizesPlatformConfig(String name) {
		sync();
		return _platforms.get(name);
	}

	public Map<String, PointConfig> getPointConfigs() {
		sync();
		return _points;
	}

	private void sync() {
		JSONObject document = OnlineHandler.getInstance().getDocument();
		// A null document keeps the previous maps.
		if (document == null || document == _document) {
			return;
		}
		_document = document;
		Map<String, PlansConfig> plans = new LinkedHashMap<String, PlansConfig>();
		JSONObject plansJson = document.optJSONObject("plans");
		if (plansJson != null) {
			Iterator<String> names = plansJson.keys();
			while (names.hasNext()) {
				String name = names.next();
				PlansConfig plan = new PlansConfig();
				plan.name = name;
				JSONObject weights = plansJson.optJSONObject(name);
				Iterator<String> keys = weights.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// Each plan maps keys to integer weights; for example {"p1":{"a":3,"b":1}}
					// gives plan p1 with a=3 and b=1.
					plan.put(key, weights.optInt(key));
				}
				plans.put(name, plan);
			}
		}
		Map<String, PointConfig> points = new LinkedHashMap<String, PointConfig>();
		JSONObject pointsJson = document.optJSONObject("points");
		if (pointsJson != null) {
			Iterator<String> keys = pointsJson.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONObject pointJson = pointsJson.optJSONObject(key);
				// A point whose plan name matches no parsed plan is dropped.
				PlansConfig plan = plans.get(pointJson.optString("plan"));
				if (plan == null) {
					continue;
				}
				// Defaults apply when fields are absent: type "ad", and interval 1 so that every
				// request shows.
				PointConfig point = new PointConfig(key, plan, pointJson.optString("type", "ad"), pointJson.optInt("interval", 1));
				PointConfig old = _points.get(key);
				if (old != null) {
					// Carrying the count over keeps the interval progress, for example 2 of 3,
					// across an online update.
					point.count = old.count;
				}
				points.put(key, point);
			}
		}
		Map<String, PublicizesPlatformConfig> platforms = new LinkedHashMap<String, PublicizesPlatformConfig>();
		JSONObject platformsJson = document.optJSONObject("platforms");
		if (platformsJson != null) {
			Iterator<String> keys = platformsJson.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				platforms.put(key, new PublicizesPlatformConfig(key, platformsJson.optJSONObject(key)));
			}
		}
		// The three maps are replaced only after all of them are built; a caller still holding the
		// map from getPointConfigs keeps seeing the old one.
		_plans = plans;
		_points = points;
		_platforms = platforms;
	}
}
