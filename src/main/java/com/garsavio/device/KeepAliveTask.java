/*
 * Sends an HTTP GET every five seconds on the thread that runs it, for as long as the running flag
 * stays true. It sleeps before each request, so the first ping goes out five seconds after start.
 * The target URL is read from the garsavio.keepalive.url system property on every pass and falls
 * back to a built-in default. Stop only clears the flag, so the loop ends after the current sleep
 * and request finish.
 */
package com.garsavio.device;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class KeepAliveTask implements Runnable {

    protected KeepAliveTask(KeepAliveController keepAliveController) {
        this.owner = keepAliveController;
        this.intervalMillis = 5 * 1000;
        this.running = true;
    }

    public void Stop() {
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(intervalMillis);
                // A fresh client is made on each pass and shut down in the finally block, so no
                // connection carries over from one ping to the next.
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    HttpGet httpget = new HttpGet();
                    URI uri = new URI(System.getProperty("garsavio.keepalive.url", "http://12345678910"));
                    httpget.setURI(uri);
                    httpclient.execute(httpget);
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
            } catch (URISyntaxException ex) {
                // A malformed URL is logged and retried on the next pass; an IOException from the
                // request is ignored and the loop goes on.
                Logger.getLogger(KeepAliveController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
            } catch (InterruptedException ex) {
                Logger.getLogger(KeepAliveController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    final KeepAliveController owner;
    final int intervalMillis;
    
    /**
     * Volatile so the worker thread sees a Stop call made from another thread.
     */
    volatile boolean running;
    
}
