/*
 * Base for a retained dialog that cannot be cancelled and runs one operation. It shows a spinner
 * while the operation runs, and on failure it shows an error message with Cancel and Retry
 * buttons. Subclasses implement startTask and report through processingStarted and
 * processingEndWith. These set the isProcessing and isError flags, notify a listener and redraw
 * through setUiToCurrentState. Because the instance is retained, the flags survive activity
 * recreation, and onActivityCreated uses them to decide between starting the task and only
 * restoring the UI.
 */
package pl.velvolin.fragments.myaccount.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import pl.velvolin.R;

public abstract class ProgressAndRetryDialogFragment <T,E> extends SimpleDialogFragment {


    /**
     * Together with isError this encodes three states: running, failed, or neither.
     * processingStarted and processingEndWith never leave both flags true.
     */
    public boolean isProcessing = false;
    public boolean isError = false;
    protected ProgressBar progress;
    protected TextView message;
    protected View viewButtonPanel;
    protected Button negative;
    protected Button neutral;

    /**
     * Server-supplied text. When it is non-empty, it is shown instead of the errorMessageKey
     * resource.
     */
    protected String errorMessage;

    protected int progressMessageKey;
    protected int errorMessageKey;
    protected int title;

    private final static String MESSAGE_PROGRESS_KEY = "progressMessageRes";
    private final static String MESSAGE_ERROR_KEY = "progressErrorMessageRes";
    private final static String TITLE_KEY = "title";


    /**
     * Puts the title and both message resource ids into the arguments, and onCreate reads them
     * back under the same keys.
     */
    public static RemoveAdDialogFragment newInstance(int title, int progressMessageRes, int progressErrorMessageRes) {

        RemoveAdDialogFragment frag = new RemoveAdDialogFragment();
        Bundle args = new Bundle();

        args.putInt(MESSAGE_PROGRESS_KEY, progressMessageRes);
        args.putInt(MESSAGE_ERROR_KEY, progressErrorMessageRes);
        args.putInt(TITLE_KEY, title);

        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields across configuration changes, so the state flags are
        // not reset on rotation.
        setRetainInstance(true);
        progressMessageKey = getArguments().getInt(MESSAGE_PROGRESS_KEY);
        errorMessageKey = getArguments().getInt(MESSAGE_ERROR_KEY);
        title = getArguments().getInt(TITLE_KEY);
    }

    @Override public Builder build(Builder builder) {


        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_progress, null);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        message = (TextView) view.findViewById(R.id.message);
        builder.setTitle(title);
        builder.setView(view);

        builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });

        builder.setNeutralButton(R.string.retry, new View.OnClickListener() {
            @Override public void onClick(View v) {
                startTask();
            }
        });


        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(getString(R.string.photo_removing_photo));

        return builder;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fullView = super.onCreateView(inflater, container, savedInstanceState);
        // The button views belong to the dialog library's layout and exist only after
        // super.onCreateView, so they are looked up here rather than in build.
        viewButtonPanel = fullView.findViewById(R.id.sdl__button_panel);
        negative = (Button) fullView.findViewById(R.id.sdl__negative_button);
        neutral = (Button) fullView.findViewById(R.id.sdl__neutral_button);
        return fullView;
    }

    /**
     * block back button
     */
    DialogInterface.OnKeyListener backButtonBlockKeyListener = new DialogInterface.OnKeyListener() {
        @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes every back-key event, both down and up, so back never closes
            // the dialog; other keys pass through.
            return (keyCode == KeyEvent.KEYCODE_BACK);
        }
    };

    /**
     * Binds a {@link DialogInterface.OnKeyListener} to block the back button for the dialog
     */
    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(null);

        // With cancel and outside-touch disabled, the dialog closes only through the Cancel button
        // or when the code dismisses it.
        dialog.setCancelable(false);

        dialog.setCanceledOnTouchOutside(false);

        // Block back button
        dialog.setOnKeyListener(backButtonBlockKeyListener);
        return dialog;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Starts the task only in the idle state, that is, on first display. A retained instance
        // that is mid-run or has failed only has its UI restored.
        if (!isProcessing && !isError)
            startTask();
        setUiToCurrentState();

    }

    public void setUiToCurrentState() {

        // For example, isProcessing=false with isError=true shows the buttons, hides the spinner
        // and shows either errorMessage or the errorMessageKey text.
        if (isProcessing) {
            viewButtonPanel.setVisibility(View.GONE);
            message.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);
            message.setText(progressMessageKey);

        } else if (isError) {
            viewButtonPanel.setVisibility(View.VISIBLE);
            negative.setVisibility(View.VISIBLE);
            neutral.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);

            if (TextUtils.isEmpty(errorMessage))
                message.setText(errorMessageKey);
            else
                message.setText(errorMessage);
        }
        else {
            // Neither flag set means nothing is running and nothing failed, so the dialog closes.
            // dismissAllowingStateLoss is used because this can be reached from an asynchronous
            // callback after the activity's state is saved.
            dismissAllowingStateLoss();
        }
    }

    /**
     * Starts the operation; also called by the retry button
     */
    abstract protected void startTask();

    protected void processingStarted() {
        isProcessing = true;
        isError = false;
    }

    /**
     * Clears the running flag, sets isError from success, and notifies the listener with whichever
     * response applies. It then redraws, and on success the redraw dismisses the dialog.
     */
    protected void processingEndWith(boolean success, T succcesResponse, E errorResponse) {
        isProcessing = false;
        isError = !success;
        if (isError)
            passFailToActivity(errorResponse);
        else
            passSuccessToActivity(succcesResponse);
        setUiToCurrentState();
    }

    private void passFailToActivity(E response){
        ProgressRetryDialogListener listener = getMyDialogListener();
        if (listener != null)
            listener.onEndWithError(response);
    }

    private void passSuccessToActivity(T response){
        ProgressRetryDialogListener listener = getMyDialogListener();
        if (listener != null)
            listener.onEndSuccessfully(response);
    }


    /**
     * A target fragment takes precedence. If a target is set but does not implement the listener,
     * null is returned and the activity is not consulted.
     */
    private ProgressRetryDialogListener getMyDialogListener(){
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            if (targetFragment instanceof ProgressRetryDialogListener)
                return (ProgressRetryDialogListener) targetFragment;
        } else {
            if (getActivity() instanceof ProgressRetryDialogListener)
                return (ProgressRetryDialogListener) getActivity();
        }
        return null;
    }



}
