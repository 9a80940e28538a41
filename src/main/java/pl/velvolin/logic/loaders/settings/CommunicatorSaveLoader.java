/*
 * Saves a new communicator number in the background. The number and its authorization value are
 * fixed at construction and passed in that order to CommunicationV2.saveCommunicationNumber.
 */
package pl.velvolin.logic.loaders.settings;

import android.content.Context;

import pl.velvolin.data.net.responses.BaseResponseWithErrors;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.loaders.BaseLoader;

/**
 * Loader to save new communicator number in settings
 */
public class CommunicatorSaveLoader extends BaseLoader<BaseResponseWithErrors> {
    private String communicatorNumber;
    private String authorizationNumber;

    /**
     * Both values are stored without checks, so null or empty strings reach the save call as they
     * are.
     */
    public CommunicatorSaveLoader(Context context, String communicatorNumber, String authorizationNumber) {
        super(context);
        this.communicatorNumber = communicatorNumber;
        this.authorizationNumber = authorizationNumber;
    }

    @Override
    public BaseResponseWithErrors workInBackground() throws Exception{
        return CommunicationV2.saveCommunicationNumber(communicatorNumber, authorizationNumber);
    }
}
