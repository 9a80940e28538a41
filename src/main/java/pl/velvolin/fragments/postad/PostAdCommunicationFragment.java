/*
 * Runs the network side of posting, editing and previewing an advert in a retained fragment with
 * no view of its own. Each post or preview call starts an AsyncTask. The task first sends pending
 * photo rotations and the photo order, then submits the form fields, and reports back on the main
 * thread. Photos are copied into the task when it is built, and rotations cleared during upload
 * are handed back to the owner. Results reach the target fragment only if it implements
 * PostAdCommunicationInterface; with no such target every callback is skipped.
 */
package pl.velvolin.fragments.postad;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import pl.velvolin.R;
import pl.velvolin.config.Config;
import pl.velvolin.data.Ad;
import pl.velvolin.data.NewAdvertPhoto;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.fields.ParameterFieldKeys;
import pl.velvolin.data.net.responses.AddAdResponse;
import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.data.net.responses.PreviewAdResponse;
import pl.velvolin.helpers.BitmapUtils;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.helpers.tasks.TasksUtils;
import pl.velvolin.interfaces.PostAdCommunicationInterface;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.post.PromotionController;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.tracker.Trackers;
import pl.velvolin.tracker.trackers.events.SubmitFormEvent;

import retrofit.RetrofitError;

public class PostAdCommunicationFragment extends Fragment {


