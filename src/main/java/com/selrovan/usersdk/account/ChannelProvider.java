/*
 * Reads the channel number once per process from a config block appended to the installed package
 * file. The block's text is parsed as JSON and its channel entry is kept. The channel stays null
 * when the package path, the block or the entry is missing, or when parsing fails.
 */
package com.selrovan.usersdk.account;

import android.content.Context;

import org.json.JSONException;

import java.io.File;

/**
 * 渠道配置：读取安装包末尾的配置块（EncryptedTrailerReader），其 JSON 中 channel 项为渠道号。
 * 没有配置块时渠道为 null。
 */
public class ChannelProvider {
	private static ChannelProvider instance;

	private String channel;

	private ChannelProvider(Context context) {
		String apkPath = context.getApplicationInfo().sourceDir;
		if (apkPath == null) {
			return;
		}
		String text = EncryptedTrailerReader.readTrailerText(new File(apkPath), null);
		if (text != null) {
			try {
				ParsedResponse response = ParsedResponse.parse(text);
				if (response != null) {
					channel = response.getValue("channel");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized, so concurrent first calls build only one instance; later calls ignore their
	 * context and return the cached one.
	 */
	public static synchronized ChannelProvider getInstance(Context context) {
		if (instance == null) {
			instance = new ChannelProvider(context);
		}
		return instance;
	}

	public String getChannel() {
		return channel;
	}
}
