/*
 * Dialog that deletes one ad, identified by the adId argument, on a background AsyncTask.
 * onPreExecute marks processing as started, and doInBackground calls the removal and captures any
 * exception. onPostExecute sorts the outcome into success, server refusal or exception before
 * handing it to processingEndWith.
 */
package pl.velvolin.fragments.myaccount.dialogs;

import android.os.AsyncTask;
import android.os.Bundle;

import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.tracker.Trackers;
import pl.velvolin.tracker.trackers.pages.AdDeletingTrackPage;

public class RemoveAdDialogFragment extends ProgressAndRetryDialogFragment<BaseResponse,Exception> {

    private String adId;
    private RemoveAdAsyncTask task;

    private final static String AD_ID_KEY = "adId";
    private final static String MESSAGE_PROGRESS_KEY = "progressMessageRes";
    private final static String MESSAGE_ERROR_KEY = "progressErrorMessageRes";
    private final static String TITLE_KEY = "title";

    public static RemoveAdDialogFragment newInstance(int title, int progressMessageRes, int progressErrorMessageRes, String adId) {

        RemoveAdDialogFragment frag = new RemoveAdDialogFragment();
        Bundle args = new Bundle();

        args.putString(AD_ID_KEY, adId);
        args.putInt(MESSAGE_PROGRESS_KEY, progressMessageRes);
        args.putInt(MESSAGE_ERROR_KEY, progressErrorMessageRes);
        args.putInt(TITLE_KEY, title);

        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adId = getArguments().getString(AD_ID_KEY);
    }

    @Override
    protected void startTask() {
        // A call made while a task is running is ignored. On Retry, the old task, which is no
        // longer processing, is cancelled and replaced, because an AsyncTask can execute only
        // once.
        if (!isProcessing){
            if (task != null){
                task.cancel(true);
            }
            task = new RemoveAdAsyncTask(adId);
            task.execute();
        }
    }

    private class RemoveAdAsyncTask extends AsyncTask<Void, Void, TaskResponse<BaseResponse>> {
        private String adId;
        public RemoveAdAsyncTask (String adId){
           this.adId = adId;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so isProcessing is already true
            // when the UI is next refreshed.
            processingStarted();
        }

        @Override
        protected TaskResponse<BaseResponse> doInBackground(Void... params) {

            TaskResponse<BaseResponse> responseObj = new TaskResponse<BaseResponse>();
            try{
                responseObj.data = CommunicationV2.removeMyAd(adId);
            }
            catch (Exception e){
                e.printStackTrace();
                // An exception is stored in the error field and leaves data null, and
                // onPostExecute checks error first.
                responseObj.error = e;
            }
           return responseObj;
        }

        @Override
        protected void onPostExecute(TaskResponse<BaseResponse> taskResponse) {
            super.onPostExecute(taskResponse);
            boolean isError;
            BaseResponse succesResponse = null;
            Exception failResponse = null;

            // For example, a response whose isSucceeded is false stores its message in
            // errorMessage and reports an error with failResponse still null, so the listener
            // receives onEndWithError(null).
            if (taskResponse.error == null){
                if (taskResponse.data.isSucceeded()){
                    isError = false;
                    succesResponse = taskResponse.data;
                    // On success the deletion is tracked and the dialog dismissed before
                    // processingEndWith notifies the listener.
                    Trackers.track(AdDeletingTrackPage.class,getActivity());
                    dismissAllowingStateLoss();
                }
                else {
                    isError = true;
                    errorMessage = taskResponse.data.getMessage();
                }
            }
            else {
                isError = true;
                failResponse = taskResponse.error;
            }
            processingEndWith(!isError, succesResponse, failResponse);

        }
    }
}
