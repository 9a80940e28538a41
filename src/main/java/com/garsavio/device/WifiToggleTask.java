/*
 * Switches Wi-Fi to the requested state and, for a non-negative delay, switches it back after that
 * many seconds.
 */
package com.garsavio.device;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.garsavio.util.ThreadUtils;

public class WifiToggleTask implements Runnable{

    boolean enable;
    int delaySeconds;
    Context context;
    
    public WifiToggleTask(boolean enable, int delaySeconds, Context context){
    	this.enable = enable;
    	this.delaySeconds = delaySeconds;
    	this.context = context;
    }
	
	@Override
	public void run() {
		// A delay of exactly zero skips everything, so Wi-Fi is not touched at all.
		if(delaySeconds != 0){
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			wifiManager.setWifiEnabled(enable);
			// a negative delay leaves the new state in place
			if(delaySeconds >= 0){
				// Example: a delay of 5 sleeps 5000 ms. The long literal keeps large delays from
				// overflowing int.
				ThreadUtils.sleepQuietly(delaySeconds * 1000L);
				wifiManager.setWifiEnabled(!enable);
			}
		}
	}
}
