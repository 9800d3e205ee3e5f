/*
 * Encodes bytes as Base64 with NO_WRAP, so the output has no line breaks; 3 bytes become 4
 * characters.
 */
package com.gardebex.bfc.util.coder;

import android.util.Base64;

/**
 * Base64 text of bytes, on one line.
 */
public class BASE64Coder {
	private BASE64Coder() {
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
