/*
 * Groups small static helpers shared by the SDK: dp-to-pixel conversion, toasts, the status bar
 * height, orientation requests, a short local timestamp, and read access to the SDK type and the
 * values held in YYHSDKAPI.cpInfo. The getters backed by cpInfo return an empty string or zero
 * while it is null, instead of throwing.
 */
package com.selrovan.usersdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.widget.Toast;

import com.yyh.sdk.YYHSDKAPI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Global utility functions
 */
public class GlobalUtils {

    /**
     * Rounds half away from zero, because the cast alone truncates toward zero: at density 1.5, 3
     * dp gives (int)(4.5 + 0.5) = 5 and -3 dp gives (int)(-4.5 - 0.5) = -5.
     */
    public static int convertDipOrPx(Context context, int dp) {
        float scaleDensity = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scaleDensity + 0.5f * (dp >= 0 ? 1 : -1));
    }

    public static int getSDKType() {
        return YYHSDKAPI.sdkType;
    }

    public static String getSDKVersionName() {
        return "7.6.0";
    }

    public static String getAppid() {
        return YYHSDKAPI.cpInfo != null ? YYHSDKAPI.cpInfo.appid : "";
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int stringResId) {
        Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up the platform's status_bar_height dimension through system resources, so it needs no
     * Context; it returns 0 when the identifier is not found.
     */
    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();

        int result = 0;
        if (res != null) {
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = res.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * True only for the two listed package names, compared case-insensitively; a null context
     * gives false.
     */
    public static boolean isDemoApp(Context context) {
        if (context != null) {
            String packageName = context.getPackageName();
            return "com.sdkdemo.yyh".equalsIgnoreCase(packageName) || "com.singlesdk.yyh".equalsIgnoreCase(packageName);
        }
        return false;
    }

    /**
     * Orientation 0 requests landscape; every other value requests portrait.
     */
    public static void setScreenOrientation(Activity activity, int orientation) {
        if (orientation == 0) {
            setScreenLandscape(activity);
        } else {
            setScreenPortrait(activity);
        }
    }

    /**
     * From API 9 the sensor variant lets the screen turn between both landscape directions; older
     * levels get the single fixed landscape.
     */
    private static void setScreenLandscape(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private static void setScreenPortrait(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static int getLoginId() {
        return YYHSDKAPI.cpInfo != null ? YYHSDKAPI.cpInfo.loginId : 0;
    }

    public static String getLoginKey() {
        return YYHSDKAPI.cpInfo != null ? YYHSDKAPI.cpInfo.loginKey : "";
    }

    public static String getPrivateKey() {
        return YYHSDKAPI.cpInfo != null ? YYHSDKAPI.cpInfo.privateKey : "";
    }

    public static String getPublicKey() {
        return YYHSDKAPI.cpInfo != null ? YYHSDKAPI.cpInfo.publicKey : "";
    }

    /**
     * Month, day and 24-hour time with no year, in the device's default time zone; MessageStore
     * stores this text as each row's time.
     */
    public static String getLocalTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
        return sdf.format(new Date());
    }
}
