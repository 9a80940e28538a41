/*
 * Performs observed-search operations on the server on a worker thread and reports them by
 * broadcast. The int extra under MODE_KEY picks the operation. OBSERVE adds a search from a
 * parameter map, and UNOBSERVE removes one by id or by parameters. NOTIFY and DONT_NOTIFY switch
 * the search's alarm on or off. Replies use the BROADCAST action, with STATUS set to BROADCAST_OK
 * or BROADCAST_ERROR and a message under ERROR. The startService overloads build the request
 * intents.
 */
package pl.velvolin.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import pl.velvolin.data.net.responses.ObservedSearchesResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.services.receivers.ObservedSearchReceiver;

public class ObserveSearchService extends IntentService {
	
	public static final String BROADCAST = "pl.tablica.ObserveSearchService";
	public static final String BROADCAST_OK = "pl.tablica.ObserveSearchService.READY";
	public static final String BROADCAST_ERROR = "pl.tablica.ObserveSearchService.ERROR";
	public static final String STATUS = "status";
	public static final String MODE_KEY = "mode";
	public static final String PARAMS_KEY = "params";
	public static final String ERROR = "error";
	public static final String PARAMS_ID = "id";
	/**
	 * Request modes read from MODE_KEY; REMOVE appears only in replies, marking a finished
	 * UNOBSERVE.
	 */
	public static final int OBSERVE = 1001;
	public static final int UNOBSERVE = 1002;
	public static final int NOTIFY = 1003;
	public static final int DONT_NOTIFY = 1004;
	public static final int REMOVE = 1005;

	/**
	* A constructor is required, and must call the super
	* <code><a href="/reference/android/app/IntentService.html#IntentService(java.lang.String)">IntentService(String)</a></code>
	* constructor with a name for the worker thread.
	*/
	public ObserveSearchService() {
	  super("ObserveSearchService");
	}
	
