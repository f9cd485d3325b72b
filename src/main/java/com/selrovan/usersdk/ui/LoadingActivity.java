/*
 * Base for screens that show one shared progress dialog and ignore taps landing outside their
 * window. showLoading builds the dialog on first use and reuses it after that. Until that first
 * call, dismissLoading does nothing. onTouchEvent asks isOutsideTouch which down events to
 * consume.
 */
package com.selrovan.usersdk.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import android.support.v4.app.FragmentActivity;
import com.selrovan.usersdk.dialog.ProgressDialog;
import com.selrovan.usersdk.utils.GlobalUtils;

public abstract class LoadingActivity extends FragmentActivity {

    protected ProgressDialog loadingDialog;

    /**
     * A touch counts as outside only past the decor view's edges plus the window touch slop. With
     * slop 16 and a width of 600, x = 616 is inside and x = 617 is outside.
     */
    private boolean isOutsideTouch(Activity activity, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        View decorView = activity.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    protected void showLoading(String message) {
        // The dialog and its window position are set up once. Later calls only change the message
        // and show it again.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            Window window = loadingDialog.getWindow();
            assert window != null;
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            lp.y = GlobalUtils.convertDipOrPx(getBaseContext(),-20);
            window.setAttributes(lp);
        }
        loadingDialog.setMessage(TextUtils.isEmpty(message) ? "loading..." : message);
        loadingDialog.show();
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN)
            return super.onTouchEvent(event);
        // Consuming the outside down event keeps it from Activity.onTouchEvent. That handler would
        // otherwise finish an activity whose window is set to close on an outside touch.
        if (isOutsideTouch(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
