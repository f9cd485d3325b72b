/*
 * Shows a banner centred at the bottom of the current Activity. onInit adds an empty wrap-content
 * FrameLayout to the content view and prepares an AdView through onLoad. onShow moves the prepared
 * AdView into that container, replacing the one shown before, and then prepares the next. SDK
 * show, error and click callbacks are forwarded to the AdListener, and onClose only empties the
 * container.
 */
package lib.core.libadwanzhuan;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.uniplay.adsdk.AdBannerListener;
import com.uniplay.adsdk.AdView;

import rentebex.config.PublicizesPlatformConfig;
import rentebex.handler.PublicizesHandler;
import rentebex.listeners.AdListener;
import rentebex.modules.BannerAd;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 玩转横幅广告
 */
public class Banner extends BannerAd {

    private AdBannerListener adListener;
    private PublicizesPlatformConfig config;
    private AdListener mAdListener;
    private AdView adView;
    private FrameLayout bannerContainer;

    @Override
    public void onInit(AdListener listener) {
        mAdListener = listener;
        config = PublicizesHandler.getInstance().plans.getPubliceizesPlatformConfig("wanzhuan");
        if (config == null) {
            ZLog.error("无法读取后台广告位参数配置");
        } else {
            adView = null;
            ZLog.log("玩转横幅广告开始初始化");
            // Each successful onInit adds one more container to the Activity, and
            // Utils.getContext() must be an Activity for the addContentView cast.
            bannerContainer = new FrameLayout(Utils.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            ((Activity) Utils.getContext()).addContentView(bannerContainer, params);
            onLoad();
            // The freshly loaded AdView is not attached here, so the container stays empty until
            // onShow.
            bannerContainer.removeAllViews();
        }
    }

    @Override
    public void onClose() {
        // Needs a successful onInit first; otherwise bannerContainer is null.
        bannerContainer.removeAllViews();
    }

    @Override
    public Boolean isLoaded() {
        // Only means an AdView object exists, which is true after any onLoad with config, whether
        // or not the SDK has filled an ad.
        return adView != null ? true : false;
    }

    @Override
    public void onLoad() {
        if (config == null) {
            return;
        }
        // A new listener is built on every load, and it forwards every SDK error as code 404 with
        // the SDK's message.
        adListener = new AdBannerListener() {
            @Override
            public void onAdShow(Object o) {
                ZLog.log("玩转横幅广告开始展示");
                mAdListener.onShow();
            }

            @Override
            public void onAdError(String s) {
                ZLog.log("玩转横幅展示错误（错误代码3000表示广告无填充）：" + s );
                mAdListener.onError(404,s);
            }

            @Override
            public void onAdClick() {
                ZLog.log("玩转横幅广告点击");
                mAdListener.onClick();
            }
        };
        // Without config from a successful onInit nothing is loaded. Each call replaces adView with
        // a new, unattached view.
        adView = new AdView(Utils.getContext(), config.getValue("B_APP_ID"));
        adView.setAdViewListener(adListener);
    }

    @Override
    public void onShow() {
        ZLog.log("展示接口被调用------------");
        if (isLoaded()) {
            // Attaches only a view that has no parent yet, in place of any banner shown before.
            // onLoad then swaps in a fresh AdView for the next call.
            if(adView.getParent() == null){
                bannerContainer.setVisibility(View.VISIBLE);
                bannerContainer.removeAllViews();
                bannerContainer.addView(adView);
                onLoad();
            }
        }else{
            onLoad();
        }
    }
}
