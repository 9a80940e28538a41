/*
 * Relays parameter-loading status broadcasts to the listener given at construction. An error
 * status passes the error extra to onParametersError, a ready status calls onParametersReady, and
 * anything else is ignored.
 */
package pl.velvolin.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.velvolin.interfaces.ParametersReceiverInterface;

public class ParametersReceiver extends BroadcastReceiver {

	protected ParametersReceiverInterface mListener;

	public ParametersReceiver(ParametersReceiverInterface listener) {
		this.mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A receiver constructed with a null listener drops every broadcast.
		if (this.mListener != null) {
			if (intent.getStringExtra("status").equals("pl.tablica.ParametersService.ERROR")) {
				mListener.onParametersError(intent.getStringExtra("error"));
			} else if (intent.getStringExtra("status").equals("pl.tablica.ParametersService.READY")) {
				mListener.onParametersReady();
			}
		}
	}

}
