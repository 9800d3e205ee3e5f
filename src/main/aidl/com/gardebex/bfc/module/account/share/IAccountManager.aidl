package com.gardebex.bfc.module.account.share;

/** The BFC plug-in's account service: requests go in, answers come back by broadcast. */
interface IAccountManager {
    void enqueueRequest(in Map paramMap);
    String getEncryptKey();
}
