/*
 * Reads the WebView's scale inside run and stores it before signalling done. getScale returns 1.0
 * if read before run.
 */
package com.garsavio.android.webview2;

import android.webkit.WebView;

import com.garsavio.util.WaitableRunnable;

class WebViewScaleTask extends WaitableRunnable implements Runnable 
{
    WebView webView;

    float scale = 1.0f;
    
    public WebViewScaleTask(WebView webView)
    {
        this.webView = webView;
    }

    public float getScale()
    {
        return scale;
    }
    

    @Override
    public void run()
    {
        this.scale = webView.getScale();
        super.signalDone();
    }
}
