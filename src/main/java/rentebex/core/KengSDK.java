/*
 * Holds the SDK's one instance and the handlers it uses, all in static fields, and exposes them to
 * the game through one facade. initAppliction has to run first: it creates the instance, the
 * online, pay, plugin, app-store, recommend and announcement handlers, and the debug-device flag.
 * init(context) then sets up Utils and notch handling, and initCore starts ads, exit, pay, update
 * and plugins. The other instance methods forward to these handlers or open activities through
 * Utils.getContext(). Login and more-games requests go first to the ExtendPay modules collected by
 * PayFactory.
 */
package rentebex.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import rentebex.activitys.CommentViewActivity;
import rentebex.activitys.DebugAlertDialog;
import rentebex.activitys.FloatView;
import rentebex.activitys.MoreGameActivity;
import rentebex.activitys.NoticeAcyivity;
import rentebex.activitys.PayOrderIDExchangeActivity;
import rentebex.activitys.VideoStartActivity;
import rentebex.baseframe.kengsdk.R;
import rentebex.config.AdParmasConfig;
import rentebex.config.PointConfig;
import rentebex.factorys.PayFactory;
import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.handler.AndroidNotchHandler;
import rentebex.handler.AnnouncementHandler;
import rentebex.handler.AppStoreHandler;
import rentebex.handler.ExchangeCodeHandler;
import rentebex.handler.ExitHandler;
import rentebex.handler.OnlineHandler;
import rentebex.handler.PayHandler;
import rentebex.handler.PayOrderIDHandler;
import rentebex.handler.PluginHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.handler.RecommendHandler;
import rentebex.handler.UpdateHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.listeners.ExchangeListener;
import rentebex.modules.ExtendPay;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * SDK核心类
 */
public class KengSDK implements ActivityLifeCycle{

	/**
	 * The only instance, created solely by initAppliction; init and getInstance return null until
	 * that has run.
	 */
	private static KengSDK mKengSDK;
	//在线参数
	private static OnlineHandler onlineHanlder;
	//支付
	private static PayHandler payHandler;

	private static PluginHandler pluginHandler;

	//退出
	private static ExitHandler exitHandler;
	//更新
	private static UpdateHandler updateHandler;
	//Appstore
	private static AppStoreHandler appStoreHandler;

	//推荐
	private static RecommendHandler recommendHandler;

	//公告
	private static AnnouncementHandler announcementHandler;

	/**
	 * False until initAppliction sets it from whether the marker file exists.
	 */
	private static Boolean _isPhoneDebug = false;
	
	//静态方法-获取版本
	public static String getVersion()
	{
		return "1.0.0";
	}
	
	/**
	 * Must run before init, getInstance or any instance method, because they read the static
	 * handlers created here; payHandler and pluginHandler are only constructed here, and their
	 * init calls come later in initCore.
	 */
	public static void initAppliction()
	{
		//初始化事件管理
		KengSDKEvents.init();
		//初始化OnlineHandler
		onlineHanlder = new OnlineHandler();
		//初始化PayHandler
		payHandler = new PayHandler();
		//初始化mKengSDK
		mKengSDK = new KengSDK();

		//初始化拓展插件
		pluginHandler = new PluginHandler();

		//初始化APPSTORE
		appStoreHandler = new AppStoreHandler("appstore_pkgname.json");
		//初始化推荐
		recommendHandler = new RecommendHandler();

		//初始化公告
		announcementHandler = new AnnouncementHandler();

		// Only the marker file's existence is checked, never its contents, so any file with this
		// name in the external storage root marks the device as a test device.
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		File file = new File(root + "android.rentebex.debug.test");
		_isPhoneDebug = file.exists();
	}

	//SDK初始化
	public static KengSDK init(final Context context)
	{
		//初始化Utils类
		Utils.init(context);
		//刘海屏处理
		AndroidNotchHandler.notch(context);
		// Returns the instance built by initAppliction rather than creating one, so a call without
		// it returns null.
		return mKengSDK;
	}
	
	public static KengSDK getInstance()
	{
		return mKengSDK;
	}
	
	/**
	 * Private, so initAppliction is the only place an instance is made.
	 */
	private KengSDK()
	{
		ZLog.log("KengSDK init start!");
	}

	//获取在线参数
	public String getOnlineData(String key,String defulat) {
		// A null from the online table means the key is missing; e.g. getOnlineData("x", "5")
		// returns "5" when "x" has no online value.
		String value =  onlineHanlder.getOnlieValue(key);
		if(value == null){
			value = defulat;
		}
		return value;
	}

	public AdParmasConfig getAdParamsConfig(String key){
		return  onlineHanlder.getAdParmasConfig(key);
	}

