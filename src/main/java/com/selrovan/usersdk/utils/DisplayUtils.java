/*
 * Sizes dialogs and popups from the pixel size of the default display. The screen getters read
 * that display through the window manager, using getSize on API 13 and later and the older width
 * and height calls before that. They fall back to resource display metrics when no window manager
 * is returned. The layout helpers scale those sizes by fixed or caller-given fractions, and the
 * requested orientation decides whether height is scaled as well.
 */
package com.selrovan.usersdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 显示相关工具类
 */
public class DisplayUtils {

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // On API 13 and later, getSize reports the area available to apps, which can be smaller
        // than the physical panel.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth;
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point point = new Point();
                display.getSize(point);
                screenWidth = point.x;
            } else {
                screenWidth = display.getWidth();
            }
        } else {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        // Same lookup as getScreenWidth, taking the vertical size instead.
        int sreenHeight;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point point = new Point();
                display.getSize(point);
                sreenHeight = point.y;
            } else {
                sreenHeight = display.getHeight();
            }
        } else {
            sreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        return sreenHeight;
    }

    /**
     * 按屏幕宽度的 88% 创建布局参数，横屏时高度为屏幕高度的 88%
     */
    public static ViewGroup.LayoutParams createDialogLayoutParams(Activity activity) {
        // Example: a 1080-pixel-wide screen gives (int)(1080 * 0.88) = 950, since the cast
        // truncates 950.4.
        float scale = 0.88F;
        int width = (int) (getScreenWidth(activity) * scale);
        int height;
        // Only these four requested orientations count as landscape; any other value, including
        // unspecified or fully sensor-driven modes, is treated as portrait and gets MATCH_PARENT
        // height.
        if ((activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                && (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                && (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                && (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE)) {
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            height = (int) (getScreenHeight(activity) * scale);
        }
        return new ViewGroup.LayoutParams(width, height);
    }

    /**
     * 按屏幕宽度的 60% 创建布局参数，横屏时高度为屏幕高度的 88%
     */
    public static ViewGroup.LayoutParams createPopupLayoutParams(Activity activity) {
        // Width is 0.6 of the screen, while the landscape height below uses a fixed 0.88; for
        // example, 1920 pixels wide gives a width of 1152.
        float scale = 0.6F;
        int width = (int) (getScreenWidth(activity) * scale);
        int height;
        if ((activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                && (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                && (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                && (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE)) {
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            height = (int) (getScreenHeight(activity) * 0.88F);
        }
        return new ViewGroup.LayoutParams(width, height);
    }

    /**
     * 重设Activity窗口的布局
     */
    public static WindowManager.LayoutParams applyDialogLayout(Activity activity, double heightRate, double widthRate) {
        // Zero limits mean no cap, because applyDialogLayoutWithLimits clamps only when a limit is
        // above zero.
        return applyDialogLayoutWithLimits(activity, heightRate, widthRate, 0, 0);
    }

    /**
     * 重设Activity窗口的布局，并限制最大高度和宽度（dp）
     */
    public static WindowManager.LayoutParams applyDialogLayoutWithLimits(Activity activity, double heightRate, double widthRate,
            int maxHeightDp, int maxWidthDp) {
        // Each rate scales the matching screen size, then a positive dp limit, converted to
        // pixels, caps it. Example: heightRate 0.5 on a 2000-pixel screen gives 1000; maxHeightDp
        // 400 at density 2.0 gives a cap of 800, so the height becomes 800.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.width = (int) (getScreenWidth(activity) * widthRate);
        lp.height = (int) (getScreenHeight(activity) * heightRate);
        if (maxHeightDp > 0) {
            int maxHeight = GlobalUtils.convertDipOrPx(activity, maxHeightDp);
            if (lp.height > maxHeight) {
                lp.height = maxHeight;
            }
        }
        if (maxWidthDp > 0) {
            int maxWidth = GlobalUtils.convertDipOrPx(activity, maxWidthDp);
            if (lp.width > maxWidth) {
                lp.width = maxWidth;
            }
        }
        activity.getWindow().setAttributes(lp);
        // setGravity replaces the window's gravity with vertical centering alone.
        activity.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        return lp;
    }
}
