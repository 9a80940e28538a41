/*
 * Turns a ContactForm into bracketed form fields and sends them for one ad in the background,
 * returning the server's reply or the captured exception. Every exception is caught. A
 * RetrofitError is also flagged with ERROR_CONNECTION so receivers can tell network failures
 * apart.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.HashMap;

import pl.velvolin.config.Config;
import pl.velvolin.config.LanguageVersionType;
import pl.velvolin.data.net.responses.ContactResponse;
import pl.velvolin.data.parameters.ContactForm;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

import retrofit.RetrofitError;

public class ContactLoader extends AsyncTaskLoader<TaskResponse<ContactResponse>> {

    /**
     * Set only for RetrofitError. Any other exception leaves errorCode at its default.
     */
    public static final int ERROR_CONNECTION = 1;

    private ContactForm contact;

    public ContactLoader(Context context, ContactForm contact) {
        super(context);
        this.contact = contact;
    }

    @Override
    public TaskResponse<ContactResponse> loadInBackground() {
        TaskResponse<ContactResponse> taskResponse = new TaskResponse<>();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("contact[txt]", contact.getText());
        map.put("contact[email]", contact.getSenderEmail());
        map.put("contact[captcha]", contact.getCaptcha());
        // The password field is added only in the BG language build.
        if (Config.LANGUAGE_VERSION == LanguageVersionType.BG)
            map.put("contact[password]", contact.getPassword());
        if(contact.getToken() != null)
        map.put("contact[token]", contact.getToken());
        // A null key is sent as an empty string so riak_key is always present, while a null token
        // is simply omitted.
        if (contact.getRiakKey() == null) {
            map.put("riak_key", "");
        } else {
            map.put("riak_key", contact.getRiakKey());
        }
        try {
            taskResponse.data = CommunicationV2.sendContact(contact.getAdId(), map);
        } catch (Exception e) {
            taskResponse.error = e;
            if (e instanceof RetrofitError) {
                taskResponse.errorCode = ERROR_CONNECTION;
            }
        }
        return taskResponse;
    }


    @Override
    protected void onStartLoading() {
        forceLoad();
    }


}
