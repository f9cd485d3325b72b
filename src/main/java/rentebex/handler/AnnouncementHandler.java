/*
 * Requests the current announcement from the backend with the app id and channel, then passes the
 * JSON result or the error message to the caller.
 */
package rentebex.handler;

import org.json.JSONObject;

import java.net.URLEncoder;

import rentebex.listeners.PostListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 公告：从后台取当前公告（id、title、content），供NoticeAcyivity展示
 */
public class AnnouncementHandler {

	public void load(final PostListener listener) {
		String query;
		// Both values are URL-encoded; any exception while building the query goes to onError, and
		// no request is sent.
		try {
			query = "appid=" + URLEncoder.encode(Utils.getMetaDataKey("KENG_APPID"), "UTF-8")
					+ "&channel=" + URLEncoder.encode(Utils.getChannel(), "UTF-8");
		} catch (Exception e) {
			listener.onError(e.getMessage());
			return;
		}
		Utils.request("announcement", query, new PostListener() {
			@Override
			public void onSuccess(JSONObject data) {
				listener.onSuccess(data);
			}

			@Override
			public void onError(String msg) {
				// Errors are logged here before the caller is told.
				ZLog.error("公告获取失败：" + msg);
				listener.onError(msg);
			}
		});
	}
}
