/*
 * Deletes the user account in the background by passing the removal hash given at construction to
 * CommunicationV2.deleteUser.
 */
package pl.velvolin.logic.loaders.settings;

import android.content.Context;

import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.loaders.BaseLoader;

/**
 * Loader deleting the user account
 */

public class DeleteAccountLoader extends BaseLoader<BaseResponse> {
    private String removehash;

    public DeleteAccountLoader(Context context, String removehash) {
        super(context);
        this.removehash = removehash;
    }

    @Override
    public BaseResponse workInBackground() {
        return CommunicationV2.deleteUser(removehash);
    }
}
