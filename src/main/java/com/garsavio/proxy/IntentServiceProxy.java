/*
 * Asks a service through Android intents instead of sockets. Call resolves the request to one
 * concrete service and starts it. ReportStatus fires and forgets. RequestPort registers a
 * broadcast receiver for the reply, sends the request, then polls the receiver's port field every
 * 25 ms for up to 10 seconds. It always unregisters the receiver before it returns.
 */
package com.garsavio.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class IntentServiceProxy 
{	
	public static final int NO_PORT = -1;
	public static String ACTION_EXTRA = "action";
	public static String PARAM0_EXTRA = "param0";
	public static String PARAM1_EXTRA = "param1";
	public static String RESPONSE_EXTRA = "response";
	public static String RESPONSE_ACTION = "GarsavioServiceResponce";
	public static String GET_PORT_ACTION = "GetAssignedPort";
	public static String REPORT_STATUS_ACTION = "ReportStatus";
	private static String SERVICE_CLASS_NAME = "com.garsavio.services.deviceservice.GarsavioIntentService";
	Context context;
	private static int responseTimeoutMillis = 10 * 1000; //10sec
	
	public IntentServiceProxy(Context context)
	{
		this.context = context;
	}
	
	private boolean Call(Context context, String action, String param0, String param1)
	{
		// The constant service class name is used as the intent action that the package manager
		// matches against.
		Intent request = new Intent(SERVICE_CLASS_NAME);
		request.putExtra(ACTION_EXTRA, action);
		request.putExtra(PARAM0_EXTRA, param0);
		request.putExtra(PARAM1_EXTRA, param1);
		// Service intents must be explicit from API 21: address the service that handles the action.
		java.util.List<android.content.pm.ResolveInfo> matches = context.getPackageManager().queryIntentServices(request, 0);
		if (matches == null || matches.isEmpty())
			return false;
		// When several services match, only the first one returned receives the request.
		android.content.pm.ServiceInfo service = matches.get(0).serviceInfo;
		request.setClassName(service.packageName, service.name);
		
		context.startService(request);
		return true;
	}
	
	private void TryWait(int millis)
	{
		try {
			// An interrupt is swallowed and clears the thread's interrupt flag, so an interrupted
			// caller keeps polling until a reply arrives or the timeout passes.
			Thread.sleep(millis);
		} catch (InterruptedException e) { }
	}
	
    public void ReportStatus(String lang, String status)
    {
		Call(context, REPORT_STATUS_ACTION,lang,status);
	}
	
	/**
	 * Replaced on each RequestPort call; the polling loop reads the receiver through this field.
	 */
	PortRequestResponseReceiver receiver;
	
	public int RequestPort(String lang)
	{
		IntentFilter filter = new IntentFilter(RESPONSE_ACTION);
		// The filter requires the default category, so only reply broadcasts that carry it reach
		// the receiver.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new PortRequestResponseReceiver(this);
		context.registerReceiver(receiver, filter);
		
		long startTime = System.currentTimeMillis();
		int port;
		try {
			// Nothing was sent when no service handles the request: no reply can come.
			if (!Call(context, GET_PORT_ACTION, lang, null))
				return NO_PORT;
			
			long lastTime = startTime;
			// Exits on the first port other than NO_PORT. Example: a reply after 300 ms ends the
			// loop after about 12 waits; with no reply it runs for 10 seconds.
			while(receiver.port == NO_PORT && lastTime - startTime < responseTimeoutMillis)
			{
				TryWait(25);
				lastTime = System.currentTimeMillis();
			}
			port = receiver.port;
		} finally {
			// Unregistering happens on every path, including the early return when no service
			// matched.
			context.unregisterReceiver(receiver);
		}
		return port;
        
    }

	public static class PortRequestResponseReceiver extends BroadcastReceiver {

		final IntentServiceProxy proxy;
		/**
		 * Volatile because onReceive writes it on the receiving thread while RequestPort reads it
		 * in its loop.
		 */
		public volatile int port;

		public PortRequestResponseReceiver(
				IntentServiceProxy intentServiceProxy) {
			port = IntentServiceProxy.NO_PORT;
			proxy = intentServiceProxy;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra(IntentServiceProxy.RESPONSE_EXTRA);

			System.out.println("GarsavioService assigned: " + result);

			try {
				// A reply that is not a number leaves port at NO_PORT, so the caller keeps waiting
				// until its timeout.
				port = Integer.parseInt(result);
			} catch (NumberFormatException e) {
				System.out.println("GarsavioService response not a port: " + result);
			}
		}
	}
}
