/*
 * Turns an exception into a user-facing message and can show it as a toast.
 */
package pl.velvolin.helpers;

import android.content.Context;

import java.net.UnknownHostException;

import pl.velvolin.R;

import retrofit.RetrofitError;

public class ErrorHelper {

    public static void showToastWithCommonError(Context context, Exception error) {
        String errorMessage = getMessageForCommonError(context, error);

        ToastUtil.show(context, errorMessage);
    }

    public static String getMessageForCommonError(Context context, Exception error) {
        String errorMessage = context.getString(R.string.error_default);

        // Only a Retrofit error caused directly by UnknownHostException gets the no-internet text;
        // everything else, null included, gets the default message.
        if (error instanceof RetrofitError && error.getCause() instanceof UnknownHostException) {
            errorMessage = context.getString(R.string.error_no_internet);
        }

        return  errorMessage;
    }
}
