/*
 * Wraps the shared uniplay VideoAd instance behind the VideoAd contract. onInit registers
 * callbacks for the "wanzhuan" V_App_ID and requests a load. The loaded flag, set by the ready
 * callback and cleared by onShow, is the only readiness state isLoaded reports. onShow plays a
 * ready video and requests the next. Completion grants the reward on the UI thread, and load or
 * play failures reach the listener as code 404.
 */
package lib.core.libadwanzhuan;

import android.app.Activity;

import rentebex.config.PublicizesPlatformConfig;
import rentebex.handler.PublicizesHandler;
import rentebex.listeners.VideoAdListener;
import rentebex.modules.VideoAd;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 玩转视频广告封装
 *
 */
public class SDKVideo extends VideoAd {
    /**
     * Set only by a successful onInit; while it is null, onLoad does nothing.
     */
    public com.uniplay.adsdk.VideoAd video;
    private VideoAdListener mAdListener;
    /**
     * True from the SDK's ready callback until the video is played.
     */
    private Boolean loaded = false;

    @Override
    public void onInit(VideoAdListener listener) {
        mAdListener = listener;
        PublicizesPlatformConfig config = PublicizesHandler.getInstance().plans.getPubliceizesPlatformConfig("wanzhuan");
        if (config == null) {
            ZLog.error("无法读取后台广告位参数配置");
        } else {
            ZLog.log("玩转视频开始初始化，当前视频广告："+config.getValue("V_App_ID"));
            video = com.uniplay.adsdk.VideoAd.getInstance().init(Utils.getContext(), config.getValue("V_App_ID"), new com.uniplay.adsdk.VideoAdListener() {
                @Override
                public void onVideoAdReady() {
                    loaded = true;
                    ZLog.log("玩转视频广告加载成功");
                }

                @Override
                public void onVideoAdStart() {
                    ZLog.log("玩转视频广告开始播放");
                    mAdListener.onShow();
                }

                @Override
                public void onVideoAdFailed(String s) {
                    ZLog.log("玩转视频展示错误（错误代码3000表示广告无填充）："+s);
                    mAdListener.onError(404,s);
                }

                @Override
                public void onVideoAdComplete() {
                    // The reward is posted through the context, which must be an Activity for this
                    // cast.
                    ZLog.log("玩转视频广告播放完成 可下发激励");
                    // 在 UI 线程下发奖励
                    ((Activity) (Utils.getContext())).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdListener.onReward();
                        }
                    });
                }

                @Override
                public void onVideoAdClose() {
                    // Closing is only logged, so the listener gets no close event and the loaded
                    // flag is unchanged.
                    ZLog.log("玩转视频广告关闭(可能未播放完成)");
                }

                @Override
                public void onVideoAdProgress(int currentPosition, int totalDuration) {
                    ZLog.log("玩转视频广告播放进度" +currentPosition+"_"+ totalDuration);
                }
            });
            onLoad();
            // Clears readiness after the load request, and a ready callback arriving after this
            // line sets it again.
            loaded = false;
        }
    }

    @Override
    public Boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onLoad() {
        if (video != null) {
            video.loadVideoAd();
        }
    }

    @Override
    public void onShow() {

        // When nothing is ready, a load is requested and nothing is played, so a later call can succeed.
        if (!isLoaded()) {
            ZLog.log("玩转视频广告展示失败");
            onLoad();
            return;
        }
        video.playVideoAd();
        // Cleared right after playing, so a second onShow cannot replay the same video before the
        // next ready callback.
        loaded = false;
        // 播放后预加载下一条
        video.loadVideoAd();
    }
}