	public void clearAdIntervalCount(String key) {
		// Does nothing if no ad point is configured for the key.
		PointConfig pointConfig = PublicizesHandler.getInstance().plans.getPointConfig(key);
		if (pointConfig !=null){
             pointConfig.clearCount();
		}
	}
	//在线开关
	public  Boolean isOpen(String key) {
		// An ad point config for the key takes precedence, and the online switch is read only when
		// none exists.
		PointConfig pointConfig = PublicizesHandler.getInstance().plans.getPointConfig(key);
		if (pointConfig !=null){
			return pointConfig.plan.isAvailable(pointConfig.getType());
		}else {
			return onlineHanlder.getSwitchOnlineValue(key);
		}
	}

	//支付请求
	public void pay(int payid){
		// A stored order record for this pay id opens the pending-order list instead of starting a
		// payment; if no orders are waiting, that path only logs.
		if (PayOrderIDHandler.getOrderIDDataAt(payid) != null){
			openPayOrderIDExchange();
		}else {
			PayHandler.getInstance().pay(payid);
		}
	}

	//是否在审核中
	public boolean isInReview() {
		// A missing IN_REVIEW value counts as in review; otherwise only the exact string "1" does,
		// so "0" or "true" both give false.
		String reviewString =  onlineHanlder.getSystemOnlineValue("IN_REVIEW");
		if(reviewString == null){
			return true;
		}
		return "1".equals(reviewString);
	}

	//是否属于支付测试
	public boolean isTestPay() {
		return DebugAlertDialog.getIsTestPay();
	}

	//显示广告
	public void showAd(String key) {
		PublicizesHandler.getInstance().showAd(key);
	}

	public void showVideoAd(String key) {
		ZLog.log("输出从游戏那边传过来的广告位：" +key);
		// Cleared first so a null key leaves the public field null and shows nothing; otherwise it
		// keeps the last requested key for code that reads VideoAdPos.
		VideoAdPos = null;
		if (key == null){
			return;
		}else{
			VideoAdPos = key;
		}

		PublicizesHandler.getInstance().showVideoAd(key);
	}

	//表示视频有没有用-key
	public Boolean isAvailable(String key) {
		ZLog.log("输出游戏传入的广告位可用性："+key +":"+ PublicizesHandler.getInstance().isAvailable(key));
		return PublicizesHandler.getInstance().isAvailable(key);
	}

	public static  String VideoAdPos;

	//游戏退出
	public void exit() {
		// exitHandler is created in initCore, so before that exit does nothing.
		if(exitHandler != null)
		{
			exitHandler.exit();
		}
	}
	// 广告位bannerview
	public void showBannerAd(String config)
	{
			PublicizesHandler.getInstance().showBannerAd(config);

	}

	public void closeBanner(){

		PublicizesHandler.getInstance().closeBannerAd();
	}

