package pl.velvolin.fragments.myaccount.dialogs;

/**
 * This interface should be implemented by fragments or activities that use ProgressAndRetryDialogFragment
 */
public interface ProgressRetryDialogListener <T,E> {

    /**
     * Called by ProgressAndRetryDialogFragment when operation fail. Variable error could be BaseResponse
     * that contain some errors/warnings, or {@link Exception} if some java exception occurred or can be some other
     * type of object
     * @param error object describes an error at performing operation
     */
    void onEndWithError(E error);

    /**
     * Called by ProgressAndRetryDialogFragment when operations end successfully. Response object often
     * contains data returned after operation
     * @param response object that contains operation's data returned by server
     */
    void onEndSuccessfully(T response);
}
