/*
 * Static entry point of the account SDK. It holds the app's CPInfo and application context, and
 * passes login, logout, splash and pay requests to AccountManager and PayHelper. singleInit must
 * run before login, since login reads the orientation from the stored CPInfo.
 */
package com.yyh.sdk;

import android.app.Activity;
import android.content.Context;

import com.iapppay.interfaces.authentactor.AccountBean;
import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.utils.Logger;
import com.selrovan.usersdk.utils.PayHelper;
import com.selrovan.usersdk.utils.SdkLogger;

/**
 * 账号SDK的对外接口：初始化、闪屏、登录、注销、支付
 */
public class YYHSDKAPI {
	/** true 时请求发往测试服务器 */
	public static boolean connectTestServer = false;
	public static CPInfo cpInfo;
	/** 101/102 网游，201/202 单机 */
	public static int sdkType = 201;

	private static Context appContext;

	public static void singleInit(Activity activity, CPInfo info, AccountCallback callback) {
		cpInfo = info;
		// The application context is kept rather than the activity, so this static field never
		// holds an activity; logout uses it later.
		appContext = activity.getApplicationContext();
		AccountManager.setAccountCallback(callback);
		SdkLogger.logInit(activity);
		// 上传此前无网络时存在 sd 卡上的日志
		SdkLogger.uploadLog(activity);
	}

	public static void startSplash(Activity activity, int orientation, int millis) {
		AccountManager.startSplash(activity, orientation, millis);
	}

	public static void login(Activity activity, LoginCallback callback) {
		appContext = activity.getApplicationContext();
		AccountManager.setLoginCallback(callback);
		AccountManager.startLogin(activity, cpInfo.orientation);
	}

	public static boolean isLogined() {
		return AccountManager.isLoggedIn();
	}

	/**
	 * Uses the context saved by singleInit or login; before either of them runs it is null.
	 */
	public static void logout() {
		AccountManager.logout(appContext);
	}

	public static void setDebugModel(boolean debug) {
		Logger.debugModel = debug;
	}

	/**
	 * 支付。已登录时带上当前账号（用户名、用户ID），未登录时不带账号。
	 */
	public static void startPay(Activity activity, PayParams params, PayResultCallback callback) {
		// With nobody logged in the bean stays null and the payment runs without an account. The
		// numeric user id becomes a string by concatenation; for example 123 becomes "123".
		AccountBean bean = null;
		Account account = AccountManager.getAccount();
		if (account != null) {
			bean = new AccountBean();
			bean.setLoginName(account.userName);
			bean.setUserID(account.userId + "");
		}
		PayHelper.pay(activity, params, bean, callback);
	}
}
