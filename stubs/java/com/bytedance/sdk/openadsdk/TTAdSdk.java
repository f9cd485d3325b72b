// Stand-in for the Pangle (bytedance openadsdk) ad SDK entry point: no network, only what lib.core.libadpan calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

	private static TTAdManager adManager;

	public static void init(Context context, TTAdConfig config) {
		// Only stores config; the context goes unused.
		adManager = new TTAdManager(config);
	}

	/** Null until init has run. */
	public static TTAdManager getAdManager() {
		return adManager;
	}
}
