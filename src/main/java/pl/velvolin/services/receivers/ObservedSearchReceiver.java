/*
 * Turns status broadcasts about observed searches into callbacks on the receiving context, if that
 * context implements the listener interface. An error status passes along the error extra. A ready
 * status with a mode extra reports an alarm change for the search id, and a ready status without a
 * mode reports the search as ready. Unknown statuses are ignored.
 */
package pl.velvolin.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.velvolin.interfaces.ObservedSearchReceiverInterface;
import pl.velvolin.services.ObserveSearchService;

public class ObservedSearchReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!(context instanceof ObservedSearchReceiverInterface)) return;
        if (intent.getStringExtra("status").equals("pl.tablica.ObserveSearchService.ERROR")) {
            ((ObservedSearchReceiverInterface) context).onObservedSearchError(intent.getStringExtra("error"));
        } else if (intent.getStringExtra("status").equals("pl.tablica.ObserveSearchService.READY")) {
            // Whether the mode extra is present, not its value, chooses alarm-change handling over
            // the plain ready callback.
            if (intent.hasExtra("mode")) {
                // Mode NOTIFY turns the alarm on and DONT_NOTIFY turns it off. Any other mode value
                // produces no callback.
                if (intent.getIntExtra("mode", 0) == ObserveSearchService.NOTIFY) {
                    ((ObservedSearchReceiverInterface) context).onObservedSearchAlarmChange(intent.getStringExtra("id"), true);
                } else if (intent.getIntExtra("mode", 0) == ObserveSearchService.DONT_NOTIFY) {
                    ((ObservedSearchReceiverInterface) context).onObservedSearchAlarmChange(intent.getStringExtra("id"), false);
                }
            } else {
                ((ObservedSearchReceiverInterface) context).onObservedSearchReady();
            }
        }
    }

}
