/*
 * Wraps the TTAdSdk rewarded video behind the VideoAd contract. onInit stores the listener, builds
 * a TTAdNative on the current Activity and calls onLoad. onLoad builds an AdSlot from the "pan"
 * config and the screen orientation; when the SDK's load callback arrives, it keeps the ad and
 * routes its show, completion and playback-error events to the listener. onShow plays the held ad
 * and drops it, so isLoaded stays false until another onLoad succeeds, and nothing in this class
 * reloads after a show.
 */
package lib.core.libadpan;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import rentebex.config.PublicizesPlatformConfig;
import rentebex.handler.PublicizesHandler;
import rentebex.listeners.VideoAdListener;
import rentebex.modules.VideoAd;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 穿山甲 视频广告封装
 */
public class SDKVideo extends VideoAd {

    private VideoAdListener mAdListener;
    private TTRewardVideoAd mttRewardVideoAd;
    private TTAdNative mTTAdNative;
    private AdSlot adSlot;
    private Boolean iscanplay;

    @Override
    public void onInit(VideoAdListener listener) {
        mAdListener = listener;
        ZLog.log("穿山甲视频广告开始初始化");
        iscanplay = false;
        // Utils.getContext() must be an Activity here, or the cast throws ClassCastException
        // before any load starts.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative((Activity) Utils.getContext());
        onLoad();
    }

    @Override
    public Boolean isLoaded() {
        // True from the moment onRewardVideoAdLoad stores an ad until onShow clears it; this can
        // be before onRewardVideoCached reports the video as cached.
        return mttRewardVideoAd != null ? true : false;
    }

    @Override
    public void onLoad() {
        PublicizesPlatformConfig config = PublicizesHandler.getInstance().plans.getPubliceizesPlatformConfig("pan");
        if (config == null) {
            ZLog.error("无法读取后台广告位参数配置");
        } else {
            ZLog.log("穿山甲视频广告开始加载");


            // Orientation picks the slot shape: landscape asks for 1920x1080 with orientation 2,
            // portrait for 1080x1920 with orientation 1. In both, PAN_VIDEO_REWARDAMOUNT is parsed
            // with Integer.valueOf, so a non-integer value throws NumberFormatException and no
            // request is made.
            if (Utils.getIsLandScape()) {
                adSlot = new AdSlot.Builder()
                        .setCodeId(config.getValue("PAN_VIDEO")) //广告位id
                        .setSupportDeepLink(false)
                        .setAdCount(2) //请求广告数量为1到3条
                        .setImageAcceptedSize(1920,1080)//这个参数设置即可，不影响规则的广告
                        .setRewardName("大礼包") //奖励的名称
                        .setRewardAmount(Integer.valueOf(config.getValue("PAN_VIDEO_REWARDAMOUNT"))) //奖励的数量
                        .setUserID(Utils.getDeviceId())//用户id,必传参数
                        .setMediaExtra("")//附加参数，可选
                        .setOrientation(2) //必填参数，期望视频的播放方向：横屏
                        .build();
            } else {
                adSlot = new AdSlot.Builder()
                        .setCodeId(config.getValue("PAN_VIDEO")) //广告位id
                        .setSupportDeepLink(false)
                        .setAdCount(2) //请求广告数量为1到3条
                        .setImageAcceptedSize(1080,1920)//这个参数设置即可，不影响规则的广告
                        .setRewardName("大礼包") //奖励的名称
                        .setRewardAmount(Integer.valueOf(config.getValue("PAN_VIDEO_REWARDAMOUNT"))) //奖励的数量
                        .setUserID(Utils.getDeviceId())//用户id,必传参数
                        .setMediaExtra("")//附加参数，可选
                        .setOrientation(1) //必填参数，期望视频的播放方向：竖屏
                        .build();
            }

            //请求广告
            mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    // Load failures are only logged, so the listener is not told and any ad
                    // already held stays in place.
                    ZLog.log("穿山甲视频广告加载失败，错误代码：" + code + "，失败原因：" + message);
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    ZLog.log("穿山甲视频广告的素材加载完毕，比如视频url等，输出当前广告内容："+ad);
                    // A later successful load replaces the held ad.
                    mttRewardVideoAd = ad;
                    mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                        @Override
                        public void onAdShow() {
                            //广告展示回调
                            ZLog.log("穿山甲视频广告展示成功");
                            mAdListener.onShow();
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            //视频条点击回调
                            ZLog.log("穿山甲视频广告下载按钮点击");
                        }

                        @Override
                        public void onAdClose() {
                            //广告关闭回调
                            ZLog.log("穿山甲视频广告关闭");
                        }

                        @Override
                        public void onVideoComplete() {
                            //视频播放完毕回调，下发奖励
                            ZLog.log("穿山甲视频广告播放完毕，发放奖励");
                            // The reward is granted when playback completes, and onRewardVerify
                            // below is ignored.
                            mAdListener.onReward();
                        }

                        @Override
                        public void onVideoError() {
                            //视频播放失败回调
                            ZLog.log("穿山甲视频广告展示失败");
                            // Playback errors reach the listener with the fixed code 404.
                            mAdListener.onError(404,"穿山甲视频广告展示失败");
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                            //奖励在 onVideoComplete 中发放，这里不处理
                        }
                    });
                }

                @Override
                public void onRewardVideoCached() {
                    //广告视频加载到本地后的回调
                    ZLog.log("穿山甲视频广告加载后的视频资源缓存到本地");
                }
            });
        }
    }

    @Override
    public void onShow() {
        if (isLoaded()) {
            ZLog.log("穿山甲视频广告调起展示成功接口");
            mttRewardVideoAd.showRewardVideoAd((Activity) Utils.getContext());
            // Clearing the reference keeps a shown ad from being played twice. Its interaction
            // listener stays attached, so its later callbacks still reach mAdListener.
            mttRewardVideoAd = null;
        } else {
            ZLog.log("穿山甲视频广告调起展示失败接口");
        }
    }
}
