/*
 * Callback that PushIOManager passes each received push message to.
 */
package com.gardebex.bfc.component.pushio;

/**
 * Receives the messages the push service delivers to this app.
 */
public interface MessageListener {
	void onMessage(String pushContent, String pushTag, int pushType);
}