    public static final String TAG = PostAdCommunicationFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and the tasks it started, alive when the activity is recreated.
        setRetainInstance(true);
    }

    /**
     * Posts a new ad: the task's url stays empty, so doInBackground posts without an edit URL, and
     * onPreExecute tracks a form submit event.
     */
    public void postAd(PostAdPhotoFragment photos, LinkedHashMap<String, ParameterField> postAdData, PromotionController promotionController) {
        PostAdTask task = new PostAdTask(photos, postAdData, promotionController);
        TasksUtils.executeOnExecutorIfNewerAndroid(task);
    }

    /**
     * Edits an existing ad through editUrl and tracks no submit event. A null or empty editUrl
     * still takes the new-ad request path in doInBackground.
     */
    public void postAd(PostAdPhotoFragment photos, LinkedHashMap<String, ParameterField> postAdData, PromotionController promotionController, String editUrl) {
        PostAdTask task = new PostAdTask(photos, postAdData, promotionController, editUrl);
        TasksUtils.executeOnExecutorIfNewerAndroid(task);
    }

    /**
     * Only a RetrofitError whose cause is UnknownHostException (the host name could not be
     * resolved) gets the no-internet message. Any other exception shows the default error.
     */
    private void handleErrorAndShowToast(Exception exception) {
        String error = getString(R.string.error_default);
        if (exception instanceof RetrofitError
                && exception.getCause() instanceof UnknownHostException) {
            error = getString(R.string.error_no_internet);
        }
        ToastUtil.show(this, error);
    }

    /**
     * Submits the ad in the background. Photos are copied in the constructor on the calling
     * thread, while adId is read in onPreExecute, so postAdPhotoFragment must not be null by then.
     */
    protected class PostAdTask extends AsyncTask<Object, Void, TaskResponse<AddAdResponse>> {
        protected Boolean isLogged = Config.isLogged;

        String error;
        protected String url = "";
        private LinkedHashMap<String, ParameterField> postedFields;
        private PostAdPhotoFragment postAdPhotoFragment;
        private PromotionController promotionController;
        protected Boolean isEditing = false;

        private ArrayList<NewAdvertPhoto> photos;
        private int photoCount;

        private String adId;

        /**
         * Builds a new NewAdvertPhoto from each photo in the fragment's list. A null fragment
         * gives an empty list, so photoCount is 0 and all photo requests are skipped.
         */
        private ArrayList<NewAdvertPhoto> getPhotosFromPhotoFragment(PostAdPhotoFragment photoFragment) {
            ArrayList<NewAdvertPhoto> photos = new ArrayList<NewAdvertPhoto>();
            if (photoFragment != null) {
                for (NewAdvertPhoto photo : photoFragment.getPhotosList()) {
                    photos.add(new NewAdvertPhoto(photo));
                }
            }
            return photos;
        }

        public PostAdTask(PostAdPhotoFragment photos, LinkedHashMap<String, ParameterField> postedFields,
                          PromotionController promotionController) {
            isEditing = false;
            this.postedFields = postedFields;
            this.postAdPhotoFragment = photos;
            this.promotionController = promotionController;

            this.photos = getPhotosFromPhotoFragment(postAdPhotoFragment);

            photoCount = this.photos.size();

        }

        public PostAdTask(PostAdPhotoFragment photos, LinkedHashMap<String, ParameterField> postedFields,
                          PromotionController promotionController, String editUrl) {
            this.postedFields = postedFields;
            this.url = editUrl;
            isEditing = true;
            this.postAdPhotoFragment = photos;
            this.promotionController = promotionController;

            this.photos = getPhotosFromPhotoFragment(postAdPhotoFragment);
            photoCount = this.photos.size();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showAdPostProgress();
            if (!isEditing) {
                Trackers.track(SubmitFormEvent.class, getActivity());
            }
            adId = postAdPhotoFragment.getAdId();
        }

        @Override
        protected TaskResponse<AddAdResponse> doInBackground(Object... arg0) {
            TaskResponse<AddAdResponse> response = new TaskResponse<AddAdResponse>();
            // With no photos, neither rotations nor the photo order are sent.
            if (photoCount > 0) {

                try {
                    // Any failure here stops the task before the ad is posted, and onPostExecute
                    // shows the error.
                    proceedPhotos(photos, adId);
                } catch (Exception e) {
                    response.error = e;
                    return response;
                }

                try {
                    // A failure to send the photo order is ignored and the ad is still posted;
                    // PreviewAdTask stops on the same failure instead.
                    CommunicationV2.sendUploadedPhotoOrder(postAdPhotoFragment.getRiakKey(), postAdPhotoFragment.getOrderedSlots(), adId);
                } catch (Exception e) {
                }
            }

            try {
                // An empty url, as set by the new-ad constructor, posts a new ad; otherwise the
                // fields go to the edit URL.
                if (TextUtils.isEmpty(url)) {

                    //投稿する。
                    response.data = CommunicationV2.postAd(postedFields);

                } else {
                    response.data = CommunicationV2.postAd(url, postedFields);
                }
            } catch (Exception e) {
                response.error = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(TaskResponse<AddAdResponse> taskResponse) {

            // Does nothing if this fragment is no longer attached: progress is not hidden and no
            // callback runs.
            if (isAdded()) {
                hideAdPostProgress();
                // Hands the photo copies back to the target, including rotations that
                // proceedPhotos reset to 0 after the server accepted them.
                synchronizePhotoRotation(photos);

                if (taskResponse.error != null) {
                    handleErrorAndShowToast(taskResponse.error);
                } else {
                    AddAdResponse postResponse = taskResponse.data;
                    // A null response, a null status or any status other than "ok" counts as
                    // failure. "limited" and an errors map are checked separately, so both
                    // callbacks can fire; a null response fires neither.
                    if (postResponse == null || postResponse.status == null || !postResponse.status.equals("ok")) {

                        if (postResponse != null && postResponse.status != null && postResponse.status.equals("limited")) {
                            onPostAdLimit(postResponse.dataUrl, postResponse.statusDetails);
                        }
                        if (postResponse != null && postResponse.errors != null) {
                            onPostAdError(postResponse.errors);
                        }
                    } else {

                        // The server's login flag replaces the global one before it is passed to
                        // the success callbacks.
                        Config.isLogged = postResponse.isLogged;
                        // A "payment" link picks the success callback that carries the payment
                        // URL. Both branches need a CATEGORY entry in postedFields.
                        if (postResponse.links != null && postResponse.links.containsKey("payment")) {
                            onPostAdSuccessWithPayment(postedFields.get(ParameterFieldKeys.CATEGORY).value, isEditing, Config.isLogged, postResponse.links.get("payment"));
                        } else {
                            onPostAdSuccess(postedFields.get(ParameterFieldKeys.CATEGORY).value, isEditing, Config.isLogged);
                        }

                        // Post-type events are tracked only for new ads, and paid takes priority
                        // over promoted.
                        if (!isEditing) {
                            if (promotionController.isPayedAdSelected()) {
                                Trackers.trackEvent(getActivity(), "Successful_Post_Paid");
                            } else if (promotionController.isPromotedAdSelected()) {
                                Trackers.trackEvent(getActivity(), "Successful_Post_Promoted");
                            } else {
                                Trackers.trackEvent(getActivity(), "Successful_Post");
                            }
                        }
                        // Reads the fragment's current photo list, not the copy, and is tracked
                        // for edits too.
                        if (postAdPhotoFragment.getPhotosList().size() > 0) {
                            Trackers.trackEvent(getActivity(), "Successful_Post_With_Photos", postResponse.adId);
                        } else {
                            Trackers.trackEvent(getActivity(), "Successful_Post_Without_Photos", postResponse.adId);
                        }
                    }
                }

            }
        }
    }

    public void postPreview(PostAdPhotoFragment photos, LinkedHashMap<String, ParameterField> postedFields) {
        PreviewAdTask task = new PreviewAdTask(photos, postedFields);
        TasksUtils.executeOnExecutorIfNewerAndroid(task);
    }

    public void postPreview(PostAdPhotoFragment photos, LinkedHashMap<String, ParameterField> postedFields, String editUrl) {
        PreviewAdTask task = new PreviewAdTask(photos, postedFields, editUrl);
        TasksUtils.executeOnExecutorIfNewerAndroid(task);
    }

    /**
     * Works like PostAdTask but requests a preview. A failure to send the photo order ends the
     * task with an error, and no events are tracked.
     */
    protected class PreviewAdTask extends AsyncTask<Object, Void, TaskResponse<PreviewAdResponse>> {
        protected Boolean isLogged = Config.isLogged;

        protected String url = "";
        private LinkedHashMap<String, ParameterField> postedFields;
        private PostAdPhotoFragment postAdPhotoFragment;

        protected Boolean isEditing = false;

        private ArrayList<NewAdvertPhoto> photos;
        private int photoCount;

        private String adId;

        public PreviewAdTask(PostAdPhotoFragment photos, LinkedHashMap<String, ParameterField> postedFields) {
            isEditing = false;
            this.postedFields = postedFields;
            this.postAdPhotoFragment = photos;
            preparePhotoCount();
        }

        public PreviewAdTask(PostAdPhotoFragment photos, LinkedHashMap<String, ParameterField> postedFields, String editUrl) {
            this.postedFields = postedFields;
            this.url = editUrl;
            isEditing = true;
            this.postAdPhotoFragment = photos;
            preparePhotoCount();
        }

        /**
         * Copies the fragment's photos on the calling thread; a null fragment leaves photoCount at
         * 0.
         */
        protected void preparePhotoCount() {
            photos = new ArrayList<NewAdvertPhoto>();
            if (postAdPhotoFragment != null) {
                for (NewAdvertPhoto photo : postAdPhotoFragment.getPhotosList()) {
                    photos.add(new NewAdvertPhoto(photo));
                }
            }
            photoCount = photos.size();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showAdPostProgress();
            adId = postAdPhotoFragment.getAdId();
        }

        @Override
        protected TaskResponse<PreviewAdResponse> doInBackground(Object... arg0) {
            TaskResponse<PreviewAdResponse> response = new TaskResponse<PreviewAdResponse>();
            if (photoCount > 0) {
                try {
                    proceedPhotos(photos, adId);
                } catch (Exception e) {
                    response.error = e;
                    return response;
                }

                try {
                    CommunicationV2.sendUploadedPhotoOrder(postAdPhotoFragment.getRiakKey(), postAdPhotoFragment.getOrderedSlots(), adId);
                } catch (Exception e) {
                    response.error = e;
                    return response;
                }
            }
            try {
                response.data = CommunicationV2.previewAd(postedFields);
            } catch (Exception e) {
                response.error = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(TaskResponse<PreviewAdResponse> taskResponse) {

            if (isAdded()) {
                synchronizePhotoRotation(photos);
                hideAdPostProgress();
                if (taskResponse.error != null) {
                    handleErrorAndShowToast(taskResponse.error);
                } else {
                    PreviewAdResponse postResponse = taskResponse.data;
                    // A null response or status counts as success. The preview is delivered only
                    // when the response carries an ad.
                    if (postResponse == null || postResponse.status == null || postResponse.status.equals("ok")) {
                        if (postResponse != null && postResponse.ad != null) {
                            onPostPreviewSuccess(postResponse.ad);
                        }
                    } else {
                        // A status other than "ok" reports only the errors map; "limited" gets no
                        // separate handling here.
                        if (postResponse.errors != null) {
                            onPostAdError(postResponse.errors);
                        }
                    }
                }

            }
        }
    }

    protected void onPostAdError(HashMap<String, String> errors) {
        PostAdCommunicationInterface postAdActivity = getTargetFragmentPostAd();
        if (postAdActivity != null) {
            postAdActivity.onPostAdError(errors);
        }
    }

    protected void onPostAdLimit(String newUrl, String statusDetails) {
        PostAdCommunicationInterface postAdActivity = getTargetFragmentPostAd();
        if (postAdActivity != null) {
            postAdActivity.onPostAdLimit(newUrl, statusDetails);
        }

    }

    protected void onPostPreviewSuccess(Ad previewAd) {
        PostAdCommunicationInterface postAdActivity = getTargetFragmentPostAd();
        if (postAdActivity != null) {
            postAdActivity.onPreviewAdSuccess(previewAd);
        }
    }

    protected void onPostAdSuccess(String categoryId, boolean isEdit, boolean isLogged) {
        PostAdCommunicationInterface postAdActivity = getTargetFragmentPostAd();
        if (postAdActivity != null) {
            postAdActivity.onPostAdSuccess(categoryId, isEdit, isLogged);
        }
    }

    protected void onPostAdSuccessWithPayment(String categoryId, boolean isEdit, boolean isLogged, String paymentUrl) {
        PostAdCommunicationInterface postAdActivity = getTargetFragmentPostAd();
        if (postAdActivity != null) {
            postAdActivity.onPostAdSuccessWithPayment(categoryId, isEdit, isLogged, paymentUrl);
        }
    }


    protected void showAdPostProgress() {
        PostAdCommunicationInterface postAdActivity = getTargetFragmentPostAd();
        if (postAdActivity != null) {
            postAdActivity.showAdPostProggress();
        }
    }

    protected void hideAdPostProgress() {
        PostAdCommunicationInterface postAdActivity = getTargetFragmentPostAd();
        if (postAdActivity != null) {
            postAdActivity.hideAdPostProgress();
        }
    }

    /**
     * Returns null when no target is set or the target does not implement the interface; each
     * callback helper above then does nothing.
     */
    public PostAdCommunicationInterface getTargetFragmentPostAd() {
        Fragment target = getTargetFragment();
        if (target != null && target instanceof PostAdCommunicationInterface)
            return (PostAdCommunicationInterface) target;
        return null;
    }

    protected void synchronizePhotoRotation(List<NewAdvertPhoto> newAdvertPhotos) {

        PostAdCommunicationInterface postAdFragment = getTargetFragmentPostAd();
        if (postAdFragment != null) {
            postAdFragment.onSyncPhotosRotation(newAdvertPhotos);
        }
    }

    // sends pending rotations of already uploaded photos to the server
    protected void proceedPhotos(ArrayList<NewAdvertPhoto> photos, String adId) throws Exception {
        // Photos are handled in list order. An exception from a rotation request ends the loop,
        // leaving later photos with their pending rotation, and passes the exception to the
        // calling task.
        for (NewAdvertPhoto currPhoto : photos) {

            // skip photos without a pending rotation
            if (currPhoto.getRotateToSent() != BitmapUtils.ImageRotate.Degrees_0) {

                Log.i(TAG, "photoRotation: " + currPhoto.getRotateToSent().getDegrees());
                Integer rotation = currPhoto.getRotateToSent().getDegrees();

                // If this request fails without throwing, the rotation stays pending and the next
                // post or preview sends it again.
                BaseResponse response = CommunicationV2.rotateUplodaedPhoto(currPhoto.getServerSlot(), currPhoto.getRiakId(), rotation, adId);

                // clear the pending rotation once the server accepted it
                if (response.isSucceeded()) {
                    currPhoto.setRotateToSent(BitmapUtils.ImageRotate.Degrees_0);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Clears the target once state is saved, so results of tasks still running are dropped
        // until the owner sets the target again.
        this.setTargetFragment(null, -1);
    }
}
