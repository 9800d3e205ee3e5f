/*
 * Holds the feedback server's reply behind getters only; toString joins code, message and data for
 * logging, printing null for any part never set.
 */
package com.gardebex.bfc.component.feedback;

/**
 * The feedback server's answer: a result code ("0" is success), its message and its data.
 */
public class ResultPojo<T> {
	private String resultCode;
	private String resultMessage;
	private T resultData;

	public String getResultCode() {
		return resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public T getResultData() {
		return resultData;
	}

	@Override
	public String toString() {
		return "code:" + resultCode + " message:" + resultMessage + " data:" + resultData;
	}
}
