/*
 * Shows a splash ad once online parameters are ready. It picks a platform from the "start" plan by
 * weight, creates that platform's splash class, and reports to the caller exactly once. Closing
 * the ad reports success; an ad error, a failed creation, or no response within TIME_OUT reports
 * an error. The finished flag, shared by the timer and the ad callbacks, ensures only one report
 * is made.
 */
package rentebex.handler;

import android.os.Handler;
import android.os.Looper;

import rentebex.config.PlansConfig;
import rentebex.factorys.PublicizesFactory;
import rentebex.listeners.AdListener;
import rentebex.listeners.CommonCallListener;
import rentebex.modules.ZAd;
import rentebex.utils.ZLog;

/**
 * 开屏广告：按"start"方案选出平台，创建其开屏广告，广告关闭后回调成功，出错或超时回调失败
 */
public class StartAdHandler {

	private static StartAdHandler mInstance;

	//广告无应答时放弃等待的时间
	private static final long TIME_OUT = 5000;

	/**
	 * Bound to the main looper, so the timeout runs on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static StartAdHandler getInstance() {
		if (mInstance == null) {
			mInstance = new StartAdHandler();
		}
		return mInstance;
	}

	public void requestOtherStartAd(final CommonCallListener listener) {
		OnlineHandler.getInstance().whenReady(new CommonCallListener() {
			@Override
			public void onSuccess() {
				showStartAd(listener);
			}

			@Override
			public void onError(int code, String msg) {
				listener.onError(code, msg);
			}
		});
	}

	private void showStartAd(final CommonCallListener listener) {
		PlansConfig plan = PublicizesHandler.getInstance().plans.getPlansConfig("start");
		// A missing plan, platform or class name all end in the same 404 error.
		String platfromKey = plan == null ? null : plan.getWeightAdPlatformKey("start");
		String className = platfromKey == null ? null : PublicizesHandler.getInstance().config.getStartClassName(platfromKey);
		if (className == null) {
			listener.onError(404, "没有可用的开屏广告");
			return;
		}
		ZLog.log("开屏广告平台：" + platfromKey + "(" + className + ")");
		// A one-element array lets the timer and the anonymous listener share and change the flag.
		final boolean[] finished = {false};
		final Runnable timeOut = new Runnable() {
			@Override
			public void run() {
				if (!finished[0]) {
					finished[0] = true;
					listener.onError(408, "开屏广告超时");
				}
			}
		};
		mHandler.postDelayed(timeOut, TIME_OUT);
		ZAd ad = PublicizesFactory.newZAdInstance(className, new AdListener() {
			@Override
			public void onShow() {
				// Showing only cancels the timer, and the caller is not told until the ad closes
				// or fails. A shown ad can therefore stay up longer than TIME_OUT.
				mHandler.removeCallbacks(timeOut);
			}

			@Override
			public void onError(int code, String msg) {
				mHandler.removeCallbacks(timeOut);
				if (!finished[0]) {
					finished[0] = true;
					listener.onError(code, msg);
				}
			}

			@Override
			public void onClick() {
			}

			@Override
			public void onClose() {
				mHandler.removeCallbacks(timeOut);
				if (!finished[0]) {
					finished[0] = true;
					listener.onSuccess();
				}
			}
		});
		if (ad == null) {
			// If creation fails, the timer is cancelled and the error is reported, unless a
			// callback already finished during construction.
			mHandler.removeCallbacks(timeOut);
			if (!finished[0]) {
				finished[0] = true;
				listener.onError(404, "开屏广告创建失败：" + className);
			}
		}
	}
}
