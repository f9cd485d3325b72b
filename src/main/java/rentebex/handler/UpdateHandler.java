/*
 * Asks the "update" endpoint for the latest version for this app and channel. If that versionCode
 * is higher than the installed one, it offers an update dialog. Confirming installs an APK already
 * downloaded for the url or starts a download; cancelling does nothing.
 */
package rentebex.handler;

import org.json.JSONObject;

import java.net.URLEncoder;

import rentebex.activitys.AlertDialog;
import rentebex.listeners.DialogListener;
import rentebex.listeners.PostListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 检查更新：后台版本高于当前版本时提示，确认后下载（已下载过则直接安装）
 */
public class UpdateHandler {

	public void cheakUpdate() {
		String query;
		try {
			query = "appid=" + URLEncoder.encode(Utils.getMetaDataKey("KENG_APPID"), "UTF-8")
					+ "&channel=" + URLEncoder.encode(Utils.getChannel(), "UTF-8")
					+ "&versionCode=" + Utils.getVersionCode();
		} catch (Exception e) {
			ZLog.error("检查更新失败：" + e.getMessage());
			return;
		}
		Utils.request("update", query, new PostListener() {
			@Override
			public void onSuccess(JSONObject data) {
				// A missing versionCode reads as 0, so such a response means no update. Equal
				// versions also stop here: server 12 against installed 12 shows nothing.
				if (data.optInt("versionCode") <= Utils.getVersionCode()) {
					ZLog.log("当前已是最新版本：" + Utils.getVersionCode());
					return;
				}
				final String url = data.optString("url");
				DialogHandler.getInstance().showDialog("发现新版本" + data.optString("versionName"), data.optString("desc"),
						"更新", "取消", new DialogListener() {
							@Override
							public void onSure(AlertDialog dialog) {
								if (Utils.existApk(url)) {
									Utils.installApk(Utils.getApkFilePath(url));
								} else {
									Utils.showLongToast("正在下载新版本");
									Utils.donwloadApk(url);
								}
							}

							@Override
							public void onChannel() {
							}
						});
			}

			@Override
			public void onError(String msg) {
				ZLog.error("检查更新失败：" + msg);
			}
		});
	}
}
