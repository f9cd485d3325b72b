/*
 * Encrypts and decrypts text with DES under a fixed key held in the class, and carries the
 * ciphertext as Base64 text through a private codec. encrypt turns a string into UTF-8 bytes, runs
 * encryptBytes and then Base64-encodes the result. decrypt applies the same steps in reverse
 * order, so a string only decrypts if it came from encrypt under the same key. Every checked
 * failure is rethrown as a RuntimeException.
 */
package com.selrovan.usersdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {
	/**
	 * DESKeySpec reads only the first 8 bytes of this array and throws if it has fewer. Both
	 * directions build their key from it, so changing it makes earlier ciphertext unreadable.
	 */
	private static final byte[] desKey = "DES_KEY_PLACEHOLDER".getBytes();

	public static String encrypt(String str) {
		try {
			return Base64Codec.encode(encryptBytes(str.getBytes("utf-8")));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static byte[] encryptBytes(byte[] src) {
		try {
			// A new key and cipher are built on every call, and nothing is cached between calls.
			SecureRandom sr = new SecureRandom();
			DESKeySpec dks = new DESKeySpec(desKey);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES");
			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key, sr);
			return cipher.doFinal(src);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String decrypt(String str) {
		try {
			// Base64 text that contains line breaks is accepted, because decode strips newlines
			// first.
			return new String(decryptBytes(Base64Codec.decode(str)), "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static byte[] decryptBytes(byte[] src) {
		try {
			SecureRandom sr = new SecureRandom();
			DESKeySpec dks = new DESKeySpec(desKey);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES");
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, sr);
			return cipher.doFinal(src);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Uses the standard Base64 alphabet with '=' padding. encode breaks the line after every 72
	 * input bytes, which is every 96 output characters.
	 */
	private static class Base64Codec {
		static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		static byte[] alphabetBytes = new byte[64];
		static {
			for (int i = 0; i < 64; ++i)
				alphabetBytes[i] = (byte) (alphabet.charAt(i));
		}

		public static String encode(byte[] ibuf) {
			return encode(ibuf, 0, ibuf.length);
		}

		public static String encode(byte[] ibuf, int start, int length) {
			// Allows four characters for each started 3-byte group plus one newline for each full
			// 72 input bytes. For example, 4 bytes give (6/3)*4 = 8 characters and no newline.
			byte[] obuf = new byte[(length + 2) / 3 * 4 + length / 72];
			byte e = 0;
			byte f;
			int c = 0;
			int s = 0;
			int end = start + length;
			int p = 0;
			for (int i = start; i < end; ++i) {
				f = ibuf[i];
				// s is the position inside the current 3-byte group, and e keeps the previous byte
				// so its low bits can join the next character.
				switch (++s) {
				case 1:
					obuf[p++] = alphabetBytes[0x3F & (f >> 2)];
					break;
				case 2:
					obuf[p++] = alphabetBytes[0x3F & ((e << 4) & 0x30 | (0x0F & (f >> 4)))];
					break;
				case 3:
					obuf[p++] = alphabetBytes[0x3F & (((e << 2) & 0x3C) | (0x03 & (f >> 6)))];
					obuf[p++] = alphabetBytes[(0x3F & f)];
					s = 0;
				}
				e = f;
				++c;
				if (c >= 72) {
					obuf[p++] = 10;
					c = 0;
				}
			}
			// For a leftover group, one byte (s=1) emits 2 characters plus "==", and two bytes
			// emit 3 characters plus "=". For example, the single byte 0x41 gives "QQ==".
			switch (s) {
			case 1:
				obuf[p++] = alphabetBytes[0x3F & ((e << 4) & 0x30)];
				obuf[p++] = 61;
				obuf[p++] = 61;
				break;
			case 2:
				obuf[p++] = alphabetBytes[0x3F & ((e << 2) & 0x3C)];
				obuf[p++] = 61;
			}
			return new String(obuf);
		}

		public static byte[] decode(String s) {
			s = s.replace("\n", "");
			int eq = s.endsWith("=") ? 1 : 0;
			if (s.endsWith("=="))
				++eq;

			// Gives 3 bytes for every 4 characters, less one byte per padding sign. For example,
			// "QQ==" gives 1*3 - 2 = 1 byte.
			byte[] obuf = new byte[(s.length() + 3) / 4 * 3 - eq];
			int p = 0;
			try {
				for (int c, i = 0; i < s.length(); ++i) {
					c = alphabet.indexOf(s.charAt(i));
					// '=' and any other character outside the alphabet end decoding at that point.
					if (c == -1)
						break;
					// Each character adds 6 bits. The first fills the top of a byte, and each of
					// the next three finishes one byte and starts the next.
					switch (i % 4) {
					case 0:
						obuf[p] = (byte) (c << 2);
						break;
					case 1:
						obuf[p++] |= (c >> 4) & 0x3;
						obuf[p] = (byte) (c << 4);
						break;
					case 2:
						obuf[p++] |= (c >> 2) & 0xF;
						obuf[p] = (byte) (c << 6);
						break;
					case 3:
						obuf[p++] |= (byte) (c & 0x3F);
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			}
			return obuf;
		}
	}
}
