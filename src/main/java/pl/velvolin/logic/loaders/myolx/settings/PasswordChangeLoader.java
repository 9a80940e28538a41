/*
 * Submits a password change in the background. The two password entries and the terms flag stored
 * by setData are passed to CommunicationV2.changePassword.
 */
package pl.velvolin.logic.loaders.myolx.settings;

import android.content.Context;

import pl.velvolin.data.net.responses.BaseResponseWithErrors;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.loaders.BaseLoader;

/**
 * Loader changing password
 */
public class PasswordChangeLoader extends BaseLoader<BaseResponseWithErrors> {
    private String password1;
    private String password2;
    /**
     * This is a boxed Boolean, so it stays null rather than false if setData is never called or is
     * given null.
     */
    private Boolean termsAccepted;

    public PasswordChangeLoader(Context context) {
        super(context);
    }

    public void setData(String password1, String password2, Boolean termsAccepted) {
        this.password1 = password1;
        this.password2 = password2;
        this.termsAccepted = termsAccepted;
    }

    @Override
    public BaseResponseWithErrors workInBackground() throws Exception {
        return CommunicationV2.changePassword(this.password1, this.password2, this.termsAccepted);
    }
}
