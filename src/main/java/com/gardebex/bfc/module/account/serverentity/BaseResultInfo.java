/*
 * Holds the account server's reply; the constructor sets code and message and leaves the data
 * null, and only the code is readable here.
 */
package com.gardebex.bfc.module.account.serverentity;

/**
 * The account server's answer: a result code (101002 is success), its message and its data.
 */
public class BaseResultInfo<T> {
    private int resultCode;
    private String resultMessage;
    private T resultData;

    public BaseResultInfo(int resultCode, String resultMessage) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    public int getResultCode() {
        return resultCode;
    }
}
