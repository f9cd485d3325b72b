/*
 * Keeps the login ticket, and reads a channel value, in DES-encrypted JSON files under a hidden
 * directory on external storage. Each file is an encrypted UTF-8 JSON object. Reading decrypts the
 * file and picks one field; saving writes a fresh one-field object; removing the ticket rewrites
 * the object without that field. Nothing is read or written when external storage is not mounted,
 * and I/O or parse failures are printed and end as null or false.
 */
package com.selrovan.usersdk.account;

import android.os.Environment;
import android.text.TextUtils;

import com.selrovan.usersdk.utils.DesCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketStorage {
	/**
	 * Returns null when the file is absent, storage is unmounted or the text is not JSON. If the
	 * ticket field is missing, for example after removeTicket, optString returns "".
	 */
	static String readTicket() {
		String ticket = null;
		byte[] b = null;
		try {
			b = readFile("illidan.sr");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (b != null && b.length > 0) {
			b = DesCipher.decryptBytes(b);
			try {
				String value = new String(b, "utf-8");
				try {
					JSONObject obj = new JSONObject(value);
					ticket = obj.optString("ticket");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return ticket;
	}

	/**
	 * Creates the directory and file as needed and overwrites the whole content. When storage is
	 * unmounted this does nothing and throws nothing, so saveTicket still returns true.
	 */
	private static void putFile(String key, byte[] value) throws IOException {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File yyhDir = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/.sys_prefer");
			if (!yyhDir.exists()) {
				yyhDir.mkdirs();
			}
			File pKeyFile = new File(Environment
					.getExternalStorageDirectory().getPath()
					+ "/.sys_prefer/" + key);
			if (!pKeyFile.exists()) {
				pKeyFile.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(pKeyFile);
			fos.write(value);
			fos.close();
		}
	}

	/**
	 * Replaces the whole file with {"ticket": ...}, so any other field in it is dropped.
	 */
	static boolean saveTicket(String ticket) {
		boolean isSuccess = false;
		if (!TextUtils.isEmpty(ticket)) {
			byte[] b = null;
			JSONObject cfg = new JSONObject();

			try {
				cfg.put("ticket", ticket);
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			try {
				b = cfg.toString().getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			}
			b = DesCipher.encryptBytes(b);
			try {
				putFile("illidan.sr", b);
				isSuccess = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	/**
	 * The file is written back, without the ticket but with its other fields, only when it existed
	 * and decoded; a missing file stays missing.
	 */
	static void removeTicket() {
		byte[] b = null;
		try {
			b = readFile("illidan.sr");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (b != null && b.length > 0) {
			b = DesCipher.decryptBytes(b);
			try {
				String value = new String(b, "utf-8");
				try {
					JSONObject obj = new JSONObject(value);
					obj.remove("ticket");
					try {
						b = obj.toString().getBytes("utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return;
					}
					b = DesCipher.encryptBytes(b);
					try {
						putFile("illidan.sr", b);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Sizes the buffer from available() and fills it with one read; returns null when storage is
	 * unmounted or the file is absent.
	 */
	private static byte[] readFile(String key) throws IOException {
		byte[] buf = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File pKeyFile_ex = new File(Environment
					.getExternalStorageDirectory().getPath()
					+ "/.sys_prefer/" + key);
			if (pKeyFile_ex.exists()) {
				FileInputStream fis = new FileInputStream(pKeyFile_ex);
				buf = new byte[fis.available()];
				fis.read(buf);
				fis.close();
			}
		}
		return buf;
	}

	/**
	 * Same format as the ticket file, but a separate file and the "channel" field. If the
	 * decrypted text is not JSON, the catch leaves the raw decrypted string as the result.
	 */
	public static String readChannel() {
		String value = null;
		byte[] b = null;
		try {
			b = TicketStorage.readFile("hjxtyo.sr");
			if (b != null && b.length > 0) {
				b = DesCipher.decryptBytes(b);
				value = new String(b, "utf-8");
				JSONObject obj = new JSONObject(value);
				value = obj.optString("channel");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

}