	//初始化核心
	public void initCore() {
		//初始化广告
		PublicizesHandler.getInstance().init();
		//初始化退出功能
		exitHandler = new ExitHandler();
		//初始化支付
		payHandler.init();
		//初始化更新
		updateHandler = new UpdateHandler();
		//初始化插件
		pluginHandler.init();

		//测试设备延迟显示调试悬浮窗
		if(isPhoneDebug()) {
			ZLog.warring("当前为测试设备");
			// new Handler() binds to the calling thread's Looper, so initCore has to run on such a
			// thread; the views are added 1000 ms later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					WindowManager wm = (WindowManager) Utils.getContext().getSystemService(Context.WINDOW_SERVICE);
					int defaultDisplayWidth = wm.getDefaultDisplay().getWidth();
					// Utils.getContext() is cast to Activity, so Utils.init must have been given
					// an Activity or this cast throws.
					floatview1 = new FloatView((Activity) Utils.getContext(), 50, 50);
					// The second view is placed 270 px from the right edge and hidden; e.g. on a
					// 1080-wide display it sits at x 810.
					floatview2 = new FloatView((Activity) Utils.getContext(), defaultDisplayWidth - 270, 50);
					floatview2.setVisibility(View.GONE);
				}
			},1000);
		}
	}

	/**
	 * These two views are set only by the delayed debug task, so they stay null on non-test
	 * devices.
	 */
	public static FloatView floatview1;
	public static FloatView floatview2;

	//检查更新
	public void cheakUpdate() {
		// updateHandler is created in initCore, which must have run before this is called.
		updateHandler.cheakUpdate();
	}

	//打开登陆框
	public boolean login()
	{
		// Each ExtendPay is asked in PayFactory registration order; null entries and null answers
		// are skipped, the first true returns true, and an empty list or no true answer returns
		// false.
		ArrayList<ExtendPay> _list = PayFactory.getExtendPayList();
		if (_list.size() == 0)
		{
			return false;
		}
		for(ExtendPay _pay : _list)
		{
			if (_pay == null)
			{
				continue;
			}
			Boolean _answer = _pay.onLogin();
			if (_answer == null)
			{
				continue;
			}
			if (_answer)
			{
				return true;
			}
		}

		return false;
	}

	public void openCommentView(String key, final  String topZOrder) {
		// Same as the three-argument form, with a null token.
		openCommentView(key,topZOrder,null);
	}

	//打开评论组件
	public void openCommentView(String key,final  String topZOrder, final String token) {
		ZLog.log("~~~~~~~输出游戏传过来的token:" + token);
		// The context is used as an Activity so overridePendingTransition can apply the comment
		// enter and exit animations right after the start.
		Intent intentCv = new Intent(Utils.getContext(),CommentViewActivity.class);
		intentCv.putExtra("token", token);
		intentCv.putExtra("levelKey", key);
		intentCv.putExtra("group", topZOrder);
		((Activity)Utils.getContext()).startActivity(intentCv);
		((Activity)Utils.getContext()).overridePendingTransition(R.anim.comment_enter,R.anim.comment_exit);
	}

	//打开更多游戏
	public void openMoreGame()
	{
		ArrayList<ExtendPay> _list = PayFactory.getExtendPayList();
		// Same first-true-wins walk as login, but a true answer means the module handled the
		// request and the default page is skipped.
		if (_list != null && _list.size() != 0) {
			for (ExtendPay _pay : _list) {
				if (_pay == null) {
					continue;
				}
				Boolean _answer = _pay.onOpenMoreGame();
				if (_answer == null) {
					continue;
				}
				if (_answer) {
					return;
				}
			}
		}

		//没有扩展支付处理时打开默认的更多游戏页面
		Intent intent = new Intent(Utils.getContext(), MoreGameActivity.class);
		// Reached only when no ExtendPay answered true, including when the list is empty or null.
		Utils.getContext().startActivity(intent);

	}


	//显示兑换码
	public void showExchangeCode(final ExchangeListener listener)
	{
		ExchangeCodeHandler.getInstance().showExchangeCode(listener);
	}

	//打开公告
	public void openAnnouncement(){

		Intent intent = new Intent(Utils.getContext(), NoticeAcyivity.class);
		Utils.getContext().startActivity(intent);
	}

	//打开订单明细查询
	public void openPayOrderIDExchange()
	{
		// The list opens only when orders are waiting; otherwise the call only logs.
		if(PayOrderIDHandler.hasWaiting()){
			ZLog.log("调起订单列表");
			PayOrderIDExchangeActivity.show();
		}else{
			ZLog.log("当前没有未发放道具的订单！");
		}
	}

	/**
	 * Each lifecycle callback logs and forwards to ActivityLifeCycleHandler, where the factories
	 * register the pay, plugin and application-init objects that implement ActivityLifeCycle.
	 */
	@Override
	public void onResume() {
		ZLog.log("onResume");
		ActivityLifeCycleHandler.getInstance().onResume();
	}

	@Override
	public void onPause() {
		ZLog.log("onPause");
		ActivityLifeCycleHandler.getInstance().onPause();
	}

	@Override
	public void onDestroy() {
		ZLog.log("onDestroy");
		ActivityLifeCycleHandler.getInstance().onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		ZLog.log("onNewIntent");
		ActivityLifeCycleHandler.getInstance().onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ZLog.log("onActivityResult");
		ActivityLifeCycleHandler.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	//打开开屏视频
	public  void showVideoStart()
	{
		Intent intent = new Intent(Utils.getContext(), VideoStartActivity.class);
		Utils.getContext().startActivity(intent);
	}

	//是否刘海屏
	public  Boolean isNotch()
	{
		return AndroidNotchHandler.isNotch();
	}

	public AppStoreHandler getAppStore(){
		return appStoreHandler;
	}

	public RecommendHandler getRecommend() {return recommendHandler;}

	public AnnouncementHandler getAnnouncemen(){ return announcementHandler;}
//true 为测试机
	public Boolean isPhoneDebug() {
		return _isPhoneDebug;
	}

	public PluginHandler getPlugin(){
		return pluginHandler;
	}

	@Override
	public void onStart() {
		ZLog.log("onStart");
		ActivityLifeCycleHandler.getInstance().onStart();
	}

	@Override
	public void onStop() {
		ZLog.log("onStop");
		ActivityLifeCycleHandler.getInstance().onStop();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		ZLog.log("onRequestPermissionsResult");
		ActivityLifeCycleHandler.getInstance().onRequestPermissionsResult( requestCode, permissions, grantResults);
	}

	@Override
	public void onRestart() {
		ZLog.log("ononRestartResume");
		ActivityLifeCycleHandler.getInstance().onRestart();
	}
}
