/*
 * Starts recharge and payment flows through IAppPay, but first stops for real-name authentication
 * when a logged-in account has not passed it. recharge and pay enter with the check on. If the
 * check applies, the arguments are wrapped in a RechargeRequest or PayRequest and handed to
 * AuthenticationDialog instead of being charged. resumeRecharge and resumePay re-enter the same
 * paths with the check off, so a resumed request always reaches IAppPay. Results come back through
 * IAppPay callbacks, which show a toast and then forward to the caller's callback.
 */
package com.selrovan.usersdk.utils;

import android.app.Activity;

import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.dialog.AuthenticationDialog;
import com.selrovan.usersdk.model.PayRequest;
import com.selrovan.usersdk.model.RechargeRequest;
import com.iapppay.interfaces.authentactor.AccountBean;
import com.iapppay.interfaces.callback.IPayRechargeCallback;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.sdk.main.IAppPayOrderUtils;
import com.yyh.sdk.PayParams;
import com.yyh.sdk.PayResultCallback;

import java.util.Locale;

public class PayHelper{

	/**
	 * Runs just before each startCharge or startPay, so IAppPay carries the channel from
	 * ChannelUtils.
	 */
	private static void setChannel (Activity activity) {
		IAppPay.setChannelID(activity,ChannelUtils.getChannel(activity));
	}

	/*
	 * 充值
	 */
	public static void recharge(final Activity activity, final AccountBean bean, final IPayRechargeCallback callback) {
		doRecharge(activity, bean, callback, true);
	}

	private static void doRecharge(final Activity activity, final AccountBean bean, final IPayRechargeCallback callback, boolean checkRealName) {
		// A null bean skips the check and goes straight to IAppPay, even for an account without
		// real-name authentication.
		if (checkRealName && bean != null && AccountManager.isLoggedIn() && !AccountManager.getAccount().isRealNameAuthentication()) {
			RechargeRequest request = new RechargeRequest(activity, bean, callback);
			new AuthenticationDialog(activity)
					.setRechargeRequest(request)
					.show();

		} else {
			setChannel(activity);
			IAppPay.startCharge(activity, bean, new IPayRechargeCallback() {
				@Override
				public void onRechargeResult(int requestCode, String signValue, String resultInfo) {
					// requestCode 0 counts as success. Any other code is a failure, and resultInfo
					// is shown as it is.
					if (0 == requestCode) {
						GlobalUtils.showToast(activity, "充值成功" + resultInfo);
					}
					else {
						GlobalUtils.showToast(activity, "充值失败："+resultInfo);
					}

					// The caller's callback is optional for recharge and receives the raw
					// requestCode, signValue and resultInfo.
					if (callback != null) {
						callback.onRechargeResult(requestCode, signValue, resultInfo);
					}
				}
			});
		}
	}

	/*
	 * 支付
	 */
	public static void pay(final Activity activity, final PayParams payParams, final AccountBean bean, final PayResultCallback callback) {
		doPay(activity, payParams, bean, callback, true);
	}

	private static void doPay(final Activity activity, final PayParams payParams, final AccountBean bean, final PayResultCallback callback, boolean checkRealName) {
		if (checkRealName  && bean != null && AccountManager.isLoggedIn() && !AccountManager.getAccount().isRealNameAuthentication()) {
			PayRequest request = new PayRequest(activity, payParams, bean, callback);
			new AuthenticationDialog(activity)
					.setPayRequest(request)
					.show();

		} else {
			IPayResultCallback payCallback= new IPayResultCallback() {
				@Override
				public void onPayResult(int requestCode, String signValue, String resultInfo) {
					Logger.debug("YYHSDKAPI", String.format(Locale.US, "onPayResult: requestCode=%d, signValue=%s, resultInfo=%s", requestCode, signValue, resultInfo));
					if (requestCode == 0) {
						// A 0 code counts as success only when signValue verifies against
						// GlobalUtils.getPublicKey. Otherwise the caller gets failure code 3 with
						// the same resultInfo.
						if (IAppPayOrderUtils.checkPayResult(signValue, GlobalUtils.getPublicKey())) {
							GlobalUtils.showToast(activity, "支付成功");
							//支付成功,不再进行金额,产品等验证
							callback.onPaySuccess(requestCode, resultInfo);
						} else {
							GlobalUtils.showToast(activity, "签名验证失败");
							callback.onPayFaild(3, resultInfo);
						}
					} else {
						GlobalUtils.showToast(activity, "支付失败 " + resultInfo);
						// Other codes pass through unchanged, so callers see IAppPay's own failure
						// code.
						callback.onPayFaild(requestCode, resultInfo);
					}
				}
			};

			// 支付
			setChannel(activity);
			// With no AccountBean the shorter startPay overload is used. The pay string is built
			// from payParams in both cases.
			if (bean != null) {
				IAppPay.startPay(activity, payParams.getPayString(activity), bean, payCallback);
			} else {
				IAppPay.startPay(activity, payParams.getPayString(activity), payCallback);
			}
		}
	}

	/**
	 * Replays a stored request with the real-name check off, so it goes straight to IAppPay rather
	 * than back to the dialog.
	 */
	public static void resumeRecharge(RechargeRequest request) {
		doRecharge(request.activity, request.accountBean, request.callback, false);
	}

	public static void resumePay(PayRequest request) {
		doPay(request.activity, request.payParams, request.accountBean, request.callback, false);
	}

}
