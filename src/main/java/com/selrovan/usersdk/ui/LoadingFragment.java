/*
 * Fragment base that keeps one lazily built progress dialog placed at the top centre of the
 * screen. The host activity is captured in onCreate and used to build the dialog, so showLoading
 * must not run before onCreate.
 */
package com.selrovan.usersdk.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import android.support.v4.app.Fragment;
import com.selrovan.usersdk.dialog.ProgressDialog;
import com.selrovan.usersdk.utils.GlobalUtils;

@TargetApi(3)
public abstract class LoadingFragment extends Fragment {

    /**
     * Null until the first showLoading, then reused. dismissLoading allows for the null case.
     */
    private ProgressDialog loadingDialog;

    /**
     * Set in onCreate and read by subclasses for toasts and dialogs.
     */
    protected Activity activity;

    void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity);
            Window window = loadingDialog.getWindow();
            if (window != null) {//dialog显示在顶部水平居中，向下偏移80dp
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
                lp.y = GlobalUtils.convertDipOrPx(getContext(),80);
                window.setAttributes(lp);
            }
        }
        loadingDialog.setMessage(TextUtils.isEmpty(message) ? "loading..." : message);
        loadingDialog.show();
    }

    void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

}
