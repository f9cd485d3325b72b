/*
 * Holds the pay configuration loaded from assets and, for each purchase, registers an order with
 * the backend before starting the default pay module. The constructor must run before
 * initAppliction, which dereferences mInstance, and init needs config to be set. The payment
 * starts whether or not order registration succeeds.
 */
package rentebex.handler;

import rentebex.config.PayConfig;
import rentebex.core.KengSDKEvents;
import rentebex.factorys.PayFactory;
import rentebex.listeners.CommonCallListener;
import rentebex.modules.BasePay;
import rentebex.utils.ZLog;

/**
 * 支付管理：支付配置来自assets，支付走默认支付
 */
public class PayHandler {

	private static PayHandler mInstance;

	//支付名-支付类名（assets）
	public PayConfig config;

	public PayHandler() {
		mInstance = this;
	}

	public static PayHandler getInstance() {
		return mInstance;
	}

	public static void initAppliction() {
		mInstance.config = new PayConfig("rentebex_pay.json");
	}

	/**
	 * 创建配置中的各支付
	 */
	public void init() {
		PayFactory.init();
		PayFactory.initPay(config.getPayNames());
	}

	/**
	 * 先向后台登记订单，再调起默认支付
	 */
	public void pay(final int payId) {
		final BasePay basePay = PayFactory.getDefaultPay();
		if (basePay == null) {
			ZLog.error("没有可用的支付");
			// With no pay module the game is told at once that the purchase failed, and no order
			// is registered.
			KengSDKEvents._getPayListener().onPostPay(false, payId);
			return;
		}
		PayOrderIDHandler.createOrder(payId, new CommonCallListener() {
			@Override
			public void onSuccess() {
				basePay.pay(payId);
			}

			@Override
			public void onError(int code, String msg) {
				ZLog.error("订单登记失败：" + msg);
				basePay.pay(payId);
			}
		});
	}
}