	/**
	* The IntentService calls this method from the default worker thread with
	* the intent that started the service. When this method returns, IntentService
	* stops the service, as appropriate.
	*/
	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(Intent intent) {
		Intent broadcastIntent = new Intent();		
		broadcastIntent.setAction(ObserveSearchService.BROADCAST);
		
		// Any other mode value, including the default 0 when MODE_KEY is absent, matches no branch
		// and sends no broadcast.
		if (intent.getIntExtra(ObserveSearchService.MODE_KEY, 0) == OBSERVE) {
			try {
				// add the observed search on the server
				ObservedSearchesResponse net = CommunicationV2.addObservedSearch((Map<String, String>) intent.getSerializableExtra(PARAMS_KEY));
				// A null response sends no broadcast. Unlike the other modes, the reply for this
				// mode carries no id or mode extras.
				if (net != null) {
					if (net.isSucceeded()) {
						broadcastIntent.putExtra(ObserveSearchService.STATUS, ObserveSearchService.BROADCAST_OK);
					} else {
						broadcastIntent.putExtra(ObserveSearchService.STATUS, ObserveSearchService.BROADCAST_ERROR);
						broadcastIntent.putExtra(ObserveSearchService.ERROR, net.getMessage());
					}
					sendBroadcast(broadcastIntent);
				}
			}
			catch (Exception e) {
				// Failure replies in every mode carry only the status and the exception message,
				// not the mode or id, so the reply alone does not show which request failed.
				broadcastIntent.putExtra(ObserveSearchService.STATUS,  ObserveSearchService.BROADCAST_ERROR);
				broadcastIntent.putExtra(ObserveSearchService.ERROR, e.getMessage());
				sendBroadcast(broadcastIntent);
			}
		} else if (intent.getIntExtra(ObserveSearchService.MODE_KEY, 0) == UNOBSERVE) {
			try {
				// remove the observed search by id or by its params
				if (intent.hasExtra(PARAMS_ID) && !TextUtils.isEmpty(intent.getStringExtra(PARAMS_ID))) {
					// A non-empty id takes precedence, and the parameter map is used only when no
					// usable id was given.
					CommunicationV2.removeObservedSearch(intent.getStringExtra(PARAMS_ID));
				} else if (intent.hasExtra(PARAMS_KEY)) {
					CommunicationV2.removeObservedSearch((Map<String, String>) intent.getSerializableExtra(PARAMS_KEY));
				}				
				
				// OK is sent even when neither an id nor a map was present and nothing was
				// removed.
				broadcastIntent.putExtra(ObserveSearchService.STATUS, ObserveSearchService.BROADCAST_OK);
				// The echoed id is null when removal went by parameters, for example through the
				// map-based startService with a null id.
				broadcastIntent.putExtra(PARAMS_ID, intent.getStringExtra(PARAMS_ID));
				broadcastIntent.putExtra(ObserveSearchService.MODE_KEY, ObserveSearchService.REMOVE);
				sendBroadcast(broadcastIntent);
			}
			catch (Exception e) {
				broadcastIntent.putExtra(ObserveSearchService.STATUS,  ObserveSearchService.BROADCAST_ERROR);
				broadcastIntent.putExtra(ObserveSearchService.ERROR, e.getMessage());
				sendBroadcast(broadcastIntent);
			}
		} else if (intent.getIntExtra(ObserveSearchService.MODE_KEY, 0) == NOTIFY) {
			try {
				
				CommunicationV2.changeSearchAlarm(intent.getStringExtra(ObserveSearchService.PARAMS_ID), true);
				
				broadcastIntent.putExtra(ObserveSearchService.STATUS, ObserveSearchService.BROADCAST_OK);
				broadcastIntent.putExtra(PARAMS_ID, intent.getStringExtra(PARAMS_ID));
				broadcastIntent.putExtra(ObserveSearchService.MODE_KEY, ObserveSearchService.NOTIFY);
				sendBroadcast(broadcastIntent);
			}
			catch (Exception e) {
				broadcastIntent.putExtra(ObserveSearchService.STATUS,  ObserveSearchService.BROADCAST_ERROR);
				broadcastIntent.putExtra(ObserveSearchService.ERROR, e.getMessage());
				sendBroadcast(broadcastIntent);
			}
		} else if (intent.getIntExtra(ObserveSearchService.MODE_KEY, 0) == DONT_NOTIFY) {
			try {
				
				// Same as NOTIFY except for the false alarm flag and the mode echoed back.
				CommunicationV2.changeSearchAlarm(intent.getStringExtra(ObserveSearchService.PARAMS_ID), false);
				
				broadcastIntent.putExtra(ObserveSearchService.STATUS, ObserveSearchService.BROADCAST_OK);
				broadcastIntent.putExtra(PARAMS_ID, intent.getStringExtra(PARAMS_ID));
				broadcastIntent.putExtra(ObserveSearchService.MODE_KEY, ObserveSearchService.DONT_NOTIFY);
				sendBroadcast(broadcastIntent);
			}
			catch (Exception e) {
				broadcastIntent.putExtra(ObserveSearchService.STATUS,  ObserveSearchService.BROADCAST_ERROR);
				broadcastIntent.putExtra(ObserveSearchService.ERROR, e.getMessage());
				sendBroadcast(broadcastIntent);
			}
		}
	}
	
	/**
	 * Puts all three extras; the HashMap is Serializable, which lets onHandleIntent read it back
	 * with getSerializableExtra.
	 */
	public static void startService(Context context, int mode, HashMap<String, String> params, String id) {
		Intent intent = new Intent(context, ObserveSearchService.class);
		intent.putExtra(ObserveSearchService.MODE_KEY, mode);
		intent.putExtra(ObserveSearchService.PARAMS_KEY, params);
		intent.putExtra(ObserveSearchService.PARAMS_ID, id);
		context.startService(intent);
	}
	
	/**
	 * Sends no parameter map, so it suits modes that need only an id; with OBSERVE the map read
	 * back would be null.
	 */
	public static void startService(Context context, int action, String id) {
		Intent intent = new Intent(context, ObserveSearchService.class);
		intent.putExtra(ObserveSearchService.MODE_KEY, action);
		intent.putExtra(ObserveSearchService.PARAMS_ID, id);
		context.startService(intent);
	}
	
	public static void stopService(Context context, ObservedSearchReceiver parametersReceiver) {
	}
}
