/*
 * Demo game screen that wires the KengSDK into an activity. It registers listeners for pay, ad,
 * video ad and init results, then initializes the SDK. Each lifecycle callback, new intent,
 * activity result and permission result is passed to the SDK instance after the platform's own
 * handling. Three buttons start the account login, open the account center and start payment for
 * id 1. The back key is taken over by the SDK's exit flow. Listeners are registered before
 * KengSDK.init and initCore, so any event raised during start-up already has a receiver.
 */
package com.dorletor.keng5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.model.ErrorMsg;
import com.yyh.sdk.LoginCallback;
import com.yyh.sdk.YYHSDKAPI;

import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.ipk.pay.OnPayListener;
import rentebex.listeners.AdListener;
import rentebex.listeners.CommonCallListener;
import rentebex.listeners.VideoAdListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 示例游戏主Activity（KENG_ACTIVITY）：初始化KengSDK，转发生命周期，注册SDK事件
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keng5_game);

		// The payment outcome is only shown to the player as a toast with the pay id; no game
		// state changes here.
		KengSDKEvents.setPayListener(new OnPayListener() {
			@Override
			public void onPostPay(boolean success, int payId) {
				Utils.showLongToast("支付" + (success ? "成功" : "失败") + "：" + payId);
			}
		});
		// Banner or interstitial ad events are only logged; the game takes no action on them.
		KengSDKEvents.setAdListener(new AdListener() {
			@Override
			public void onShow() {
				ZLog.log("游戏收到广告展示");
			}

			@Override
			public void onError(int code, String msg) {
				ZLog.log("游戏收到广告错误：" + code + "," + msg);
			}

			@Override
			public void onClick() {
				ZLog.log("游戏收到广告点击");
			}

			@Override
			public void onClose() {
				ZLog.log("游戏收到广告关闭");
			}
		});
		KengSDKEvents.setVideoAdListener(new VideoAdListener() {
			@Override
			public void onShow() {
				ZLog.log("游戏收到视频展示");
			}

			@Override
			public void onReward() {
				// VideoAdPos is read when the reward arrives, so the toast shows whatever that
				// static field holds at that moment.
				Utils.showLongToast("获得视频奖励：" + KengSDK.VideoAdPos);
			}

			@Override
			public void onError(int code, String msg) {
				ZLog.log("游戏收到视频错误：" + code + "," + msg);
			}
		});
		// Reports the outcome of the SDK initialization started below; success and error are only
		// logged.
		KengSDKEvents.setCommonCallListener(new CommonCallListener() {
			@Override
			public void onSuccess() {
				ZLog.log("游戏收到SDK初始化成功");
			}

			@Override
			public void onError(int code, String msg) {
				ZLog.log("游戏收到SDK初始化错误：" + code + "," + msg);
			}
		});

		// init takes this activity first, and initCore runs on the instance returned by
		// getInstance() afterwards. Every later getInstance() call in this class comes after this
		// pair.
		KengSDK.init(this);
		KengSDK.getInstance().initCore();

		findViewById(R.id.keng5_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// YYHSDKAPI.login reads the orientation from the CPInfo stored by its singleInit.
				YYHSDKAPI.login(GameActivity.this, new LoginCallback() {
					@Override
					public void onLoginSuccess(Activity activity, Account account) {
						Utils.showLongToast("登录成功：" + account.userName);
					}

					@Override
					public void onLoginError(Activity activity, ErrorMsg msg) {
						// The error message may be null, in which case the toast shows the prefix
						// with an empty reason.
						Utils.showLongToast("登录失败：" + (msg == null ? "" : msg.message));
					}

					@Override
					public void onLoginCancel() {
						ZLog.log("取消登录");
					}
				});
			}
		});
		findViewById(R.id.keng5_account_center).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountManager.openAccountCenter(GameActivity.this);
			}
		});
		findViewById(R.id.keng5_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KengSDK.getInstance().pay(1);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so it never reaches the platform and the activity
		// does not finish here on its own; the SDK's exit() takes over instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			KengSDK.getInstance().exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		// Each lifecycle hook calls super first and then forwards the same event to the SDK
		// instance, which keeps the SDK in step with this activity.
		super.onStart();
		KengSDK.getInstance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		KengSDK.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		KengSDK.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		KengSDK.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		KengSDK.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		KengSDK.getInstance().onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		KengSDK.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		KengSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		KengSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
