/*
 * Reads the WebView's current URL inside run and stores it before signalling done. getUrl returns
 * null before that, and afterwards whatever WebView.getUrl returned.
 */
package com.garsavio.android.webview2;

import android.webkit.WebView;

import com.garsavio.util.WaitableRunnable;

class WebViewUrlTask extends WaitableRunnable implements Runnable 
{
    WebView webView;
    String url = null;
    
    public WebViewUrlTask(WebView webView)
    {
        this.webView = webView;
    }

    public String getUrl()
    {
        return url;
    }

    @Override
    public void run()
    {
        this.url = webView.getUrl();
        super.signalDone();
    }
}
