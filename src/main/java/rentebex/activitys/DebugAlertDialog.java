/*
 * Builds a debug panel dialog whose buttons each run one SDK feature by hand. builder lets the
 * parent class build the layout and then wires every button to the single listener field, which
 * branches on the clicked view's id. Actions that need typed input open an edit dialog and read
 * the text back in DialogListener.onSure. payIdOf turns that text into a pay id, and showZAd turns
 * an ad key into a shown ad. The test-pay flag toggled here is static, so every instance shares
 * it, and getIsTestPay reads it.
 */
package rentebex.activitys;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import rentebex.baseframe.kengsdk.R;
import rentebex.config.RecommendConfig;
import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.factorys.PublicizesFactory;
import rentebex.handler.DebugHandler;
import rentebex.handler.DialogHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.listeners.DialogListener;
import rentebex.listeners.ExchangeListener;
import rentebex.listeners.PostListener;
import rentebex.modules.BannerAd;
import rentebex.modules.BaseAd;
import rentebex.modules.ZAd;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class DebugAlertDialog extends AlertDialog {

    /**
     * Static, so the test-pay choice is shared by all panel instances and outlives any one dialog.
     * False means real pay amounts. Only the pay_btntest branch changes it.
     */
    private static Boolean isTestPlay=false;
    /**
     * Records which floating view the panel last made visible: 1 for floatview1, 2 for floatview2.
     * It is per instance, so a new panel starts at 1 whatever the views currently show.
     */
    private int changeTag=1;

    public DebugAlertDialog(Context context) {
        super(context);
    }

    /**
     * The parent builds the view from the resource first, and every lookup below depends on that.
     * A button id left out of this list does nothing when tapped, even if the listener has a
     * branch for it. Returns this for chaining.
     */
    @Override
    public AlertDialog builder(int res) {
        super.builder(res);
        currentView.findViewById(R.id.comment_btn).setOnClickListener(listener);
        currentView.findViewById(R.id.pay_btn).setOnClickListener(listener);
        currentView.findViewById(R.id.pay_btntest).setOnClickListener(listener);
        currentView.findViewById(R.id.ext_call).setOnClickListener(listener);
        currentView.findViewById(R.id.change_float).setOnClickListener(listener);
        currentView.findViewById(R.id.initad).setOnClickListener(listener);
        currentView.findViewById(R.id.showinter).setOnClickListener(listener);
        currentView.findViewById(R.id.shoevideo).setOnClickListener(listener);
        currentView.findViewById(R.id.shoebanner).setOnClickListener(listener);
        currentView.findViewById(R.id.closebanner).setOnClickListener(listener);
        currentView.findViewById(R.id.moregame_btu).setOnClickListener(listener);
        currentView.findViewById(R.id.webview).setOnClickListener(listener);
        currentView.findViewById(R.id.tosi).setOnClickListener(listener);
        currentView.findViewById(R.id.gg).setOnClickListener(listener);
        currentView.findViewById(R.id.payorder).setOnClickListener(listener);
        currentView.findViewById(R.id.shenhe).setOnClickListener(listener);
        currentView.findViewById(R.id.servertime).setOnClickListener(listener);
        currentView.findViewById(R.id.showexchangecode).setOnClickListener(listener);
        currentView.findViewById(R.id.showalertdialog01).setOnClickListener(listener);
        currentView.findViewById(R.id.showalertdialog02).setOnClickListener(listener);
        currentView.findViewById(R.id.cheakupdate).setOnClickListener(listener);
        currentView.findViewById(R.id.cheakAdPos).setOnClickListener(listener);
        currentView.findViewById(R.id.cheakLiuHai).setOnClickListener(listener);
        currentView.findViewById(R.id.tjq).setOnClickListener(listener);
        currentView.findViewById(R.id.appStoreDownload).setOnClickListener(listener);
        currentView.findViewById(R.id.cheakPhoneDebug).setOnClickListener(listener);
        currentView.findViewById(R.id.paycodes).setOnClickListener(listener);
        currentView.findViewById(R.id.cheakApp).setOnClickListener(listener);
        currentView.findViewById(R.id.openApp).setOnClickListener(listener);
        currentView.findViewById(R.id.clearAdCount).setOnClickListener(listener);
        currentView.findViewById(R.id.recomRun).setOnClickListener(listener);
        currentView.findViewById(R.id.downloadApk).setOnClickListener(listener);
        currentView.findViewById(R.id.clearApk).setOnClickListener(listener);
        currentView.findViewById(R.id.listviewDialog).setOnClickListener(listener);
        currentView.findViewById(R.id.sdklist).setOnClickListener(listener);
        currentView.findViewById(R.id.adParam).setOnClickListener(listener);
        currentView.findViewById(R.id.sdkVersion).setOnClickListener(listener);
        currentView.findViewById(R.id.pay_moni).setOnClickListener(listener);
        return this;
    }
    /**
     * Overwrites the scroll view's layout height and logs the old value first. The changed params
     * are set back on the view so the new height takes effect. Constants such as MATCH_PARENT (-1)
     * pass through unchanged.
     */
    public AlertDialog setScrollViewHeight(int height) {
        ScrollView sv = (ScrollView)currentView.findViewById(R.id.scrollView);
        ViewGroup.LayoutParams params = sv.getLayoutParams();
        ZLog.log("height:"+params.height);
        params.height = height;
        sv.setLayoutParams(params);
        return this;
    }
    /**
     * Returns the height from the layout params, not the measured height, so the result can be
     * MATCH_PARENT (-1) or WRAP_CONTENT (-2) rather than pixels.
     */
    public int getScrollViewHeight() {
        ScrollView sv = (ScrollView)currentView.findViewById(R.id.scrollView);
        ViewGroup.LayoutParams params = sv.getLayoutParams();
        ZLog.log("height:"+params.height);
        return params.height;
    }

    /**
     * One handler serves every panel button. It compares the clicked id with each R.id constant in
     * turn and runs the matching call.
     */
    private View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id=v.getId();
            // This test sits outside the else-if chain below, and ext_call matches no later
            // branch, so only the plugin call runs for it.
            if (id == R.id.ext_call) {
                KengSDK.getInstance().getPlugin().call("test", "测试", "参数2");
            }
            // Simulated payment. The typed pay id goes straight to the registered pay listener as
            // a success, so the delivery code runs without any charge.
            if(id==R.id.pay_moni){
                DialogHandler.getInstance().showEditDialog("模拟支付", "输入计费点",
                    "到账", "取消", new DialogListener() {
                        @Override
                        public void onSure(AlertDialog dialog) {
                            // Text that is not a number stops here, after payIdOf has already
                            // shown its toast.
                            Integer pay=payIdOf(dialog);
                            if(pay==null){
                                return;
                            }
                            KengSDKEvents._getPayListener().onPostPay(true,pay);
                        }
                        @Override
                        public void onChannel() {

                        }
                    });
            }
            else if(id==R.id.pay_btntest){
                // Flips the shared flag and toasts the new mode, so two taps return to real pay.
                if(!isTestPlay){
                    isTestPlay=true;
                    Utils.showLongToast("当前为测试支付：购买金额修改为测试金额0.01");
                }else{
                    isTestPlay=false;
                    Utils.showLongToast("当前为真实支付：购买金额为计费点中真实金额");
                }
            }
            else if(id==R.id.change_float){
                // A tag of 1 or below shows floatview2 and records 2, and the next tap swaps back.
                // Both views are read statically from the SDK class, so they must be non-null
                // before this button is used.
                if(changeTag<=1){
                    changeTag=2;
                    KengSDK.floatview1.setVisibility(View.GONE);
                    KengSDK.floatview2.setVisibility(View.VISIBLE);
                }else{
                    changeTag=1;
                    KengSDK.floatview1.setVisibility(View.VISIBLE);
                    KengSDK.floatview2.setVisibility(View.GONE);
                }
            }
            else if(id==R.id.sdkVersion){
                DialogHandler.getInstance().showDialog("KengSDK版本",KengSDK.getVersion());
            }
            else if(id==R.id.adParam){
                DebugHandler.showAdParamList();
            }
            else if(id==R.id.sdklist){
                DebugHandler.showSdkList();
            }
            else if(id==R.id.listviewDialog){
                // Thirty copies of one long line fill the list dialog so scrolling and wrapping
                // can be checked.
                ArrayList<String> lbdata=new ArrayList<>();
                for(int i=0;i<30;i++){
                    lbdata.add("这里是测试列表弹窗能展示多少字数用的，请忽略这个功能，吧啦吧啦--比不比不--叮咚叮咚");
                }
                DialogHandler.getInstance().showDialog("列表弹窗",lbdata);
            }
            else if(id==R.id.clearApk){
                // A null path is read as never downloaded. Otherwise the file is checked on disk,
                // so an APK that is already gone gets its own message.
                String apkPath= Utils.getApkFilePath("https://github.com/Justson/AgentWeb/raw/master/agentweb.apk");
                if(apkPath==null){
                    DialogHandler.getInstance().showDialog("清理APK","未下载过APK！");
                }else{
                    File file=new File(apkPath);
                    if(file.exists()){
                        file.delete();
                        DialogHandler.getInstance().showDialog("清理APK","APK清理成功！");
                    }else{
                        DialogHandler.getInstance().showDialog("清理APK","APK已被清理！");
                    }
                }
            }
            else if(id==R.id.downloadApk){
                // If the APK is already present, the user is offered an install. Otherwise a
                // download starts and the dialog only reports that it began.
                if(Utils.existApk("https://github.com/Justson/AgentWeb/raw/master/agentweb.apk")){
                    DialogHandler.getInstance().showDialog("安装提醒",
                        "APK(https://github.com/Justson/AgentWeb/raw/master/agentweb.apk)已经下载，是否进行安装？", "安装", "取消", new DialogListener() {
                            @Override
                            public void onSure(AlertDialog dialog) {
                                Utils.installApk(Utils.getApkFilePath("https://github.com/Justson/AgentWeb/raw/master/agentweb.apk"));
                            }

                            @Override
                            public void onChannel() {

                            }
                        });
                }else{
                    Utils.donwloadApk("https://github.com/Justson/AgentWeb/raw/master/agentweb.apk");
                    DialogHandler.getInstance().showDialog("下载安装包","正在下载APK：https://github.com/Justson/AgentWeb/raw/master/agentweb.apk");
                }
            }
            else if(id==R.id.recomRun){
                RecommendConfig configrun=KengSDK.getInstance().getRecommend().getRecommendConfig("more_game_head");
                // The first entry runs only when the config exists and holds at least one item. An
                // empty list gets the same failure dialog as a missing config.
                if(configrun!=null&&configrun.getDataList().size()>0){
                    configrun.getDataList().get(0).run();
                }else{
                    DialogHandler.getInstance().showDialog("推荐墙处理失败","暂无可用的推荐墙数据！");
                }
            }
            else if(id==R.id.clearAdCount){
                // Resets the interval counter of this one ad position only. Other positions keep
                // their counts.
                KengSDK.getInstance().clearAdIntervalCount("game_over1");
                DialogHandler.getInstance().showDialog("广告间隔次数清零","广告位game_over1已清理间隔次数。");
            }
            else if(id==R.id.openApp){
                // Checks that the package is installed before opening it, so a missing app gives a
                // dialog instead of a launch attempt.
                if(Utils.cheakApp("com.dorletor.pitDadGame")){
                    Utils.openApp("com.dorletor.pitDadGame");
                }else{
                    DialogHandler.getInstance().showDialog("打开应用失败","应用com.dorletor.pitDadGame未安装！");
                }
            }
            else if(id==R.id.cheakApp){
                DialogHandler.getInstance().showDialog("应用是否存在",
                        Utils.cheakApp("com.dorletor.pitDadGame")?"应用com.dorletor.pitDadGame已存在":"应用com.dorletor.pitDadGame不存在");
            }
            else if(id==R.id.paycodes){
                DebugHandler.showPayCodeList();
            }
            else if(id==R.id.cheakPhoneDebug){
                DialogHandler.getInstance().showDialog("是否为测试机器",(KengSDK.getInstance().isPhoneDebug()?"属于测试机器":"非测试机器")+"\n（当为测试机器时，会有一个测试悬浮球，用于测试SDK相关功能使用；" +
                        "添加android.rentebex.debug.test文件到SD卡可使设备成为测试设备。）");
            }else if(id==R.id.appStoreDownload){
                KengSDK.getInstance().getAppStore().downloadApp("com.dorletor.pitDadGame",null);
            }
            else if(id==R.id.tjq){
                // Collects item counts for four recommendation keys into one text. Each missing
                // config adds a not-configured line instead of a count. For example, lists of 5
                // and 3 items plus two missing keys give two count lines and two notices.
                String recommendts="条目数：\n";
                RecommendConfig config=KengSDK.getInstance().getRecommend().getRecommendConfig("more_game_head");
                if(config!=null){
                    recommendts+="more_game_head:"+config.getDataList().size()+"\n";
                }else{
                    recommendts+="more_game_head:该推荐内容数据不存在或未配置！\n";
                }
                RecommendConfig config1=KengSDK.getInstance().getRecommend().getRecommendConfig("more_game_list_1");
                if(config1!=null){
                    recommendts+="more_game_list_1:"+config1.getDataList().size()+"\n";
                }else{
                    recommendts+="more_game_list_1:该推荐内容数据不存在或未配置！\n";
                }
                RecommendConfig config2=KengSDK.getInstance().getRecommend().getRecommendConfig("more_game_list_2");
                if(config2!=null){
                    recommendts+="more_game_list_2:"+config2.getDataList().size()+"\n";
                }else{
                    recommendts+="more_game_list_2:该推荐内容数据不存在或未配置！\n";
                }
                RecommendConfig config3=KengSDK.getInstance().getRecommend().getRecommendConfig("more_game_list_3");
                if(config3!=null){
                    recommendts+="more_game_list_3:"+config3.getDataList().size()+"\n";
                }else{
                    recommendts+="more_game_list_3:该推荐内容数据不存在或未配置！\n";
                }
                DialogHandler.getInstance().showDialog("推荐墙内容", recommendts);
            }else if(id==R.id.cheakLiuHai){
                DialogHandler.getInstance().showDialog("是否为刘海屏", KengSDK.getInstance().isNotch()?"属于刘海屏":"不属于刘海屏\n（注意：Android9.0以上可精准获取，以下版本需要根据平台实际情况处理。）");
            }
            else if(id==R.id.cheakAdPos){
                DebugHandler.showAdPointList();
            }
            else if(id==R.id.cheakupdate){
                KengSDK.getInstance().cheakUpdate();
            }
            else if(id==R.id.showalertdialog01){
                DialogHandler.getInstance().showDialog("单个按钮的兑换窗","测试内容，看看长长的内容；测试内容，看看长长的内容；测试内容，看看长长的内容；", "点击关闭", null);
            }
            else if(id==R.id.showalertdialog02){
                DialogHandler.getInstance().showDialog("确认框", "确认框内容", "确定", "关闭", null);
            }
            else if(id==R.id.pay_btn){
                // Real payment. The typed id is parsed and handed to the SDK pay call.
                DialogHandler.getInstance().showEditDialog("真实支付", "输入计费点",
                    "支付", "取消", new DialogListener() {
                        @Override
                        public void onSure(AlertDialog dialog) {
                            Integer pay=payIdOf(dialog);
                            if(pay==null){
                                return;
                            }
                            // Logs both the raw text and the parsed value; for example, the text
                            // 007 logs int=7.
                            ZLog.warring("支付ID："+dialog.getEditMsg()+" int="+pay);
                            KengSDK.getInstance().pay(pay);
                        }
                        @Override
                        public void onChannel() {

                        }
                    });
            }
            else if(id==R.id.comment_btn){
                KengSDK.getInstance().openCommentView("MengSuo","keng");
            }
            else if(id==R.id.initad){
                DialogHandler.getInstance().showDialog("当前渠道",Utils.getChannel());
            }else if(id==R.id.showinter){
                DialogHandler.getInstance().showEditDialog("展示插屏", "输入广告标示",
                    "展示", "取消", new DialogListener() {
                        @Override
                        public void onSure(AlertDialog dialog) {
                            // Looks the typed key up in the interstitial mapping. A key with no
                            // mapping yields null, which showZAd reports as missing configuration.
                            String className=PublicizesHandler.getInstance().config.getAdClassName(dialog.getEditMsg());
                            showZAd(className,dialog.getEditMsg(),"插屏");
                        }
                        @Override
                        public void onChannel() {

                        }
                    });
            }
            else if(id==R.id.shoevideo){
                DialogHandler.getInstance().showEditDialog("展示视频", "输入广告标示",
                    "展示", "取消", new DialogListener() {
                        @Override
                        public void onSure(AlertDialog dialog) {
                            // Same flow as the interstitial branch, but through the video mapping.
                            String className=PublicizesHandler.getInstance().config.getVideoClassName(dialog.getEditMsg());
                            showZAd(className,dialog.getEditMsg(),"视频");
                        }
                        @Override
                        public void onChannel() {

                        }
                    });
            }
            else if(id==R.id.shoebanner){
                DialogHandler.getInstance().showEditDialog("展示横幅", "输入广告标示",
                    "展示", "取消", new DialogListener() {
                        @Override
                        public void onSure(AlertDialog dialog) {
                            // Uses the banner mapping. showZAd also refuses a banner while another
                            // is recorded as current.
                            String className=PublicizesHandler.getInstance().config.getBannerClassName(dialog.getEditMsg());
                            showZAd(className,dialog.getEditMsg(),"横幅");
                        }
                        @Override
                        public void onChannel() {

                        }
                    });
            }
            else if(id==R.id.closebanner){
                KengSDK.getInstance().closeBanner();
            }
            else if(id==R.id.moregame_btu){
                KengSDK.getInstance().openMoreGame();
            }
            else if(id==R.id.webview){
                Utils.openWebView("http://static.example/comment/1001/index.html?appkey=YOUR_APP_KEY&levelkey=MengSuo&deviceId=Jmeter&token=YOUR_TOKEN&nickname=JmeterTest");
            }
            else if(id==R.id.tosi){
                Utils.showLongToast("这是showLongToast吐司的测试");
            }
            else if(id==R.id.gg){
                KengSDK.getInstance().openAnnouncement();
            }
            else if(id==R.id.payorder){
                KengSDK.getInstance().openPayOrderIDExchange();
            }
            else if(id==R.id.shenhe){
                DialogHandler.getInstance().showDialog("审核状态", KengSDK.getInstance().isInReview()?"审核中":"非审核");
            }
            else if(id==R.id.servertime){
                // The reply arrives through the listener, so the dialog appears only after the
                // request finishes. Success shows the raw JSON and failure shows the error text.
                Utils.getServerTime(new PostListener() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        DialogHandler.getInstance().showDialog("服务器时间", data.toString());
                    }
                    @Override
                    public void onError(String err) {
                        DialogHandler.getInstance().showDialog("服务器时间", "发生错误："+err);
                    }
                });
            }else if(id==R.id.showexchangecode){
                // Each outcome of the exchange-code flow ends in a toast: success, error with code
                // and message, or cancel.
                KengSDK.getInstance().showExchangeCode(new ExchangeListener() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        Utils.showLongToast("兑换成功："+data.toString());
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Utils.showLongToast("兑换错误："+code+","+msg);
                    }

                    @Override
                    public void onChannel() {
                        Utils.showLongToast("兑换取消");
                    }
                });
            }
        }
    };

    /** The pay id typed in the dialog, or null, with a toast, when it is not a number. */
    private static Integer payIdOf(AlertDialog dialog){
        // Integer.valueOf accepts only an optional sign followed by digits. 12 gives 12 and -3
        // gives -3. Blank text, spaces, decimals, or a value beyond int range such as 3000000000
        // throw NumberFormatException and take the toast path, and so does null text.
        try {
            return Integer.valueOf(dialog.getEditMsg());
        } catch (NumberFormatException e) {
            Utils.showLongToast("计费点须为数字");
            return null;
        }
    }

    /**
     * Resolves a mapped class name to an ad instance and shows it only when it is loaded.
     * adPlatfrom and typeDesc are used only to build the failure messages. There are four
     * outcomes: no mapping, no instance, not loaded (a reload is requested), or shown. The return
     * value is always null.
     */
    private ZAd showZAd(String className,String adPlatfrom,String typeDesc){
        if(className==null){
            DialogHandler.getInstance().showDialog("弹出"+typeDesc+"失败","原因："+adPlatfrom+"没有"+typeDesc+"映射配置信息。");
        }else{
            // The factory result is cast to BaseAd so isLoaded, onLoad and onShow can be called. A
            // null result falls through to the last branch.
            BaseAd ad= (BaseAd) PublicizesFactory.getZAdFormClass(className);
            if(ad!=null&&ad.isLoaded()){
                if(ad instanceof BannerAd){
                    // Any non-null current banner blocks the request, including this same
                    // instance.
                    if( PublicizesHandler.getInstance().currentBannerAd!=null){//当前有banner在显示
                        DialogHandler.getInstance().showDialog("弹出横幅失败","原因：已有横幅在展示状态中，需要关闭横幅后才能展示第二次。");
                    }else{
                        // Stored as current before showing, so the check above rejects later
                        // banner requests while this field stays set.
                        PublicizesHandler.getInstance().currentBannerAd=(BannerAd)ad;
                        ad.onShow();
                    }
                }else{
                    ad.onShow();
                }
            }else if(ad != null){
                // An ad that has not loaded is asked to load, and the dialog tells the user to try
                // again. The show is not retried automatically.
                ad.onLoad();
                DialogHandler.getInstance().showDialog("弹出"+typeDesc+"失败","原因："+adPlatfrom+"没有成功加载"+typeDesc+"广告，已重新进行加载操作。");
            }else{
                // The message includes the class name so it can be compared with the mapping
                // configuration.
                DialogHandler.getInstance().showDialog("弹出"+typeDesc+"失败","原因："+adPlatfrom+"没有初始化成功"+typeDesc+"实例("+className+")。");
            }
        }
        return null;
    }
    /**
     * Public accessor for the shared flag. It logs the value on every call and returns false until
     * the test-pay button is first tapped.
     */
    public static Boolean getIsTestPay(){
        ZLog.log("测试面板输出当前是否为测试支付（测试支付会修改支付金额为0.01）："+isTestPlay);
        return isTestPlay;
    }
}
