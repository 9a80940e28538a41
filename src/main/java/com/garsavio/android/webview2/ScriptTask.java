/*
 * A Runnable that highlights an element by sending the highlight script for messageId, which holds
 * the element id. It waits the given delay through ThreadUtils.sleepQuietly, then sends a script
 * that removes all highlights.
 */
package com.garsavio.android.webview2;

import com.garsavio.android.webview.WebScripts;
import com.garsavio.util.ThreadUtils;

class ScriptTask implements Runnable
{
    ScriptCallback listener;
    int messageId = 0;
    int delay = 0;
    
    public ScriptTask(ScriptCallback listener, int elementId, int delay)
    {
        this.listener = listener;
        this.messageId = elementId;
        this.delay = delay;
    }
    
    @Override
    public void run()
    {
        listener.send(WebScripts.highlight(messageId));
        ThreadUtils.sleepQuietly(delay);
        listener.send(WebScripts.unHighlightAll());      
    }
}
