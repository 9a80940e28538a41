/*
 * Loads the city list for one region in the background and wraps either the list or the failure in
 * a TaskResponse. Only Retrofit and conversion errors are caught, and both go through handleError.
 * Any other runtime exception escapes loadInBackground. Every start forces a new network load, so
 * no earlier result is reused.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import pl.velvolin.data.net.responses.CitiesResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.ErrorHelper;
import pl.velvolin.logic.tasks.TaskResponse;

import retrofit.RetrofitError;
import retrofit.converter.ConversionException;

public class CitiesLoader extends AsyncTaskLoader<TaskResponse<CitiesResponse>> {

    private String regionId;
    private static final String TAG = CitiesLoader.class.getSimpleName();

    public CitiesLoader(Context context, String regionId) {
        super(context);
        this.regionId = regionId;
    }

    @Override
    public TaskResponse<CitiesResponse> loadInBackground() {
        TaskResponse<CitiesResponse> taskResponse = new TaskResponse<>();
        try {
            taskResponse.data = CommunicationV2.listCities(regionId);
        } catch (RetrofitError e) {
            handleError(e, taskResponse);
        } catch (ConversionException e) {
            handleError(e, taskResponse);
        }
        return taskResponse;
    }

    private void handleError(Exception e, TaskResponse<CitiesResponse> taskResponse) {
        e.printStackTrace();
        taskResponse.error = e;
        // The code comes from the exception's cause, not the exception itself, so the mapping
        // depends on what the error wraps.
        taskResponse.errorCode = ErrorHelper.getStandardErrorCode(e.getCause());
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }


}
