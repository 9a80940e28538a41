/*
 * Forwards a status broadcast to the receiving context only when that context implements the
 * listener interface. An error status passes the error extra to the error callback, a ready status
 * calls the ready callback, and any other status is ignored.
 */
package pl.velvolin.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.velvolin.interfaces.GetUserCityReceiverInterface;

public class GetUserCityReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!(context instanceof GetUserCityReceiverInterface)) return;
		if (intent.getStringExtra("status").equals("pl.tablica.GetUserCityService.ERROR")) {
            ((GetUserCityReceiverInterface) context).onParametersError(intent.getStringExtra("error"));
		} else if (intent.getStringExtra("status").equals("pl.tablica.GetUserCityService.READY")) {
			((GetUserCityReceiverInterface) context).onParametersReady();
		}
	}

}
