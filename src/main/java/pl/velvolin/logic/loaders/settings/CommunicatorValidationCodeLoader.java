/*
 * Requests a validation code for the communicator number given at construction, passing it to
 * CommunicationV2.sendVerificationCode in the background. The number is stored as given and is not
 * checked first.
 */
package pl.velvolin.logic.loaders.settings;

import android.content.Context;

import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.loaders.BaseLoader;

/**
 * Loader requesting for the validation code
 */
public class CommunicatorValidationCodeLoader extends BaseLoader<BaseResponse> {

    private String communicatorNumber;

    public CommunicatorValidationCodeLoader(Context context, String communicatorNumber) {
        super(context);
        this.communicatorNumber = communicatorNumber;
    }

    @Override
    public BaseResponse workInBackground() throws Exception {
        return CommunicationV2.sendVerificationCode(communicatorNumber);
    }
}
