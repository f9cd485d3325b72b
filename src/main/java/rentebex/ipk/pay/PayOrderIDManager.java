/*
 * Passes the current order id straight through from PayOrderIDHandler, unchanged.
 */
package rentebex.ipk.pay;

import rentebex.handler.PayOrderIDHandler;

/**
 * 旧版订单号接口，由 PayOrderIDHandler 提供
 */
public class PayOrderIDManager {

	/**
	 * 当前支付向后台登记的订单号
	 */
	public static String getOrderID() {
		return PayOrderIDHandler.getOrderID();
	}
}
