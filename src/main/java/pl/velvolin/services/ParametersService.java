/*
 * Loads the parameter definitions into the application's parameters controller, from a local file
 * cache first and the network second, and announces the outcome by broadcast. startService
 * registers the caller's receiver for BROADCAST. It starts the service only when no parameters are
 * in memory and the service is not already running. stopService unregisters the receiver. Each
 * stage is timed with Profiler under a ProfilerKeys name.
 */
package pl.velvolin.services;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import pl.velvolin.application.TablicaApplication;
import pl.velvolin.config.Config;
import pl.velvolin.helpers.FileCache;
import pl.velvolin.helpers.Services;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.profiler.Profiler;
import pl.velvolin.profiler.ProfilerKeys;
import pl.velvolin.services.receivers.ParametersReceiver;

public class ParametersService extends IntentService {
	public static final String BROADCAST = "pl.tablica.ParametersService";
	public static final String BROADCAST_READY = "pl.tablica.ParametersService.READY";
	public static final String BROADCAST_ERROR = "pl.tablica.ParametersService.ERROR";
	public static final String STATUS = "status";

	/**
	 * A constructor is required, and must call the super
	 * <code><a href="/reference/android/app/IntentService.html#IntentService(java.lang.String)">IntentService(String)</a></code>
	 * constructor with a name for the worker thread.
	 */
	public ParametersService() {
		super("ParametersService");
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns,
	 * IntentService stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Intent broadcastIntent = new Intent(ParametersService.BROADCAST);
		Profiler.start(ProfilerKeys.OBTAINING_PARAMETERS);
		// The file name includes the parameters version; for example, version 3 gives
		// parametersDefinitions3, so each version has its own cache file.
		String cacheFile = "parametersDefinitions"+Config.parametersVersion;
		
		// When parameters are already in memory, nothing is loaded and no broadcast is sent, not
		// even READY.
		try {
			// load parameters only when they are not in memory yet
			if (TablicaApplication.getParametersController().getParameters() == null) {
				// try the cache first
				Profiler.start(ProfilerKeys.OBTAINING_PARAMETERS_FROM_CACHE);
				TablicaApplication.getParametersController().setParameters(FileCache.readParameters(getBaseContext(), cacheFile, 0));
				Profiler.stop(ProfilerKeys.OBTAINING_PARAMETERS_FROM_CACHE);

				
				// A cache miss falls back to the network, and the network result is written to the
				// cache only when it is non-null.
				if (TablicaApplication.getParametersController().getParameters() == null) {
					Profiler.start(ProfilerKeys.OBTAINING_PARAMETERS_FROM_INTERNET);
					TablicaApplication.getParametersController().setParameters(
							CommunicationV2.getParameters(Config.getBaseUrl() + "definitions/parameters/?json=1"));
					Profiler.stop(ProfilerKeys.OBTAINING_PARAMETERS_FROM_INTERNET);

					
					if (TablicaApplication.getParametersController().getParameters() != null) {
						Profiler.start(ProfilerKeys.STORE_PARAMETERS_TO_CACHE);
						FileCache.writeParameters(getBaseContext(), cacheFile, TablicaApplication.getParametersController().getParameters());
						Profiler.stop(ProfilerKeys.STORE_PARAMETERS_TO_CACHE);
					}
				}
				// READY is sent after either source, even if both left the parameters null.
				broadcastIntent.putExtra(ParametersService.STATUS, ParametersService.BROADCAST_READY);
				sendBroadcast(broadcastIntent);
			}
		} catch (Exception e) {
			// Any failure, including one while reading or writing the cache, deletes the cache
			// file before ERROR is broadcast.
			FileCache.removeCache(getBaseContext(), cacheFile);
			broadcastIntent.putExtra(ParametersService.STATUS,
					ParametersService.BROADCAST_ERROR);
			broadcastIntent.putExtra("error", e.getMessage());
			sendBroadcast(broadcastIntent);
		}
		// Runs after both success and a caught failure. Stage timers left running by a failure
		// stay active until their names are started again.
		Profiler.stop(ProfilerKeys.OBTAINING_PARAMETERS);
	}

	/**
	 * Registers the receiver even when no load is needed, in which case this call produces no
	 * broadcast; pair it with stopService.
	 */
	public static void startService(Context context, BroadcastReceiver parametersReceiver) {
		IntentFilter intentFilter = new IntentFilter(ParametersService.BROADCAST);
		context.registerReceiver(parametersReceiver, intentFilter);
		if (TablicaApplication.getParametersController().getParameters() == null) {
			// Prevents a second concurrent load, and the receiver registered above still gets the
			// running load's broadcast.
			if (!Services.isServiceAlive(context, "ParametersService")) {
				Intent parametersServiceIntent = new Intent(context, ParametersService.class);
				context.startService(parametersServiceIntent);
			}
		}
	}
	
	public static void startService(Context context, ParametersReceiver parametersReceiver) {
		IntentFilter intentFilter = new IntentFilter(ParametersService.BROADCAST);
		context.registerReceiver(parametersReceiver, intentFilter);
		if (TablicaApplication.getParametersController().getParameters() == null) {
			if (!Services.isServiceAlive(context, "ParametersService")) {
				Intent parametersServiceIntent = new Intent(context, ParametersService.class);
				context.startService(parametersServiceIntent);
			}
		}
	}
	
	public static void stopService(Context context, BroadcastReceiver parametersReceiver) {
		try {
			// Exceptions are swallowed, so unregistering a receiver that was never registered, or
			// was already removed, is tolerated.
			context.unregisterReceiver(parametersReceiver);
		} catch (Exception e) {
			
		}
	}
	
	public static void stopService(Context context, ParametersReceiver parametersReceiver) {
		try {
			context.unregisterReceiver(parametersReceiver);
		} catch (Exception e) {
			
		}
	}
}
