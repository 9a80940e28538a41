/*
 * Clears all observed searches through CommunicationV2 in the background, returning its Boolean
 * result directly; unlike the TaskResponse loaders, nothing here catches exceptions.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import pl.velvolin.logic.CommunicationV2;

public class RemoveAllObsSearchesLoader extends AsyncTaskLoader<Boolean> {

    public RemoveAllObsSearchesLoader(Context context) {
        super(context);
    }

    @Override
    public Boolean loadInBackground() {
        return CommunicationV2.removeAllSearchesFromObserved();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
