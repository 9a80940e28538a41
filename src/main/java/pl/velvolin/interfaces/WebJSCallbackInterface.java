/*
 * WebViewJSInterface calls this on its activity to set back availability or go back.
 */
package pl.velvolin.interfaces;

public interface WebJSCallbackInterface {
    public void onSetWebViewBackAvailable(boolean isBackAvailable);
    public void onBack();
}
