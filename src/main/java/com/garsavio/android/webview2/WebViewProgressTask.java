/*
 * Reads the WebView's load progress inside run and stores it before signalling done. getProgress
 * returns 0 until run has stored a value.
 */
package com.garsavio.android.webview2;

import android.webkit.WebView;

import com.garsavio.util.WaitableRunnable;

class WebViewProgressTask extends WaitableRunnable implements Runnable  
{
    WebView webView;
    int progress = 0;
    
    protected WebViewProgressTask(WebView view)
    {        
        this.webView = view;
    }
    
    public int getProgress()
    {
        return progress;
    }

    @Override
    public void run()
    {
        progress = webView.getProgress();
        super.signalDone();        
    }

}
