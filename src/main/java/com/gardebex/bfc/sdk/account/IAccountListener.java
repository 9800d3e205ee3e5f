/*
 * Callback contract for account events, delivered as string maps, with an identifier per listener.
 */
package com.gardebex.bfc.sdk.account;

import java.util.Map;

public interface IAccountListener {

    void onAccountEvent(Map<String,String> msg);
    String getAccountListenerId();

}
