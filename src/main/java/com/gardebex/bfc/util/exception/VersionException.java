/*
 * Checked exception whose int code tells callers why the plug-in can't be used; the message only
 * repeats the code.
 */
package com.gardebex.bfc.util.exception;

/**
 * The BFC plug-in cannot serve a module: 1 not installed, 2 older than required, 3 without the
 * module's service.
 */
public class VersionException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int mCode;

	public VersionException(int code) {
		super("BFC plug-in unusable, code " + code);
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}
}
