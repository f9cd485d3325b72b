/*
 * Starts the TTAdSdk from the "pan" platform config and keeps the resulting ad manager in the
 * static ttAdManager for other ad classes. With no config only an error is logged and ttAdManager
 * stays unset. The listener argument is not called on either path.
 */
package lib.core.libadpan;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import rentebex.config.PublicizesPlatformConfig;
import rentebex.handler.PublicizesHandler;
import rentebex.listeners.CommonCallListener;
import rentebex.modules.ApplicationInit;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 穿山甲 广告初始化
 */
public class SDKInit extends ApplicationInit {

    public static TTAdManager ttAdManager;

    @Override
    public void onInit(CommonCallListener listener) {
        ZLog.log("穿山甲广告开始初始化！！！");
        // Settings come from the backend plan under key "pan", and PAN_APPID supplies the app id
        // passed to the SDK.
        PublicizesPlatformConfig config = PublicizesHandler.getInstance().plans.getPubliceizesPlatformConfig("pan");
        if (config == null) {
            ZLog.error("无法读取后台广告位参数配置");
        } else {
            TTAdSdk.init(Utils.getContext(),
                    new TTAdConfig.Builder()
                            .appId(config.getValue("PAN_APPID"))
                            .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                            .appName(Utils.getAppName())
                            .titleBarTheme(1)
                            .allowShowNotify(true) //是否允许sdk展示通知栏提示
                            .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                            .debug(true) //可以通过日志排查问题
                            .directDownloadNetworkType(4, 5, 3)
                            .supportMultiProcess(false) //是否支持多进程
                            .build());

            // Read only after init, so the static field holds the manager of the SDK just
            // initialized.
            ttAdManager = TTAdSdk.getAdManager();
         }

    }
}
