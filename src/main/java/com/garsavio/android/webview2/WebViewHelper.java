/*
 * Static entry points for WebView work. Each getter hands a one-shot task to
 * WaitableRunnable.postAndWait and then reads the value the task stored in run. startScriptThread
 * runs a ScriptTask on its own thread and returns without waiting.
 */
package com.garsavio.android.webview2;

import android.webkit.WebView;

import com.garsavio.util.WaitableRunnable;

public class WebViewHelper 
{
    public static void startScriptThread(ScriptCallback script, int elementDepth, int lingerTime)
    {
        // elementDepth becomes the task's element id, and lingerTime becomes its delay between
        // highlight and unhighlight.
        ScriptTask task = new ScriptTask(script, elementDepth, lingerTime);
        Thread thread = new Thread(task);
        // A daemon thread, so a pending highlight never keeps the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }
    
    public static int getWebViewProgress(WebView webView)
    {
        WebViewProgressTask task = new WebViewProgressTask(webView);
        WaitableRunnable.postAndWait(webView, task);
        return task.getProgress();
    }
    
    public static float getWebViewScale(WebView webView)
    {
        WebViewScaleTask task = new WebViewScaleTask(webView);
        WaitableRunnable.postAndWait(webView, task);
        return task.getScale();
    }
    
    public static String getWebViewUrl(WebView webView)
    {
        WebViewUrlTask task = new WebViewUrlTask(webView);
        WaitableRunnable.postAndWait(webView, task);
        return task.getUrl();
    }
    
    public static void focusWebView(WebView webView)
    {
        WebViewFocusTask task = new WebViewFocusTask(webView);
        WaitableRunnable.postAndWait(webView, task);
    }
}
