/*
 * Turns a flat JSON object into a version number plus an ordered list of key/value pairs, which
 * getValue reads back case-insensitively.
 */
package com.selrovan.usersdk.account;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsedResponse {
	public String name;
	public int version;
	public List<KeyValue> entries;
	public String label;

	/**
	 * The first case-insensitive match wins; a null key or no entries returns null.
	 */
	public String getValue(String key) {
		String value = null;
		if (key != null && entries != null && entries.size() != 0) {
			for (KeyValue entry : entries) {
				if (key.equalsIgnoreCase(entry.key)) {
					value = entry.value;
					break;
				}
			}
		}
		return value;
	}

	/**
	 * Returns null for {}. Every top-level value is read with getString, so nested objects are
	 * kept as JSON text, and "version" must be an integer or a NumberFormatException follows. name
	 * and label are never set here. Example: {"version":3,"Url":"x"} gives version 3 and one
	 * entry, and getValue("url") returns "x".
	 */
	public static ParsedResponse parse(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		if (object.length() <= 0) {
			return null;
		}
		ParsedResponse response = new ParsedResponse();
		Iterator<String> iterator = object.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = object.getString(key);
			if ("version".equals(key)) {
				response.version = Integer.valueOf(value);
			} else {
				if (response.entries == null) {
					response.entries = new LinkedList<KeyValue>();
				}
				response.entries.add(new KeyValue(key, object.getString(key)));
			}
		}
		return response;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Unset name and label print as "null"; because the builder is never empty afterwards,
		// each entry starts on its own line.
		builder.append(name).append(" ").append(version).append(" ")
				.append(label);
		if (entries != null && entries.size() > 0) {
			for (KeyValue entry : entries) {
				if (builder.length() > 0) {
					builder.append("\n");
				}
				builder.append(entry.key).append("=").append(entry.value);
			}
		}
		return builder.toString();
	}

	public static class KeyValue {
		public String key;

		public String value;

		public KeyValue(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

}
