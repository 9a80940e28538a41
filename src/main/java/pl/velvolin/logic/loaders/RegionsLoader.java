/*
 * Fetches the region list on a background thread through CommunicationV2.listRegions and returns
 * it, or the failure, in a TaskResponse. A non-null list is also saved with FileCache under a
 * fixed key, but only when isAdding is false. Each start forces a fresh load.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import pl.velvolin.data.net.responses.RegionsResponse;
import pl.velvolin.helpers.FileCache;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.ErrorHelper;
import pl.velvolin.logic.tasks.TaskResponse;

import retrofit.RetrofitError;
import retrofit.converter.ConversionException;

public class RegionsLoader extends AsyncTaskLoader<TaskResponse<RegionsResponse>> {

    private static final String TAG = RegionsLoader.class.getSimpleName();
    /**
     * Passed straight to listRegions; when true, the result is not written to the file cache.
     */
    private Boolean isAdding;

    public RegionsLoader(Context context, Boolean isAdding) {
        super(context);
        this.isAdding = isAdding;
    }

    @Override
    public TaskResponse<RegionsResponse> loadInBackground() {
        TaskResponse<RegionsResponse> data = new TaskResponse<>();
        try {
            String responseDefinition = "regionCache";
            if (data.data == null) {
                data.data = CommunicationV2.listRegions(isAdding);
                if (!isAdding && data.data != null) {
                    FileCache.writeRegions(getContext(), responseDefinition,
                            data.data);
                }

            }
        } catch (RetrofitError e) {
            // Only RetrofitError and ConversionException are caught; any other exception escapes
            // loadInBackground.
            handleError(e, data);
        } catch (ConversionException e) {
            handleError(e, data);
        }
        return data;
    }

    /**
     * Stores the exception and maps its cause, not the exception itself, to a standard error code
     * through ErrorHelper.
     */
    private void handleError(Exception e, TaskResponse data) {
        e.printStackTrace();
        data.error = e;
        data.errorCode = ErrorHelper.getStandardErrorCode(e.getCause());
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
