/*
 * Bridge object exposed to a web view's JavaScript. sendAPIRequest appends a query string to
 * Config.getBaseUrl() and, on the UI thread, reads its parameters to open native screens, launch a
 * URL, report back-button state, mark the user logged in, send tracking and close the activity.
 * The context is held weakly, so a request that arrives after the activity is gone does nothing.
 * closeWhenStartNativeView decides whether the activity finishes after a native screen starts.
 */
package pl.velvolin.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import pl.velvolin.R;
import pl.velvolin.activities.MainActivity;
import pl.velvolin.activities.PostAdActivity;
import pl.velvolin.activities.SingleAdActivity;
import pl.velvolin.activities.UserAdsActivity;
import pl.velvolin.config.Config;
import pl.velvolin.fragments.JSInterfaceWebFragment;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.helpers.Logger;
import pl.velvolin.tracker.Trackers;

public class WebViewJSInterface {
    WeakReference<JSInterfaceWebFragment> fragment;
    /**
     * Must be an Activity whenever sendAPIRequest runs, because it is cast to one; held weakly so
     * the bridge does not keep the activity alive.
     */
    WeakReference<Context> context;
    /**
     * When true, the activity finishes right after a native screen starts from the nativeView
     * parameter; the other parameters ignore it.
     */
    boolean closeWhenStartNativeView = false;

    public WebViewJSInterface(Context context, JSInterfaceWebFragment fragment, boolean closeWhenStartNativeView) {
        this.fragment = new WeakReference<JSInterfaceWebFragment>(fragment);
        this.context = new WeakReference<Context>(context);
        this.closeWhenStartNativeView = closeWhenStartNativeView;
    }

    @JavascriptInterface
    public boolean hideBack() {
        return true;
    }

    @JavascriptInterface
    public boolean sendAPIRequest(String params){
        // The params string becomes the query of the base URL, so for example
        // "nativeView=index&pv=home" gives a URI whose nativeView and pv values are read one by
        // one below.
        final Uri uri = Uri.parse(Config.getBaseUrl() + "?" + params);
        Logger.push("CONNECTION", uri.toString());

        // JavaScript bridge calls arrive off the UI thread, so every step that touches the
        // activity is posted with runOnUiThread.
        final Activity contextTmp = (Activity) context.get();

        if(contextTmp != null){
            contextTmp.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Read again inside the runnable because the activity may have been collected
                    // between posting and running.
                    Activity contextTmp = (Activity) context.get();
                    if(contextTmp != null){
                        // Each known nativeView value starts one screen and an unknown value
                        // starts none; the checks after this block run regardless, so one request
                        // can also open a URL, track and close.
                        if(!Helpers.getParameterValueFromUri(uri, "nativeView").equals("")){
                            String nativeView = Helpers.getParameterValueFromUri(uri, "nativeView");

                            if(nativeView.equals("index")){
                                // index clears back to the main activity and shows its home.
                                MainActivity.startActivityWithClearTopAndShowHome(contextTmp);
                                if(closeWhenStartNativeView) contextTmp.finish();
                            }else if(nativeView.equals("ads")){
                                try {
                                    // ads, adding and ad each pass the URL-decoded dataUrl to
                                    // their screen; if decoding throws, neither that screen nor
                                    // the finish happens.
                                    UserAdsActivity.startActivity(
                                            contextTmp,
                                            contextTmp.getString(R.string.menu_browse_ads),
                                            URLDecoder.decode(Helpers.getParameterValueFromUri(uri, "dataUrl"), "utf-8"),
                                            null);
                                    if(closeWhenStartNativeView) contextTmp.finish();
                                } catch (UnsupportedEncodingException e) {}
                            }else if(nativeView.equals("adding")){
                                try {
                                    PostAdActivity.startEditAdActivity(
                                            contextTmp,
                                            URLDecoder.decode(Helpers.getParameterValueFromUri(uri, "dataUrl"), "utf-8"));
                                    if(closeWhenStartNativeView) contextTmp.finish();
                                } catch (UnsupportedEncodingException e) {}
                            }else if(nativeView.equals("ad")){
                                try {
                                    SingleAdActivity.startActivity(
                                            contextTmp,
                                            URLDecoder.decode(Helpers.getParameterValueFromUri(uri, "dataUrl"), "utf-8"),
                                            false
                                            );
                                    if(closeWhenStartNativeView) contextTmp.finish();
                                } catch (UnsupportedEncodingException e) {}
                            }
                        }
                        // url is URL-decoded and opened with an ACTION_VIEW intent; any failure,
                        // such as no app able to handle it, is caught and ignored.
                        if(!Helpers.getParameterValueFromUri(uri, "url").equals("")){
                            try {
                                Intent browerIntent = new Intent(Intent.ACTION_VIEW);
                                browerIntent.setData(Uri.parse(URLDecoder.decode(Helpers.getParameterValueFromUri(uri, "url"), "utf-8")));

                                contextTmp.startActivity(browerIntent);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }catch (Exception e){

                            }
                        }
                        // goBack=1 calls onBack only when the activity implements
                        // WebJSCallbackInterface.
                        if(Helpers.getParameterValueFromUri(uri, "goBack").equals("1") && contextTmp instanceof WebJSCallbackInterface){
                            ((WebJSCallbackInterface)contextTmp).onBack();
                        }
                        // back=1 and back=0 report back availability as true or false; any other
                        // value leaves it unchanged.
                        if(Helpers.getParameterValueFromUri(uri, "back").equals("1")){
                            if(contextTmp instanceof WebJSCallbackInterface){
                                ((WebJSCallbackInterface)contextTmp).onSetWebViewBackAvailable(true);
                            }
                        }else if(Helpers.getParameterValueFromUri(uri, "back").equals("0") && contextTmp instanceof WebJSCallbackInterface){
                            ((WebJSCallbackInterface)contextTmp).onSetWebViewBackAvailable(false);
                        }
                        // Any non-empty user_id sets the global Config.isLogged, and nothing here
                        // sets it back to false.
                        if(!Helpers.getParameterValueFromUri(uri, "user_id").equals("")){
                            Config.isLogged = true;
                        }
                        // pv sends a page view and event sends an event, each URL-decoded before
                        // it reaches Trackers.
                        if(!Helpers.getParameterValueFromUri(uri, "pv").equals("")){
                            try {
                                Trackers.trackView(contextTmp, URLDecoder.decode(Helpers.getParameterValueFromUri(uri, "pv"), "utf-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        if(!Helpers.getParameterValueFromUri(uri, "event").equals("")){
                            try {
                                Trackers.trackEvent(contextTmp, URLDecoder.decode(Helpers.getParameterValueFromUri(uri, "event"), "utf-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        // Any non-empty closewebview finishes the activity; being last, it runs
                        // after the same request has opened screens or sent tracking.
                        if(!Helpers.getParameterValueFromUri(uri,"closewebview").equals("")){
                            contextTmp.finish();
                        }
                    }
                }
            });
        }



        // Returned before the posted work runs, and always false.
        return false;
    }
}
