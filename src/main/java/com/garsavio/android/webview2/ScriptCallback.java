/*
 * Callback for sending a script, or for evaluating one with a variable name and getting a string
 * back.
 */
package com.garsavio.android.webview2;

public interface ScriptCallback
{
    public void send(String script);
    public String evaluate(String script, String varname);
}
