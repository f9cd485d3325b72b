/*
 * Builds text lines from the SDK's current state and shows each set in a list dialog through
 * DialogHandler, which must have been created with initAppliction first. It covers online ad
 * parameters, the instances held by each factory, the pay code table and the ad points.
 */
package rentebex.handler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import rentebex.config.AdParmasConfig;
import rentebex.config.PointConfig;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.factorys.PayFactory;
import rentebex.factorys.PluginFactory;
import rentebex.factorys.PublicizesFactory;
import rentebex.ipk.pay.PayCodeManager;

/**
 * 调试面板用的列表弹窗
 */
public class DebugHandler {

	//在线广告参数
	public static void showAdParamList() {
		ArrayList<String> list = new ArrayList<String>();
		for (AdParmasConfig config : OnlineHandler.getInstance().getAdParmasConfigs().values()) {
			list.add(config.toString());
		}
		DialogHandler.getInstance().showDialog("广告参数", list);
	}

	//各工厂已创建的SDK实例
	public static void showSdkList() {
		ArrayList<String> list = new ArrayList<String>();
		// Each line gets its factory type as a prefix, in the order init, ads, pay, plugins.
		addAll(list, "初始化", ApplicationInitFactory.getInstanceArrayList());
		addAll(list, "广告", PublicizesFactory.getInstanceArrayList());
		addAll(list, "支付", PayFactory.getInstanceArrayList());
		addAll(list, "插件", PluginFactory.getInstanceArrayList());
		DialogHandler.getInstance().showDialog("SDK列表", list);
	}

	//计费点表
	public static void showPayCodeList() {
		ArrayList<String> list = new ArrayList<String>();
		// The pay codes form a two-level object, platform first and then id to code; each leaf
		// becomes a line "platform id:code".
		JSONObject codes = PayCodeManager.getPayCodes();
		Iterator<String> platforms = codes.keys();
		while (platforms.hasNext()) {
			String platform = platforms.next();
			JSONObject platformCodes = codes.optJSONObject(platform);
			Iterator<String> ids = platformCodes.keys();
			while (ids.hasNext()) {
				String id = ids.next();
				list.add(platform + " " + id + ":" + platformCodes.opt(id));
			}
		}
		DialogHandler.getInstance().showDialog("计费点列表", list);
	}

	//广告位
	public static void showAdPointList() {
		ArrayList<String> list = new ArrayList<String>();
		// Reading points through the plans config makes it sync with the latest online document
		// first.
		for (PointConfig config : PublicizesHandler.getInstance().plans.getPointConfigs().values()) {
			list.add(config.toString());
		}
		DialogHandler.getInstance().showDialog("广告位", list);
	}

	private static void addAll(ArrayList<String> list, String type, ArrayList<String> names) {
		for (String name : names) {
			// Type and name are joined with a full-width colon.
			list.add(type + "：" + name);
		}
	}
}
