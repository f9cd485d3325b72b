// Stand-in for the Pangle (bytedance openadsdk) ad manager: hands out ad loaders.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTAdManager {

	final TTAdConfig config;

	TTAdManager(TTAdConfig config) {
		this.config = config;
	}

	public TTAdNative createAdNative(Activity activity) {
		return new TTAdNative(this);
	}
}
