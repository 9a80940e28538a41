/*
 * Clears every ad from the observed list through CommunicationV2 on a background thread and
 * delivers the call's Boolean result; no exception is caught here.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import pl.velvolin.logic.CommunicationV2;

public class RemoveAllObsAdsLoader extends AsyncTaskLoader<Boolean> {


    public RemoveAllObsAdsLoader(Context context) {
        super(context);
    }

    @Override
    public Boolean loadInBackground() {
        return CommunicationV2.removeAllAdsFromObserved();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
