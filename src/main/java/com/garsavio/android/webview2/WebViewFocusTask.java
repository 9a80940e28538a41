/*
 * Requests focus on a WebView inside run and then signals done, so a caller waiting through
 * WaitableRunnable resumes only after the request.
 */
package com.garsavio.android.webview2;

import android.webkit.WebView;

import com.garsavio.util.WaitableRunnable;

class WebViewFocusTask extends WaitableRunnable implements Runnable 
{
    WebView webView;
    
    protected WebViewFocusTask(WebView view)
    {        
        this.webView = view;
    }

    @Override
    public void run()
    {
        webView.requestFocus();
        super.signalDone();
    }
}
