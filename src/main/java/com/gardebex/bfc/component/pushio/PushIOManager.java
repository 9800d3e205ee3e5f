/*
 * Forwards the three extras of each push broadcast to one static listener; a broadcast with
 * another action, or one arriving before a listener is set, is logged and dropped.
 */
package com.gardebex.bfc.component.pushio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Hands each message the push service broadcasts to this app (ACTION_MESSAGE, with the extras
 * pushContent, pushTag and pushType) on to the listener set here.
 */
public class PushIOManager extends BroadcastReceiver {
	public static final String ACTION_MESSAGE = "com.gardebex.bfc.component.pushio.MESSAGE";
	private static MessageListener sMessageListener;

	public static void setMessageListener(MessageListener listener) {
		sMessageListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Read once so that the check and the call use the same listener even if another thread
		// replaces it.
		MessageListener listener = sMessageListener;
		if (!ACTION_MESSAGE.equals(intent.getAction()) || listener == null) {
			Log.d("PushIOManager", "no listener for " + intent);
			return;
		}
		// pushType defaults to 0 when absent.
		listener.onMessage(intent.getStringExtra("pushContent"), intent.getStringExtra("pushTag"),
				intent.getIntExtra("pushType", 0));
	}
}
