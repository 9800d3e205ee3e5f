/*
 * Turns string maps into the one-column text the providers store, and back again; encodePair gives
 * the exact substring that Query searches for, and decode reverses encode.
 */
package com.gardebex.bfc.util.converter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The extras column: "&name=value&name=value&", names and values URL-encoded, so that one
 * "&name=value&" stands for a whole pair and "resId=1" never matches "resId=10".
 */
public final class ExtrasConverter {
	private ExtrasConverter() {
	}

	public static String encode(Map<String, String> extras) {
		StringBuilder sb = new StringBuilder("&");
		for (Map.Entry<String, String> entry : extras.entrySet()) {
			if (entry.getValue() != null) {
				// Each pair minus its leading "&" reuses the previous separator: {a=1, b=2} gives
				// "&a=1&b=2&", and an empty map gives "&"; null values are skipped.
				sb.append(encodePair(entry.getKey(), entry.getValue()).substring(1));
			}
		}
		return sb.toString();
	}

	/** One pair as it stands in the column, with the separators on both sides. */
	public static String encodePair(String name, String value) {
		try {
			return "&" + URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + "&";
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static HashMap<String, String> decode(String extras) throws UnsupportedEncodingException {
		HashMap<String, String> map = new HashMap<String, String>();
		if (extras == null) {
			return map;
		}
		for (String pair : extras.split("&")) {
			int eq = pair.indexOf('=');
			// Skips the empty pieces around each "&" and pieces with no name; an encoded "="
			// becomes %3D, so the first "=" splits name from value.
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}
}
