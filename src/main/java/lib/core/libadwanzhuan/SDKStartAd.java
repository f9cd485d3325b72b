/*
 * Shows a splash ad in a container from ViewGroup.getContainer, guarded by a 5000 ms timeout.
 * onInit posts a Runnable that reports error 404 unless the SDK's show or failure callback arrives
 * first and cancels it. The handler and runnable fields are the state those callbacks share with
 * the timer. Dismiss and click are passed straight to the AdListener.
 */
package lib.core.libadwanzhuan;

import android.app.Activity;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.uniplay.adsdk.SplashAdListener;
import com.uniplay.adsdk.SplashAdView;

import rentebex.config.PublicizesPlatformConfig;
import rentebex.handler.PublicizesHandler;
import rentebex.listeners.AdListener;
import rentebex.modules.StartAd;
import rentebex.utils.Utils;
import rentebex.utils.ViewGroup;
import rentebex.utils.ZLog;

/**
 * 玩转开屏广告
 */
public class SDKStartAd extends StartAd {

    private AdListener listener;
    private Handler timeoutHandler;
    private Runnable timeout;
    private RelativeLayout mContainer;

    @Override
    public void onInit(AdListener adListener) {
        listener = adListener;
        mContainer = ViewGroup.getContainer(Utils.getContext(), "");
        PublicizesPlatformConfig config = PublicizesHandler.getInstance().plans.getPubliceizesPlatformConfig("wanzhuan");
        // With no config only an error is logged. No timer is set and the listener is never
        // called, though the container was already obtained.
        if (config == null) {
            ZLog.error("无法读取后台广告位参数配置");
        } else {
            Activity pContext = (Activity)(Utils.getContext());
            ZLog.log("玩转开屏初始化，当前开屏广告位:"+config.getValue("S_App_ID"));
            // new Handler() binds to the calling thread's Looper, so onInit must run on a thread
            // that has one, such as the main thread.
            timeoutHandler = new Handler();
            timeout = new Runnable() {
                @Override
                public void run() {
                    // Firing clears both fields, so a later show or failure skips the cancel step.
                    // The SDK request itself is not stopped, and its callbacks still reach the
                    // listener.
                    timeoutHandler = null;
                    timeout = null;
                    listener.onError(404,"请求超时");
                }
            };
            timeoutHandler.postDelayed(timeout, 5000);
            new SplashAdView(pContext ,mContainer, config.getValue("S_App_ID"), new SplashAdListener() {
                    @Override
                    public void onSplashAdShow() {
                        ZLog.log("玩转开屏展示");
                        // Cancels any pending timeout and drops both references before reporting the
                        // show, so it cannot fire afterwards.
                        if (timeoutHandler != null) {
                            timeoutHandler.removeCallbacks(timeout);
                            timeoutHandler = null;
                            timeout = null;
                        }
                        listener.onShow();
                    }

                    @Override
                    public void onSplashAdFailed(String e) {
                        ZLog.error("玩转开屏展示错误（错误代码3000表示广告无填充）:" + e);
                        if (timeoutHandler != null) {
                            timeoutHandler.removeCallbacks(timeout);
                            timeoutHandler = null;
                            timeout = null;
                        }
                        // Failure reports the fixed message "请求失败" rather than the SDK's error
                        // text.
                        listener.onError(404,"请求失败");
                    }

                    @Override
                    public void onSplashAdDismiss() {
                        ZLog.log("玩转开屏结束");
                        // Dismiss is passed on whether or not the timeout already fired.
                        listener.onClose();
                    }

                    @Override
                    public void onSplashAdClick() {
                        listener.onClick();
                    }
                }
            );
        }
    }
}
