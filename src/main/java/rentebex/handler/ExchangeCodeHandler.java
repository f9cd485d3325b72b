/*
 * Shows an input dialog for a redeem code, sends the trimmed code with the app id and device id to
 * the "exchange" backend endpoint, and reports the outcome to an ExchangeListener. The single
 * instance exists only after initAppliction has run, and getInstance returns null before that.
 * Every failure reaches the listener as ERROR_EXCHANGE with a message, whether building the query
 * failed or the server refused the code.
 */
package rentebex.handler;

import org.json.JSONObject;

import java.net.URLEncoder;

import rentebex.activitys.AlertDialog;
import rentebex.listeners.DialogListener;
import rentebex.listeners.ExchangeListener;
import rentebex.listeners.PostListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 兑换码：输入兑换码，交后台核对（每个码只能用一次），结果交给ExchangeListener
 */
public class ExchangeCodeHandler {

	//后台拒绝兑换（无效或已使用）时的错误代码，原因见msg
	public static final int ERROR_EXCHANGE = 1;

	private static ExchangeCodeHandler mInstance;

	public static void initAppliction() {
		mInstance = new ExchangeCodeHandler();
	}

	public static ExchangeCodeHandler getInstance() {
		return mInstance;
	}

	public void showExchangeCode(final ExchangeListener listener) {
		DialogHandler.getInstance().showEditDialog("兑换码", "请输入兑换码", "兑换", "取消", new DialogListener() {
			@Override
			public void onSure(AlertDialog dialog) {
				// Leading and trailing spaces are removed, so only the typed characters are sent.
				exchange(dialog.getEditMsg().trim(), listener);
			}

			@Override
			public void onChannel() {
				listener.onChannel();
			}
		});
	}

	private void exchange(String code, final ExchangeListener listener) {
		String query;
		// All three values are URL-encoded as UTF-8. If building the query throws, for example on
		// a null meta-data value, no request is sent and the listener gets ERROR_EXCHANGE with the
		// exception message.
		try {
			query = "appid=" + URLEncoder.encode(Utils.getMetaDataKey("KENG_APPID"), "UTF-8")
					+ "&deviceId=" + URLEncoder.encode(Utils.getDeviceId(), "UTF-8")
					+ "&code=" + URLEncoder.encode(code, "UTF-8");
		} catch (Exception e) {
			listener.onError(ERROR_EXCHANGE, e.getMessage());
			return;
		}
		Utils.request("exchange", query, new PostListener() {
			@Override
			public void onSuccess(JSONObject data) {
				ZLog.log("兑换成功：" + data);
				listener.onSuccess(data);
			}

			@Override
			public void onError(String msg) {
				ZLog.warring("兑换失败：" + msg);
				listener.onError(ERROR_EXCHANGE, msg);
			}
		});
	}
}
