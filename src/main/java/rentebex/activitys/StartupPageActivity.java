/*
 * Startup splash screen. On API 23 and above it first has a PermissionHelper check or request the
 * runtime permissions; on older devices it goes straight on. Either way, initApp waits three
 * seconds and then asks StartAdHandler for the splash ad. Whether the ad succeeds or fails,
 * startIntroductoryPages finishes this screen and routes onward to the first-launch video, the
 * guide pages, or directly to the activity named by KENG_ACTIVITY. It chooses using the
 * KENG_ISSHOWVIDEO manifest meta-data and two SharedObject flags.
 */
package rentebex.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import rentebex.baseframe.kengsdk.R;
import rentebex.handler.PermissionHelper;
import rentebex.handler.StartAdHandler;
import rentebex.listeners.CommonCallListener;
import rentebex.utils.KSDK;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * <p>
 * 说明：用于展示启动时的页面。并在三秒后展示开屏广告
 */
public class StartupPageActivity extends KengBaseActivity {

    /**
     * Created only on the API 23+ path; the two permission result callbacks at the end of the
     * class forward to it.
     */
    PermissionHelper myPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentebex_start_vertical);
        Utils.init(this);
        hideBottomUIMenu();

        // Runtime permissions exist only from Marshmallow (API 23), so older devices skip the
        // request and call initApp at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initApp();
        } else {
            // 在6.0在申请所需权限
            ZLog.log("请求获取权限！");
            myPermission = new PermissionHelper(this);
            // The listener is registered before the grant check, so it is in place when
            // applyPermissions later reports back; on the request path this callback is the only
            // call to initApp.
            myPermission.setOnApplyPermissionListener(new PermissionHelper.OnApplyPermissionListener() {
                @Override
                public void onAfterApplyAllPermission() {
                    // 权限已全部应用
                    ZLog.log("权限已应用！");
                    initApp();
                }
            });
            // When every requested permission is already granted, no dialog is shown and initApp
            // runs immediately.
            if (myPermission.isAllRequestedPermissionGranted()) {
                ZLog.log("已获得基本权限！");
                // 如果已经获取了基本权限，直接执行后续步骤
                initApp();
            } else {
                ZLog.log("正在申请基本权限！");
                myPermission.applyPermissions();
            }
        }

        // 记录用户是否点击通知栏
        SharedObject.updateKey("k_click_Notice", "unclick");
    }

    /**
     * Logs the permission table in debug builds, then schedules showStartAd 3000 ms later, which
     * is how long the splash layout stays on screen.
     */
    public void initApp() {
        ZLog.log("initApp");
        checkPermiss();
        // new Handler() binds to the calling thread's looper; when reached from onCreate that is
        // the main thread, so the ad request runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ZLog.log("启动页关闭");
                /* 展示开屏广告 */
                showStartAd();
            }

        }, 3000);
    }

    /**
     * 执行权限检测
     */
    private void checkPermiss() {
        // Debug-only diagnostic that reads every permission declared in the manifest and logs each
        // as usable or disabled; release builds skip it entirely.
        if(KSDK.isDebug) {
            PackageManager pm = getPackageManager();
            PackageInfo info = null;
            try {
                info = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
                String[] permissions = info.requestedPermissions; // 获取所有的权限
                Log.i("name", info.packageName);
                // requestedPermissions is null when the manifest declares none, and that case is
                // logged as unreadable instead of being iterated.
                if(permissions != null) {
                    for (int j = 0; j < permissions.length; j++) {
                        KSDK.log("权限配置["+permissions[j]+"|" + (check(permissions[j])?"(可用)":"(禁用)") + "]");
                    }
                } else {
                    KSDK.log("权限配置[无法读取]");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when ActivityCompat reports PERMISSION_GRANTED for the name; any other
     * result, such as denied, gives false.
     */
    private Boolean check(String permission){

        if(ActivityCompat.checkSelfPermission(this,permission)!= PackageManager.PERMISSION_GRANTED)
            return false;
        else
            return true;
    }

    /**
     * 展示开屏广告
     */
    public void showStartAd() {
        ZLog.log("开屏广告调起展示");
        // Both callbacks end in startIntroductoryPages, so a failed or unavailable ad only adds a
        // log line and never blocks the launch.
        StartAdHandler.getInstance().requestOtherStartAd(new CommonCallListener() {
            @Override
            public void onSuccess() {
                ZLog.log("广告调起展示成功");
                startIntroductoryPages();
            }

            @Override
            public void onError(int errorCode, String msg) {
                ZLog.log("广告调起展示失败，错误代码：" + errorCode + "，错误信息：" + msg);
                startIntroductoryPages();
            }
        });
    }

    /**
     * 执行Activity启动
     */
    public void startIntroductoryPages() {
        // finish is requested first so the splash does not stay on the back stack; it takes effect
        // after this method returns, so the startActivity calls below still run from this
        // activity.
        finish();
        // 判断是否打开了启动视频播放，不打开则直接播放欢迎页
        String isShowStartVideo = Utils.getMetaDataKey("KENG_ISSHOWVIDEO");
        // Only the exact value "open" enables the video; a missing key or any other value falls
        // through to the guide-page branch.
        if (isShowStartVideo != null && isShowStartVideo.equals("open")) {
            // 判断视频是否播放过,第一次才播放
            String isShowVideo = SharedObject.getString("k_show_startvideo");
            ZLog.log("启动视频是否已经展示：" + isShowVideo);
            // Any non-null value counts as already played; VideoStartActivity stores "showed"
            // under this key after a skip or a full play, so later launches go straight to the
            // KENG_ACTIVITY target.
            if (isShowVideo != null) {
                IntroductoryPagesActivity.runActivity(Utils.getMetaDataKey("KENG_ACTIVITY"));
            } else {
                Intent intent = new Intent(this, VideoStartActivity.class);
                startActivity(intent);
            }
        } else {
            // Same rule as the video flag: a non-null entry means the guide pages were already
            // seen.
            String isShow = SharedObject.getString("k_show_introductorypages");
            ZLog.log("引导页是否已经展示：" + isShow);
            if (isShow != null) {
                // 已展示，直接跳转游戏主Activity
                IntroductoryPagesActivity.runActivity(Utils.getMetaDataKey("KENG_ACTIVITY"));
            } else {
                //未展示跳转引导页面
                Intent intent = new Intent(this, IntroductoryPagesActivity.class);
                startActivity(intent);
                // 跳入欢迎页面时进行动画设计
                ((Activity) Utils.getContext()).overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passed on so the permission helper can handle results belonging to the request it
        // started.
        myPermission.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission dialog answers also go to the helper, which is how the listener registered in
        // onCreate can be reached.
        myPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
