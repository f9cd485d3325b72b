/*
 * Receives the outcome of a purchase together with the payId it belongs to.
 */
package rentebex.ipk.pay;

/**
 * 支付结果回调
 */
public interface OnPayListener {

	void onPostPay(boolean success, int payId);
}
