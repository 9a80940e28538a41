/*
 * Activates the ad with the given id on the background thread provided by BaseLoader.
 * workInBackground returns the server response and lets any exception propagate to BaseLoader.
 */
package pl.velvolin.logic.loaders.myolx.ads;

import android.content.Context;

import pl.velvolin.data.net.responses.AdActivateResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.loaders.BaseLoader;

public class ActivateAdLoader extends BaseLoader<AdActivateResponse> {

    private static final String TAG = ActivateAdLoader.class.getSimpleName();

    protected String id;

    public ActivateAdLoader(Context context, String id) {
        super(context);
        this.id = id;
    }

    /**
     * Nothing is caught here, so the exception reaches BaseLoader.
     */
    @Override
    public AdActivateResponse workInBackground() throws Exception {
        AdActivateResponse response = CommunicationV2.activateMyAd(id);
        return response;
    }

}
