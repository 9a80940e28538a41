package com.garsavio.android;

import android.os.AsyncTask;

import com.garsavio.util.Log2;

import java.net.InetAddress;

public class GarsavioAndroidAutomation$AsyncDisplayInfoTask extends AsyncTask<Void, Void, GarsavioAndroidAutomation$IPResult> {
    /**
     * Returns null when no non-loopback address exists, because the resulting NullPointerException
     * is caught.
     */
    private GarsavioAndroidAutomation$IPResult computeInfo() {
        GarsavioAndroidAutomation$IPResult result;
        try {
            result = new GarsavioAndroidAutomation$IPResult();
            InetAddress addr = GarsavioAndroidAutomation.getLocalAddress();
            result.hostAddress = addr.getHostAddress();
            result.hostName = addr.getHostName();
        } catch (Exception e) {
            Log2.logException(e);
            result = null;
        }
        return result;
    }

    private void showResult(GarsavioAndroidAutomation$IPResult result) {
        // A null result or missing root node throws here and is only logged, so no toast appears.
        // The port shows 0 until the channel has started.
        try {
            String text = "GARSAVIO: \n "
            + "Instrumentation deamon is running.\n \n"
            + "WLAN - " + result.hostAddress + ":" + GarsavioAndroidAutomation.port + "\n"
            + "USB  - localhost:" + GarsavioAndroidAutomation.port+ "\n"
            + "HOSTNAME: " + result.hostName;
            GarsavioAndroidAutomation.getRootNode().showToast(text);
        } catch (Exception ex) {
            Log2.logException(ex);
        }
    }

    /**
     * Runs off the UI thread; onPostExecute then shows the toast on the UI thread.
     */
    protected GarsavioAndroidAutomation$IPResult doInBackground(Void... params) {
        return computeInfo();
    }

    protected void onPostExecute(GarsavioAndroidAutomation$IPResult result) {
        showResult(result);
        super.onPostExecute(result);
    }
} // end of //AsyncDisplayInfoTask//
