/*
 * Holds the latest online-parameter document. At construction it restores the document from
 * SharedPreferences so earlier values are usable at once, then starts a refresh from the "online"
 * endpoint. A successful refresh replaces the document and stores it; a failed one keeps whatever
 * was restored. Callers that need the document go through whenReady, which queues them while a
 * request is in flight and replays them in onLoaded. The getters read groups of the document and
 * return null or false when the document, group or key is missing.
 */
package rentebex.handler;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import rentebex.config.AdParmasConfig;
import rentebex.listeners.CommonCallListener;
import rentebex.listeners.PostListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 在线参数：保存最近一次从后台取得的在线参数文档，并向后台刷新
 * 文档：{"values":{..},"switchs":{..},"system":{..},"adParams":{..},"plans":{..},"points":{..},"platforms":{..}}
 */
public class OnlineHandler {

	private static OnlineHandler mInstance;

	/**
	 * Null until either the stored copy parses or a refresh succeeds.
	 */
	private JSONObject _document;

	private boolean _loading = false;

	/**
	 * Listeners queued by whenReady while _loading is true; onLoaded drains them.
	 */
	private ArrayList<CommonCallListener> _waitings = new ArrayList<CommonCallListener>();

	public OnlineHandler() {
		// getInstance returns the most recently constructed handler; it is set before refresh
		// runs.
		mInstance = this;
		String kept = getPreferences().getString("document", null);
		if (kept != null) {
			try {
				_document = new JSONObject(kept);
			} catch (Exception e) {
				ZLog.error("本地在线参数无法读取：" + e.getMessage());
			}
		}
		refresh();
	}

	public static OnlineHandler getInstance() {
		return mInstance;
	}

	/**
	 * 当前的在线参数文档，从未取得时为null
	 */
	public JSONObject getDocument() {
		return _document;
	}

	/**
	 * 从后台刷新在线参数
	 */
	public void refresh() {
		// Set before the request, so whenReady calls made before the response are queued rather
		// than rejected.
		_loading = true;
		String query = "appid=" + encode(Utils.getMetaDataKey("KENG_APPID")) + "&channel=" + encode(Utils.getChannel());
		Utils.request("online", query, new PostListener() {
			@Override
			public void onSuccess(JSONObject data) {
				ZLog.log("在线参数已更新");
				_document = data;
				// The raw response is stored so the next construction starts from it; commit
				// writes synchronously.
				getPreferences().edit().putString("document", data.toString()).commit();
				onLoaded();
			}

			@Override
			public void onError(String msg) {
				ZLog.error("在线参数请求失败：" + msg);
				// A failure still drains the queue: waiting listeners get onSuccess if a restored
				// document exists, otherwise onError with 404.
				onLoaded();
			}
		});
	}

	/**
	 * 有在线参数时回调onSuccess；正在请求时等请求结束，没有参数则回调onError
	 */
	public void whenReady(CommonCallListener listener) {
		if (_document != null) {
			listener.onSuccess();
		} else if (_loading) {
			_waitings.add(listener);
		} else {
			listener.onError(404, "没有在线参数");
		}
	}

	private void onLoaded() {
		_loading = false;
		// The queue is swapped for a new list before replaying, so nothing a listener does can
		// change the list being iterated.
		ArrayList<CommonCallListener> list = _waitings;
		_waitings = new ArrayList<CommonCallListener>();
		for (CommonCallListener listener : list) {
			whenReady(listener);
		}
	}

	public String getOnlieValue(String key) {
		return getValue("values", key);
	}

	/**
	 * "1"、"true"、"open"为开，其它值或不存在为关
	 */
	public Boolean getSwitchOnlineValue(String key) {
		String value = getValue("switchs", key);
		return "1".equals(value) || "true".equals(value) || "open".equals(value);
	}

	public String getSystemOnlineValue(String key) {
		return getValue("system", key);
	}

	public AdParmasConfig getAdParmasConfig(String key) {
		JSONObject params = _document == null ? null : _document.optJSONObject("adParams");
		// Returns null both when adParams is absent and when the key's entry is not a JSON object.
		if (params == null || params.optJSONObject(key) == null) {
			return null;
		}
		return new AdParmasConfig(key, params.optJSONObject(key));
	}

	public Map<String, AdParmasConfig> getAdParmasConfigs() {
		Map<String, AdParmasConfig> map = new LinkedHashMap<String, AdParmasConfig>();
		JSONObject params = _document == null ? null : _document.optJSONObject("adParams");
		if (params != null) {
			Iterator<String> keys = params.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Each key goes through getAdParmasConfig, so a key whose entry is not an object
				// maps to null. The LinkedHashMap keeps the order in which the JSON keys were
				// iterated.
				map.put(key, getAdParmasConfig(key));
			}
		}
		return map;
	}

	private String getValue(String group, String key) {
		JSONObject values = _document == null ? null : _document.optJSONObject(group);
		// A key that is present with JSON null counts as absent. Any other value, numbers and
		// booleans included, comes back in string form; for example 1 becomes "1", which
		// getSwitchOnlineValue treats as on.
		if (values == null || !values.has(key) || values.isNull(key)) {
			return null;
		}
		return values.optString(key);
	}

	private SharedPreferences getPreferences() {
		return Utils.getContext().getSharedPreferences("rentebex_online", Context.MODE_PRIVATE);
	}

	private static String encode(String value) {
		try {
			// A null value becomes an empty parameter instead of throwing.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
