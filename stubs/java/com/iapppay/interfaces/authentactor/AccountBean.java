// Stand-in for the iapppay billing SDK's account holder: the user a charge or payment is made for (only what com.selrovan.usersdk calls).
package com.iapppay.interfaces.authentactor;

public class AccountBean {

	private String loginName;
	private String userID;

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
}
