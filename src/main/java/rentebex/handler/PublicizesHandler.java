/*
 * Coordinates ads: the class names for each platform come from an assets config, while plans, ad
 * points and weights come from the online parameters. initAppliction creates the single instance
 * and, once online parameters are ready, runs each platform's init class; init later creates each
 * platform's interstitial, banner and video ad objects. The show methods turn a point key into a
 * loaded ad through getPointAd and report 404 to the game's listener when there is none. Only one
 * banner is tracked at a time, in currentBannerAd.
 */
package rentebex.handler;

import rentebex.config.PointConfig;
import rentebex.config.PublicizesConfig;
import rentebex.config.PublicizesPlansConfig;
import rentebex.core.KengSDKEvents;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.factorys.PublicizesFactory;
import rentebex.listeners.CommonCallListener;
import rentebex.modules.BannerAd;
import rentebex.modules.BaseAd;
import rentebex.modules.ZAd;
import rentebex.utils.ZLog;

/**
 * 广告管理：广告类名来自assets配置，方案、广告位、平台参数来自在线参数
 */
public class PublicizesHandler {

	private static PublicizesHandler mInstance;

	//广告类名配置（assets）
	public PublicizesConfig config;

	//广告方案、广告位、平台参数（在线参数）
	public PublicizesPlansConfig plans = new PublicizesPlansConfig();

	//当前展示中的横幅
	public BannerAd currentBannerAd;

	/**
	 * The type names looked up for each platform. Video ads get the video listener; the other two
	 * get the common ad listener.
	 */
	private static final String[] AD_TYPES = {"ad", "banner", "video"};

	public static void initAppliction()
	{
		mInstance = new PublicizesHandler();
		mInstance.config = new PublicizesConfig("rentebex_publicizes.json");
		//在线参数就绪后初始化各广告平台的SDK（"init"类）
		OnlineHandler.getInstance().whenReady(new CommonCallListener() {
			@Override
			public void onSuccess() {
				for (String name : mInstance.config.getAdTagList()) {
					ApplicationInitFactory.initApplictionInitClass(mInstance.config.getInitClassName(name));
				}
			}

			@Override
			public void onError(int code, String msg) {
				ZLog.error("没有在线参数，广告SDK未初始化：" + msg);
			}
		});
	}

	public static PublicizesHandler getInstance()
	{
		return mInstance;
	}

	/**
	 * 创建配置中的各类广告（插屏、横幅、视频）
	 */
	public void init()
	{
		OnlineHandler.getInstance().whenReady(new CommonCallListener() {
			@Override
			public void onSuccess() {
				for (String name : config.getAdTagList()) {
					for (String type : AD_TYPES) {
						String className = config.getZAdClassName(name, type);
						// Platforms that do not configure a given type are skipped.
						if (className == null) {
							continue;
						}
						PublicizesFactory.initZAd(className, "video".equals(type) ?
								KengSDKEvents._getVideoAdListener() : KengSDKEvents._getAdListener());
					}
				}
			}

			@Override
			public void onError(int code, String msg) {
				ZLog.error("没有在线参数，广告未创建：" + msg);
			}
		});
	}

	public void showAd(String key)
	{
		BaseAd ad = getPointAd(key);
		if (ad == null) {
			KengSDKEvents._getAdListener().onError(404, "广告位[" + key + "]没有可展示的广告");
			return;
		}
		ad.onShow();
	}

	public void showVideoAd(String key)
	{
		BaseAd ad = getPointAd(key);
		if (ad == null) {
			KengSDKEvents._getVideoAdListener().onError(404, "广告位[" + key + "]没有可展示的视频广告");
			return;
		}
		ad.onShow();
	}

	public Boolean isAvailable(String key)
	{
		PointConfig point = plans.getPointConfig(key);
		if (point == null) {
			return false;
		}
		// Checks availability through the point's plan without calling addCount, so unlike
		// getPointAd it does not change the point's count.
		return point.plan.isAvailable(point.getType());
	}

	public void showBannerAd(String key)
	{
		// While a banner is tracked, further requests are ignored until closeBannerAd clears it.
		if (currentBannerAd != null) {
			ZLog.log("已有横幅在展示");
			return;
		}
		BaseAd ad = getPointAd(key);
		// A null or non-banner ad for this point reports an error and leaves currentBannerAd
		// unset.
		if (ad instanceof BannerAd) {
			currentBannerAd = (BannerAd) ad;
			ad.onShow();
		} else {
			KengSDKEvents._getAdListener().onError(404, "广告位[" + key + "]没有可展示的横幅");
		}
	}

	public void closeBannerAd()
	{
		if (currentBannerAd != null) {
			currentBannerAd.onClose();
			currentBannerAd = null;
		}
	}

	/**
	 * 按广告位的方案和类型选出已加载的广告；广告位不存在、未到间隔次数或没有可用广告时返回null
	 */
	private BaseAd getPointAd(String key)
	{
		PointConfig point = plans.getPointConfig(key);
		if (point == null) {
			ZLog.warring("广告位[" + key + "]不存在");
			return null;
		}
		// addCount runs on every request, so each attempt changes the point's count, including
		// attempts that later return null. When it returns false no platform is chosen.
		if (!point.addCount()) {
			ZLog.log("广告位[" + key + "]间隔中：" + point.count + "/" + point.interval);
			return null;
		}
		// A platform is chosen by the plan's weights for this type; null means the plan has
		// nothing to offer.
		String platfromKey = point.plan.getWeightAdPlatformKey(point.getType());
		ZLog.log("广告位[" + key + "]选中平台：" + platfromKey);
		if (platfromKey == null) {
			return null;
		}
		ZAd zAd = PublicizesFactory.getZAdFormClass(config.getZAdClassName(platfromKey, point.getType()));
		// An ad that exists but has not finished loading is treated the same as a missing one.
		if (zAd instanceof BaseAd && ((BaseAd) zAd).isLoaded()) {
			return (BaseAd) zAd;
		}
		return null;
	}
}
