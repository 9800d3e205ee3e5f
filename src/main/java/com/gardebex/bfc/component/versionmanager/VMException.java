/*
 * Checked exception carrying an int status beside the message and optional cause, so callers can
 * branch on getStatus rather than parse text.
 */
package com.gardebex.bfc.component.versionmanager;

/**
 * A failed version check or report; the status is one of VersionConstants' ERROR_ codes.
 */
public class VMException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int mStatus;

	public VMException(int status, String message) {
		super(message);
		mStatus = status;
	}

	public VMException(int status, String message, Throwable cause) {
		super(message, cause);
		mStatus = status;
	}

	public int getStatus() {
		return mStatus;
	}
}
