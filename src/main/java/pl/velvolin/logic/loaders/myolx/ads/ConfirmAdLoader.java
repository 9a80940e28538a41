/*
 * Confirms the ad with the given id through BaseLoader. workInBackground returns the generic
 * BaseResponse and passes any exception up to the base class.
 */
package pl.velvolin.logic.loaders.myolx.ads;

import android.content.Context;

import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.loaders.BaseLoader;

public class ConfirmAdLoader extends BaseLoader<BaseResponse> {

    private static final String TAG = ConfirmAdLoader.class.getSimpleName();

    protected String id;

    public ConfirmAdLoader(Context context, String id) {
        super(context);
        this.id = id;
    }

    /**
     * The id is sent as stored; null is not checked here.
     */
    @Override
    public BaseResponse workInBackground() throws Exception {
        BaseResponse response = CommunicationV2.confirmMyAd(id);
        return response;
    }

}
