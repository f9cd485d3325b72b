/*
 * Keeps two sets of listeners: the game's own, set through the setters, and internal ones built in
 * init that SDK modules fetch through the underscore getters. Each internal listener logs where
 * needed, then forwards to the game listener read at call time. Because of that, the setters work
 * before or after init. The underscore getters return null until init has run.
 */
package rentebex.core;

import rentebex.handler.PayOrderIDHandler;
import rentebex.ipk.pay.OnPayListener;
import rentebex.listeners.AdListener;
import rentebex.listeners.CommonCallListener;
import rentebex.listeners.VideoAdListener;
import rentebex.utils.ZLog;

/**
 * SDK事件管理：游戏在这里注册监听，SDK各模块的结果经这里转给游戏
 */
public class KengSDKEvents {

	//游戏注册的监听
	private static OnPayListener mPayListener;
	private static AdListener mAdListener;
	private static VideoAdListener mVideoAdListener;
	private static CommonCallListener mCommonCallListener;

	//交给各模块的监听
	private static OnPayListener _payListener;
	private static AdListener _adListener;
	private static VideoAdListener _videoAdListener;
	private static CommonCallListener _commonCallListener;

	public static void init()
	{
		_payListener = new OnPayListener() {
			@Override
			public void onPostPay(boolean success, int payId) {
				ZLog.log("支付结果：" + payId + " " + success);
				if (success) {
					//支付成功的订单向后台领取，不再作为未发放订单
					PayOrderIDHandler.claimPaid(payId);
				}
				if (mPayListener != null) {
					mPayListener.onPostPay(success, payId);
				}
			}
		};
		_adListener = new AdListener() {
			@Override
			public void onShow() {
				// When the game has set no listener, events are dropped after any logging.
				if (mAdListener != null) mAdListener.onShow();
			}

			@Override
			public void onError(int code, String msg) {
				ZLog.log("广告错误：" + code + " " + msg);
				if (mAdListener != null) mAdListener.onError(code, msg);
			}

			@Override
			public void onClick() {
				if (mAdListener != null) mAdListener.onClick();
			}

			@Override
			public void onClose() {
				if (mAdListener != null) mAdListener.onClose();
			}
		};
		_videoAdListener = new VideoAdListener() {
			@Override
			public void onShow() {
				if (mVideoAdListener != null) mVideoAdListener.onShow();
			}

			@Override
			public void onReward() {
				ZLog.log("视频奖励：" + KengSDK.VideoAdPos);
				if (mVideoAdListener != null) mVideoAdListener.onReward();
			}

			@Override
			public void onError(int code, String msg) {
				ZLog.log("视频广告错误：" + code + " " + msg);
				if (mVideoAdListener != null) mVideoAdListener.onError(code, msg);
			}
		};
		_commonCallListener = new CommonCallListener() {
			@Override
			public void onSuccess() {
				if (mCommonCallListener != null) mCommonCallListener.onSuccess();
			}

			@Override
			public void onError(int code, String msg) {
				// Errors reaching the common listener are logged with the initialization label
				// before being forwarded.
				ZLog.log("初始化错误：" + code + " " + msg);
				if (mCommonCallListener != null) mCommonCallListener.onError(code, msg);
			}
		};
	}

	/**
	 * Replaces any earlier listener; passing null stops forwarding to the game.
	 */
	public static void setPayListener(OnPayListener listener) {
		mPayListener = listener;
	}

	public static void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public static void setVideoAdListener(VideoAdListener listener) {
		mVideoAdListener = listener;
	}

	public static void setCommonCallListener(CommonCallListener listener) {
		mCommonCallListener = listener;
	}

	public static OnPayListener _getPayListener() {
		return _payListener;
	}

	public static AdListener _getAdListener() {
		return _adListener;
	}

	public static VideoAdListener _getVideoAdListener() {
		return _videoAdListener;
	}

	public static CommonCallListener _getCommonCallListener() {
		return _commonCallListener;
	}
}
