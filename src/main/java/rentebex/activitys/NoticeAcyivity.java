/*
 * Fetches the current announcement from the backend when opened and shows its title and content,
 * with a close button that finishes the page.
 */
package rentebex.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.listeners.PostListener;

/**
 * 公告页
 */
public class NoticeAcyivity extends KengBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rentebex_notice);
		final TextView title = (TextView) findViewById(R.id.rentebex_notice_title);
		final TextView content = (TextView) findViewById(R.id.rentebex_notice_content);
		findViewById(R.id.rentebex_notice_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		KengSDK.getInstance().getAnnouncemen().load(new PostListener() {
			@Override
			public void onSuccess(JSONObject data) {
				// Missing fields show as blank text rather than failing.
				title.setText(data.optString("title"));
				content.setText(data.optString("content"));
			}

			@Override
			public void onError(String msg) {
				// On failure only the content view changes; the title keeps its layout text.
				content.setText("公告获取失败：" + msg);
			}
		});
	}
}
