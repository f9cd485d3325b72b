/*
 * Loads the pay-point table from the app's assets once and serves single entries from it. The
 * table is JSON keyed by platform and then by pay id. Both lookups go through getPayCodes, which
 * caches the parsed table in a static field. A failed read is logged and answered with an empty
 * object that is not cached, so the next call reads the file again.
 */
package rentebex.ipk.pay;

import java.io.InputStream;

import org.json.JSONObject;

import rentebex.ipk.general.RUtils;
import rentebex.utils.ZLog;

/**
 * 计费点表（assets/paycode.json）：平台 -> 游戏支付点 -> 计费点
 */
public class PayCodeManager {

	public static final String FILE = "paycode.json";

	private static JSONObject mPayCodes;

	public static JSONObject getPayCodes() {
		if (mPayCodes == null) {
			try {
				InputStream is = RUtils.getContext().getAssets().open(FILE);
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				is.close();
				mPayCodes = new JSONObject(new String(buffer, "UTF-8"));
			} catch (Exception e) {
				ZLog.error("计费点表读取失败：" + e.getMessage());
				return new JSONObject();
			}
		}
		return mPayCodes;
	}

	/**
	 * 计费点对象（productName，amount 单位分），不存在返回null
	 */
	public static JSONObject getObjectPayCode(String platform, int payId) {
		JSONObject codes = getPayCodes().optJSONObject(platform);
		// The pay id is looked up as its decimal text, so payId 3 reads key "3" under the platform
		// object.
		return codes == null ? null : codes.optJSONObject(String.valueOf(payId));
	}

	/**
	 * 计费点文本，不存在返回null
	 */
	public static String getStringPayCode(String platform, int payId) {
		JSONObject codes = getPayCodes().optJSONObject(platform);
		return codes == null ? null : codes.optString(String.valueOf(payId), null);
	}
}
