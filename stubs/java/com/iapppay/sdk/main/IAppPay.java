// Stand-in for the iapppay billing SDK (com.iapppay.sdk.main.IAppPay): no cashier, no network.
// Every charge and payment answers "unpaid" (code 1, no signature) on the main thread. Only a test's own call of
// answerPaidForTest() makes the next one answer "paid" (code 0) with a signValue that IAppPayOrderUtils.checkPayResult
// verifies against the public key answerPaidForTest() returned.
package com.iapppay.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.iapppay.interfaces.authentactor.AccountBean;
import com.iapppay.interfaces.callback.IPayRechargeCallback;
import com.iapppay.interfaces.callback.IPayResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

public class IAppPay {

	public static final int UNPAID = 1;

	private static String channelID;
	private static KeyPair keyPair;
	private static boolean answerPaid;

	/**
	 * Test hook: the next startPay or startCharge answers paid, signed with this stand-in's key.
	 *
	 * @return the matching public key (Base64 of X.509), to be given as CPInfo.publicKey
	 */
	public static synchronized String answerPaidForTest() {
		try {
			if (keyPair == null) {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(1024);
				keyPair = generator.generateKeyPair();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		answerPaid = true;
		return Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	/**
	 * Stored only to go into the signed data; the activity goes unused.
	 */
	public static void setChannelID(Activity activity, String channel) {
		channelID = channel;
	}

	public static void startCharge(Activity activity, AccountBean bean, final IPayRechargeCallback callback) {
		// No cashier opens, unlike the real SDK; the activity and account go unused and the result
		// is posted at once.
		final String[] answer = answer("charge");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onRechargeResult(Integer.parseInt(answer[0]), answer[1], answer[2]);
			}
		});
	}

	public static void startPay(Activity activity, String order, AccountBean bean, IPayResultCallback callback) {
		// The account is dropped here.
		startPay(activity, order, callback);
	}

	public static void startPay(Activity activity, String order, final IPayResultCallback callback) {
		final String[] answer = answer(order);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(Integer.parseInt(answer[0]), answer[1], answer[2]);
			}
		});
	}

	/** {code, signValue, resultInfo}; the paid answer is used up by one call. */
	private static synchronized String[] answer(String order) {
		if (!answerPaid) {
			return new String[]{String.valueOf(UNPAID), null, "未支付"};
		}
		answerPaid = false;
		try {
			String data = new JSONObject().put("order", order).put("channel", channelID).put("result", 0).toString();
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(keyPair.getPrivate());
			signature.update(data.getBytes("UTF-8"));
			String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
			String signValue = new JSONObject().put("data", data).put("sign", sign).toString();
			return new String[]{"0", signValue, "已支付"};
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
