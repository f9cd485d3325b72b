/*
 * Pay module contract: initialised with a pay listener, then asked to pay for a pay id.
 */
package rentebex.modules;

import rentebex.ipk.pay.OnPayListener;

/**
 * 支付
 */
public abstract class BasePay {

	public abstract void onInit(OnPayListener listener);

	public abstract void pay(int payId);
}
