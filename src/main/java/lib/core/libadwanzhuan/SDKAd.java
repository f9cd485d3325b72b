/*
 * Wraps the uniplay interstitial behind the InterstitialAd contract. onInit creates the ad for the
 * "wanzhuan" I_App_ID, forwards its show, failure, close and click callbacks to the AdListener,
 * and starts the first load. onShow plays a ready ad and immediately requests another, or just
 * requests a load when none is ready. Readiness is asked of the SDK on each isLoaded call rather
 * than tracked here.
 */
package lib.core.libadwanzhuan;

import android.app.Activity;
import android.util.Log;

import com.uniplay.adsdk.InterstitialAdListener;

import rentebex.config.PublicizesPlatformConfig;
import rentebex.handler.PublicizesHandler;
import rentebex.listeners.AdListener;
import rentebex.modules.InterstitialAd;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/***
 * 玩转插屏广告封装
 *
 */
public class SDKAd extends InterstitialAd {

    private com.uniplay.adsdk.InterstitialAd interstitialAd;
    private AdListener mAdListener;

    @Override
    public void onInit(AdListener listener) {
        mAdListener = listener;
        PublicizesPlatformConfig config = PublicizesHandler.getInstance().plans.getPubliceizesPlatformConfig("wanzhuan");
        if (config == null) {
            ZLog.error("无法读取后台广告位参数配置");
        } else {
            ZLog.log("玩转插屏初始化，当前广告位："+config.getValue("I_App_ID"));
            // Created once per onInit, so calling onInit again replaces the ad object and its
            // listener.
            interstitialAd = new com.uniplay.adsdk.InterstitialAd(Utils.getContext(), config.getValue("I_App_ID"));
            interstitialAd.setInterstitialAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialAdReady() {
                }

                @Override
                public void onInterstitialAdShow() {
                    ZLog.log("玩转插屏展示!");
                    mAdListener.onShow();
                }

                @Override
                public void onInterstitialAdFailed(String s) {
                    Log.e("KengSDK", "玩转插屏展示错误（错误代码3000表示广告无填充）："+s );
                    // Every SDK failure reaches the listener as code 404 with the SDK's message.
                    mAdListener.onError(404,s);
                }

                @Override
                public void onInterstitialAdClose() {
                    ZLog.log("玩转插屏关闭");
                    mAdListener.onClose();
                }

                @Override
                public void onInterstitialAdClick() {
                    ZLog.log("玩转插屏点击");
                    mAdListener.onClick();
                }
            });
            // 初始加载
            interstitialAd.loadInterstitialAd();
        }
    }

    @Override
    public Boolean isLoaded() {
        // interstitialAd exists only after onInit found the "wanzhuan" config; without it nothing
        // is loaded.
        return interstitialAd != null && interstitialAd.isInterstitialAdReady();
    }

    @Override
    public void onLoad() {
        // Before a successful onInit there is no ad object, so the call does nothing.
        if (interstitialAd != null) {
            interstitialAd.loadInterstitialAd();
        }
    }

    @Override
    public void onShow() {
        if (isLoaded()) {
            ZLog.log("玩转插屏广告展示成功");
            // The context must be an Activity for this cast.
            interstitialAd.showInterstitialAd((Activity) Utils.getContext());
            // 展示后预加载下一条
            interstitialAd.loadInterstitialAd();
        } else {
            ZLog.log("玩转插屏广告展示失败");
            onLoad();
        }
    }
}
