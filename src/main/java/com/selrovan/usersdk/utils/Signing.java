/*
 * Hashes the UTF-8 bytes of a string and renders them as lowercase hex. sign uses MD5, giving 32
 * characters; digest also serves other algorithms in this package.
 */
package com.selrovan.usersdk.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名：UTF-8 字节的 MD5，32位小写十六进制
 */
public class Signing {

	public static String sign(String raw) {
		return digest("MD5", raw);
	}

	/** UTF-8 字节的摘要，小写十六进制 */
	static String digest(String algorithm, String raw) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			byte[] digest = md.digest(raw.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0..255, so %02x always gives two
				// digits; for example byte -1 becomes ff and 10 becomes 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
