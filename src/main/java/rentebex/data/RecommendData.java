/*
 * Holds one recommended app read from JSON. When run, it opens the app if installed, otherwise
 * asks the app store handler to show it, and falls back to a direct APK download.
 */
package rentebex.data;

import org.json.JSONObject;

import rentebex.core.KengSDK;
import rentebex.listeners.CommonCallListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 推荐条目：name、pkg、icon、desc、url（APK下载地址）
 */
public class RecommendData {

	public String name;
	public String pkg;
	public String icon;
	public String desc;
	public String url;

	public RecommendData(JSONObject data) {
		// Missing fields read as blank rather than throwing.
		name = data.optString("name");
		pkg = data.optString("pkg");
		icon = data.optString("icon");
		desc = data.optString("desc");
		url = data.optString("url");
	}

	/**
	 * 已安装则打开应用，否则到应用商店下载；没有应用商店时直接下载APK
	 */
	public void run() {
		if (Utils.cheakApp(pkg)) {
			Utils.openApp(pkg);
			return;
		}
		KengSDK.getInstance().getAppStore().downloadApp(pkg, new CommonCallListener() {
			@Override
			public void onSuccess() {
				ZLog.log("已打开应用商店：" + pkg);
			}

			@Override
			public void onError(int code, String msg) {
				Utils.showLongToast("正在下载" + name);
				Utils.donwloadApk(url);
			}
		});
	}
}
