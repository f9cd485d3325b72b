// Stand-in for the iapppay billing SDK's payment callback (only what com.selrovan.usersdk calls).
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {
	/** resultCode 0: paid; signValue is then checked with IAppPayOrderUtils.checkPayResult. */
	void onPayResult(int resultCode, String signValue, String resultInfo);
}
