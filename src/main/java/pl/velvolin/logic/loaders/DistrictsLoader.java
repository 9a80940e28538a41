/*
 * Loads the district list for one city in the background and returns it in the same CitiesResponse
 * type used for cities. Retrofit and conversion errors are logged, stored, and given a standard
 * error code. Any other runtime exception is not caught here. Each start of the loader forces a
 * fresh request.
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

public class DistrictsLoader extends AsyncTaskLoader<TaskResponse<CitiesResponse>> {

    private String cityId;
    private static final String TAG = DistrictsLoader.class.getSimpleName();

    public DistrictsLoader(Context context, String cityId) {
        super(context);
        this.cityId = cityId;
    }

    @Override
    public TaskResponse<CitiesResponse> loadInBackground() {
        TaskResponse<CitiesResponse> taskResponse = new TaskResponse<>();
        try {
            taskResponse.data = CommunicationV2.listDistricts(cityId);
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
        // The error code is worked out from getCause(), so the same wrapped failure always maps to
        // the same code.
        taskResponse.errorCode = ErrorHelper.getStandardErrorCode(e.getCause());
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }


}
