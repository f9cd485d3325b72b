/*
 * Computes the request sig as the lowercase SHA-1 hex of UTF-8 text, always 40 characters.
 */
package com.selrovan.usersdk.utils;

/**
 * 参数签名（sig）：UTF-8 字节的 SHA-1，40位小写十六进制
 */
public class Hashing {

	public static String hash(String raw) {
		return Signing.digest("SHA-1", raw);
	}
}
