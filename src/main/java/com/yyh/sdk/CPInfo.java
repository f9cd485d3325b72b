/*
 * Settings the integrating app supplies; YYHSDKAPI keeps them, and login reads orientation.
 */
package com.yyh.sdk;

/**
 * 接入方（CP）参数
 */
public class CPInfo {
	public String appid;
	public String loginKey;
	public String privateKey;
	public String publicKey;
	public int loginId;
	/** 0 横屏，1 竖屏 */
	public int orientation;
	/** 是否需要账号系统 */
	public boolean needAccount;
}
