/*
 * Reads the WebView's horizontal and vertical scroll offsets into public fields inside run, then
 * signals done. Both fields stay 0 until run has executed.
 */
package com.garsavio.android.webview2;

import android.webkit.WebView;

import com.garsavio.util.WaitableRunnable;

public class WebViewScrollTask extends WaitableRunnable implements Runnable 
{
    WebView webView;
    
    public int scrollX;
    public int scrollY;

    public WebViewScrollTask(WebView webView)
    {
        this.webView = webView;
    }

    @Override
    public void run()
    {
        this.scrollX = webView.getScrollX();
        this.scrollY = webView.getScrollY();
        super.signalDone();
    }
}
