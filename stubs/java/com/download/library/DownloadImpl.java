package com.download.library;

import android.content.Context;

/**
 * Stand-in for the com.download.library downloader (not served here). ZAppliction only hands it the
 * application context; the APK downloads themselves are made by rentebex.utils.Utils.donwloadApk.
 */
public class DownloadImpl {

	private static final DownloadImpl INSTANCE = new DownloadImpl();

	private Context mContext;

	public static DownloadImpl getInstance() {
		return INSTANCE;
	}

	public DownloadImpl with(Context context) {
		mContext = context.getApplicationContext();
		return this;
	}
}
