/*
 * Shows a URL in a dialog-sized window with a title and an exit button, and keeps all navigation
 * inside its WebView. onCreate reads the URL, title and orientation and finishes at once when the
 * URL is empty. Otherwise it inflates the layout, wires up the views and WebView clients, and
 * loads the page. A loading indicator stays up until a page finishes, and Back steps through the
 * WebView history before closing.
 */
package com.selrovan.usersdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selrovan.usersdk.utils.DisplayUtils;
import com.selrovan.usersdk.utils.GlobalUtils;
import com.selrovan.usersdk.utils.Logger;
import com.selrovan.usersdk.utils.ResourceUtils;
import com.yyh.sdk.YYHSDKAPI;

public class YYHWebActivity extends LoadingActivity {
    private WebView webView;
    private String url;
    private String title;
    private int orientation;

    /**
     * The orientation only picks the window proportions; this class never sets the screen
     * orientation.
     */
    private void initViews() {

        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            DisplayUtils.applyDialogLayout(this, 0.9, 0.7);
        } else {
            DisplayUtils.applyDialogLayout(this, 0.9, 0.9);
        }

        // Dismissed by onPageFinished in initWebView.
        showLoading("加载中...");
        webView = (WebView) findViewById(ResourceUtils.getIdResId(getBaseContext(), "wView_atyWeb"));
        TextView tView_title = (TextView) findViewById(ResourceUtils.getIdResId(getBaseContext(), "tView_atyWeb_title"));
        tView_title.setText(title);
        findViewById(ResourceUtils.getIdResId(getBaseContext(), "yyh_exit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added when the context is not an Activity, which Android requires
     * when starting an activity from such a context.
     */
    public static void start(Context context, String url, String title, int orientation) {
        Intent intent = new Intent(context, YYHWebActivity.class);
        intent.putExtra("EXTRA_URL", url);
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("EXTRA_ORIENTATION", orientation);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private boolean readIntentExtras(Intent intent) {
        url = intent.getStringExtra("EXTRA_URL");
        title = intent.getStringExtra("EXTRA_TITLE");
        // A missing orientation extra falls back to the orientation in YYHSDKAPI.cpInfo.
        orientation = intent.getIntExtra("EXTRA_ORIENTATION", YYHSDKAPI.cpInfo.orientation);
        // Only the URL is required; a null title just leaves the title view empty.
        return !TextUtils.isEmpty(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                GlobalUtils.showToast(getBaseContext(),"" + message);
                return false;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissLoading();
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }


        });
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
        Logger.verbose(url);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing before setContentView means none of the view setup runs without a URL.
        if (!readIntentExtras(getIntent())) {
            finish();
            return;
        }
        setContentView(ResourceUtils.getLayoutResId(getBaseContext(), "yyh_activity_webview"));
        initViews();
        // The clients are attached before loadUrl, so the first page's finish dismisses the
        // loading indicator.
        initWebView();
        loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, Back goes to the previous page; only without history does
        // the default handling run and close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
