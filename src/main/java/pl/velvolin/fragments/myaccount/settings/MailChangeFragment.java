/*
 * Collects a new e-mail address, checks it with the e-mail validator from PostadValidators and
 * sends it through EmailChangeLoader. A click on the done button validates the field, hides the
 * keyboard and starts the loader, which reads the field's current text when it is created. On
 * success a message goes to the handler, which then replaces the activity content with a
 * SuccessFragment. If the request is refused, the server's form errors are bound onto the field
 * through the controls map. The field value and error are saved and restored across recreation.
 */
package pl.velvolin.fragments.myaccount.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.HashMap;

import pl.velvolin.R;
import pl.velvolin.data.net.responses.BaseResponseWithErrors;
import pl.velvolin.fragments.SuccessFragment;
import pl.velvolin.helpers.ErrorHelper;
import pl.velvolin.helpers.ViewUtils;
import pl.velvolin.logic.loaders.BaseLoaderCallbacks;
import pl.velvolin.logic.loaders.myolx.settings.EmailChangeLoader;
import pl.velvolin.logic.post.PostadValidators;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.widgets.inputs.InputBase;
import pl.velvolin.widgets.inputs.InputTextEdit;

public class MailChangeFragment extends Fragment {

    private static final int LOADER_SEND_DATA = 2;
    protected InputTextEdit newMailField;

    public static final String KEY_NEW_MAIL_VALUE = "newMailfield";
    public static final String KEY_NEW_MAIL_ERROR = "newMailfieldError";

    protected Button doneButton;

    /**
     * Pairs form-field names with inputs so bindErrorsToControls can place errors from the
     * response; only "email" is registered.
     */
    protected HashMap<String, InputBase> controls;
    protected HashMap<String, Object> formErrors;

    public static MailChangeFragment newInstance() {
        MailChangeFragment fragment = new MailChangeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_change_mail, container, false);

        newMailField = (InputTextEdit) view.findViewById(R.id.newMail);

        doneButton = (Button) view.findViewById(R.id.doneButton);
        setClickListener(doneButton);


        return view;
    }

    private void setClickListener(View view) {
        view.setOnClickListener(clickListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        controls = new HashMap<>();
        controls.put("email", newMailField);

        formErrors = new HashMap<>();

        // The mark, validator and input type are set on every creation, before any restored value
        // or error is applied.
        newMailField.setMarkIcon(InputBase.MarkState.INVISIBLE);
        newMailField.setValidator(PostadValidators.getEmailValidator(getActivity()));
        newMailField.setInputType(InputTextEdit.InputMethod.EMAIL);

        if (savedInstanceState != null) {
            String value = savedInstanceState.getString(KEY_NEW_MAIL_VALUE);
            String error = savedInstanceState.getString(KEY_NEW_MAIL_ERROR);

            newMailField.setValue(value);
            newMailField.showError(error);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(KEY_NEW_MAIL_VALUE, newMailField.getValue());

        // The error is saved even when none is shown, so the restore path may receive and pass on
        // null.
        outState.putString(KEY_NEW_MAIL_ERROR, newMailField.getError());
    }

    /**
     * Defers the success screen to a later message on the handler's thread instead of running the
     * fragment transaction inside the loader callback.
     */
    private void queueShowSuccessFragment() {
        handler.sendEmptyMessage(0);
    }

    public void showSuccessFragment() {
        SuccessFragment sf = SuccessFragment.newInstance(
                getString(R.string.reset_mail_success_title),
                getString(R.string.reset_mail_success_body));


        // Replaces the whole activity content without adding a back-stack entry, so Back does not
        // return to the form.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, sf)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    private void changeMail() {
        // validate() applies the e-mail validator set in onActivityCreated; an invalid value stops
        // here and no request is made.
        boolean validMail = newMailField.validate();

        if(validMail)
            startChangePassLoader();
    }


    private void startChangePassLoader() {
        ViewUtils.hideKeyboard(getActivity());
        // The same id can be started on every valid click because loadFinished destroys the loader
        // after each result.
        getLoaderManager().initLoader(LOADER_SEND_DATA, null, sendDataToSave);
    }


    // LOADERS CALLBACKS
    BaseLoaderCallbacks<BaseResponseWithErrors> sendDataToSave = new BaseLoaderCallbacks<BaseResponseWithErrors>() {
        @Override
        public Loader<TaskResponse<BaseResponseWithErrors>> onCreateMyLoader(int id, Bundle args) {
            EmailChangeLoader emailChangeLoader = new EmailChangeLoader(getActivity());

            // The address is read when the loader is created, so it is the field's text at the
            // moment of the click.
            String mail = newMailField.getValue();
            emailChangeLoader.setData(mail);

            return emailChangeLoader;
        }

        @Override
        public void errorOccured(Exception e) {
            ErrorHelper.showToastWithCommonError(getActivity(), e);
        }

        @Override
        public void calledSuccessfully(BaseResponseWithErrors data) {

            if (data.isSucceeded()) {
                queueShowSuccessFragment();
            } else {
                // On refusal the returned form errors are kept, and each one is shown on the
                // control registered under the matching key.
                formErrors = data.getFormErrors();
                data.bindErrorsToControls(getActivity(), controls);
            }

        }

        @Override
        public void loadFinished(TaskResponse<BaseResponseWithErrors> data) {
            super.loadFinished(data);
            // Destroying the loader lets the next initLoader create a new request instead of
            // redelivering this result.
            getLoaderManager().destroyLoader(LOADER_SEND_DATA);
        }
    };

    // CLICKS

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.doneButton) {
                changeMail();
            }

        }
    };


    // HANDLERS

    Handler handler = new Handler() {
        // The message content is ignored; any message sent to this handler opens the success
        // screen.
        @Override
        public void handleMessage(Message msg) {

            showSuccessFragment();
        }
    };


}
