/*
 * Application entry point. onCreate runs the SDK setup only in the process whose name equals the
 * package name, so the app's other processes skip it. init then installs MultiDex and initialises
 * Utils, the crash handler, KengSDK, SharedObject, the download library and the pay, plugin,
 * publicity, dialog, exchange-code and order-ID handlers. Finally initKSDK logs the app's
 * identity, build and network details. In debug builds it also checks each content provider
 * authority for the package name.
 */
package rentebex.activitys;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.support.multidex.MultiDex;

import com.download.library.DownloadImpl;

import rentebex.core.KengSDK;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.handler.DialogHandler;
import rentebex.handler.ExchangeCodeHandler;
import rentebex.handler.PayHandler;
import rentebex.handler.PayOrderIDHandler;
import rentebex.handler.PluginHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.utils.CrashStack;
import rentebex.utils.KSDK;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * <p>
 * 说明：应用全局配置
 */
public class ZAppliction extends TransferApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        String processName = Utils.getProcessName(this, android.os.Process.myPid());
        ZLog.log("ZAppliction onCreate from " + processName);
        // Every process of the app creates this Application, so comparing against the package name
        // keeps the setup to the default process.
        if (processName.equals(getPackageName())) {
            init();
        }
    }

    private void init() {
        // MultiDex.install runs before the other initialisers so classes in secondary dex files
        // are loadable when they run.
        MultiDex.install(this);
        Utils.init(this);
        ApplicationInitFactory.initAppliction();
        CrashStack.getInstance().init(this);
        KengSDK.initAppliction();
        SharedObject.init(this);
        DownloadImpl.getInstance().with(this);

        PayHandler.initAppliction();
        PluginHandler.initAppliction();
        PublicizesHandler.initAppliction();
        DialogHandler.initAppliction();
        ExchangeCodeHandler.initAppliction();

        PayOrderIDHandler.init();

        // Runs last so the Utils metadata, signature and network helpers it logs from are already
        // initialised; inside it, KSDK.init comes before the first KSDK.log.
        this.initKSDK();
    }

    /**
     * 初始化各参数
     */
    private void initKSDK() {
        KSDK.init();

        KSDK.log("应用启动[" + android.os.Process.myPid() + "]");

        // If getPackageInfo throws NameNotFoundException, pkg stays null and the name is logged as
        // unknown application.
        PackageInfo pkg = null;
        try {
            pkg = this.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appName;
        if (pkg == null) {
            appName = "未知应用";
        } else {
            appName = pkg.applicationInfo.loadLabel(this.getPackageManager()).toString();
        }
        KSDK.log("应用名称[" + appName + "]");
        KSDK.log("APPID[" + Utils.getMetaDataKey("KENG_APPID") + "]");
        KSDK.log("渠道[" + Utils.getMetaDataKey("KENG_CHANNEL") + "]");
        KSDK.log("TARGETSDK[" + this.getApplicationInfo().targetSdkVersion + "]");
        KSDK.log("VERSIONCODE[" + Utils.getVersionCode() + "]");
        KSDK.log("PKG[" + this.getPackageName() + "]");
        KSDK.log("APPSHA1[" + Utils.getSHA1() + "]");
        KSDK.log("APPSHA256[" + Utils.getSHA256() + "]");
        KSDK.log("KengSDK版本["+ KengSDK.getVersion() +"(v2)]");
        KSDK.log("网络状态["+ Utils.getNetworkType() +"]");


        // Authorities must be unique across installed packages, so every provider whose authority
        // lacks this package name is reported through KSDK.error.
        if(KSDK.isDebug) {
            //判断providers的authority是否包含包名，避免重复
            try {
                // Passing GET_PROVIDERS is what fills pack.providers; without it the array is null
                // and the loop is skipped.
                PackageInfo pack = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_PROVIDERS);
                ProviderInfo[] providers = pack.providers;
                if (providers != null) {
                    String providerName;
                    for (ProviderInfo provider : providers) {
                        providerName = provider.authority;
                        KSDK.log("PROVIDERS[" + providerName + "|" + provider.name + "]");
                        // indexOf returns -1 only when the package name appears nowhere in the
                        // authority, whether as a prefix or elsewhere.
                        if (providerName.indexOf(this.getPackageName()) == -1) {
                            KSDK.error(0, "发现providers的规则没有包含你的包名，请定位：" + providerName, "每个providers只能有一个authority名，如果有多个相同的，会导致其中一个包体无法安装，请联系技术定位！");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
