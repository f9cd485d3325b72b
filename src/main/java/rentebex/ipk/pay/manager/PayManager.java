/*
 * Keeps one shared registry that maps a pay-way string to the Pay that was being initialised when
 * that string was registered.
 */
package rentebex.ipk.pay.manager;

import java.util.HashMap;
import java.util.Map;

import rentebex.ipk.pay.Pay;

/**
 * 支付方式管理：记录支付方式由哪个支付接口处理
 */
public class PayManager {

	private static PayManager mInstance;

	private Map<String, Pay> mPays = new HashMap<String, Pay>();
	private Pay mInitPay;

	public static PayManager getInstance() {
		if (mInstance == null) {
			mInstance = new PayManager();
		}
		return mInstance;
	}

	public void onPayInit(Pay pay) {
		mInitPay = pay;
	}

	/**
	 * 设置强制支付方式，由正在初始化的支付接口处理
	 */
	public void setMandatoryPayString(String payString) {
		// Uses whichever Pay onPayInit stored last, so onPayInit must run first; before it runs
		// the way maps to null, and a repeated string is overwritten.
		mPays.put(payString, mInitPay);
	}

	public Pay getPay(String payString) {
		return mPays.get(payString);
	}
}
