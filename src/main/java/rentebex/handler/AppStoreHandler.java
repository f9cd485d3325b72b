/*
 * Reads an ordered list of app store package names from an assets file and opens an app's details
 * page in the first of those stores that is installed.
 */
package rentebex.handler;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import rentebex.listeners.CommonCallListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 应用商店：assets中配置的应用商店包名，按顺序用第一个已安装的商店打开应用详情页下载
 */
public class AppStoreHandler {

	private ArrayList<String> _stores = new ArrayList<String>();

	public AppStoreHandler(String assetsFile) {
		String text = Utils.getAssetsText(assetsFile);
		if (text == null) {
			return;
		}
		try {
			// Unlike PayConfig.readClassMap, this always passes the text through Utils.decrypt; a
			// parse failure is logged and keeps any stores read before it.
			JSONArray array = new JSONObject(Utils.decrypt(text)).getJSONArray("AppStore");
			for (int i = 0; i < array.length(); i++) {
				_stores.add(array.getString(i));
			}
		} catch (Exception e) {
			ZLog.error("应用商店配置读取失败：" + e.getMessage());
		}
	}

	/**
	 * 没有已安装的应用商店时回调onError，listener为null时提示
	 */
	public void downloadApp(String pkg, CommonCallListener listener) {
		// List order is priority: with stores s1 and s2 and only s2 installed, s2 opens.
		for (String store : _stores) {
			if (Utils.cheakApp(store)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
				// Setting the package limits the market URI to that one store.
				intent.setPackage(store);
				// The flag is always added, because the shared context may not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Utils.getContext().startActivity(intent);
				if (listener != null) listener.onSuccess();
				return;
			}
		}
		if (listener != null) {
			listener.onError(1, "没有可用的应用商店");
		} else {
			Utils.showLongToast("没有可用的应用商店");
		}
	}
}
