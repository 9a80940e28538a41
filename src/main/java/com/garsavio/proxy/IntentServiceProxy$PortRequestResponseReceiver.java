package com.garsavio.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IntentServiceProxy$PortRequestResponseReceiver extends BroadcastReceiver {

	final IntentServiceProxy proxy;
	public volatile int port;

	public IntentServiceProxy$PortRequestResponseReceiver(
			IntentServiceProxy intentServiceProxy) {
		// Starts at NO_PORT, the value RequestPort polls against.
		port = IntentServiceProxy.NO_PORT;
		proxy = intentServiceProxy;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String result = intent.getStringExtra(IntentServiceProxy.RESPONSE_EXTRA);

		System.out.println("GarsavioService assigned: " + result);

		// parseInt throws on a missing or non-numeric response, which leaves port at NO_PORT.
		try {
			port = Integer.parseInt(result);
		} catch (NumberFormatException e) {
			System.out.println("GarsavioService response not a port: " + result);
		}
	}
}
