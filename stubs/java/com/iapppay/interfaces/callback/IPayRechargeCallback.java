// Stand-in for the iapppay billing SDK's recharge callback (only what com.selrovan.usersdk calls).
package com.iapppay.interfaces.callback;

public interface IPayRechargeCallback {
	/** resultCode 0: recharged. */
	void onRechargeResult(int resultCode, String signValue, String resultInfo);
}
