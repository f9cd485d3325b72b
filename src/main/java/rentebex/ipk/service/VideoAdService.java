/*
 * Logs that the service started and forwards a reward straight to the game's video ad listener
 * held by KengSDKEvents.
 */
package rentebex.ipk.service;

import rentebex.core.KengSDKEvents;
import rentebex.utils.ZLog;

/**
 * 旧版视频服务：视频奖励与视频广告的奖励一样交给游戏
 */
public class VideoAdService {

	public static void start() {
		ZLog.log("视频服务启动");
	}

	public static void reward() {
		KengSDKEvents._getVideoAdListener().onReward();
	}
}
