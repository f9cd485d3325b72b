// Stand-in for the wanzhuan (uniplay adsdk) banner view: a plain coloured strip with a word (no network);
// it reports a show when it is attached to a window and a click when it is clicked.
package com.uniplay.adsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {

	private AdBannerListener listener;

	public AdView(Context context, String appId) {
		super(context);
		// A local text strip stands in for a fetched banner; no request is made.
		setText("AD " + appId);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0, 90, 160));
		setPadding(40, 20, 40, 20);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAdClick();
				}
			}
		});
	}

	public void setAdViewListener(AdBannerListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (listener != null) {
			listener.onAdShow(this);
		}
	}
}
