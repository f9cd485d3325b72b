/*
 * Opens the web comment page for this app inside a WebView. The URL is built from the server and
 * app id in the manifest metadata, the level key, group and token from the starting intent, and
 * the device id. The close control finishes the activity.
 */
package rentebex.activitys;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rentebex.baseframe.kengsdk.R;
import rentebex.utils.Utils;

/**
 * 评论组件：网页评论页 {KENG_SERVER}comment/{appid}/index.html
 */
public class CommentViewActivity extends KengBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rentebex_comment);
		String appid = Utils.getMetaDataKey("KENG_APPID");
		String token = getIntent().getStringExtra("token");
		// The server value is joined directly to the path, so it must end with a slash. The Uri
		// builder encodes the query values, and a missing token is sent as an empty value.
		String url = Uri.parse(Utils.getMetaDataKey("KENG_SERVER") + "comment/" + appid + "/index.html").buildUpon()
				.appendQueryParameter("appkey", appid)
				.appendQueryParameter("levelkey", getIntent().getStringExtra("levelKey"))
				.appendQueryParameter("group", getIntent().getStringExtra("group"))
				.appendQueryParameter("deviceId", Utils.getDeviceId())
				.appendQueryParameter("token", token == null ? "" : token)
				.build().toString();
		WebView webView = (WebView) findViewById(R.id.rentebex_comment_web);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps navigation inside this WebView instead of handing links to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		findViewById(R.id.rentebex_comment_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
