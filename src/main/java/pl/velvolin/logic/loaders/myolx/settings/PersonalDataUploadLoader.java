/*
 * Saves the user's personal profile. setData stores eight string values, and workInBackground
 * passes them in declaration order to CommunicationV2.savePersonalProfile.
 */
package pl.velvolin.logic.loaders.myolx.settings;

import android.content.Context;

import pl.velvolin.data.net.responses.settings.PersonalDataSaveResponse;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.loaders.BaseLoader;

/**
 * Loader to save personal data
 */
public class PersonalDataUploadLoader extends BaseLoader<PersonalDataSaveResponse> {
    protected String cityId;
    protected String districtId;
    protected String personName;
    protected String phone;
    protected String skype;
    protected String gg;
    /**
     * Like every other field here, this is held as a String rather than a boolean and is forwarded
     * unchanged.
     */
    protected String autoComlpeteDisabled;
    protected String hideUserAds;

    public PersonalDataUploadLoader(Context context) {
        super(context);
    }

    /**
     * Must run before the load starts, or every field is still null when sent. The argument order
     * must match savePersonalProfile's because all eight are Strings, so a swapped pair would
     * still compile.
     */
    public void setData(String cityId,
                        String districtId,
                        String personName,
                        String phone,
                        String skype,
                        String gg,
                        String autoComlpeteDisabled,
                        String hideUserAds) {
        this.cityId = cityId;
        this.districtId = districtId;
        this.personName = personName;
        this.phone = phone;
        this.skype = skype;
        this.gg = gg;
        this.autoComlpeteDisabled = autoComlpeteDisabled;
        this.hideUserAds = hideUserAds;
    }

    @Override
    public PersonalDataSaveResponse workInBackground() throws Exception {
        return CommunicationV2.savePersonalProfile(this.cityId,
                this.districtId,
                this.personName,
                this.phone,
                this.skype,
                this.gg,
                this.autoComlpeteDisabled,
                this.hideUserAds);
    }
}
