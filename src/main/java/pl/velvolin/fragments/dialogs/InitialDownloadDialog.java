/*
 * Shows a dialog for the first data fetch, with a progress bar, a message view and one negative
 * button. build adds the button with the cancel label, and onResume renames it to Retry once the
 * dialog view exists.
 */
package pl.velvolin.fragments.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import pl.velvolin.R;

public class InitialDownloadDialog extends SimpleDialogFragment {

    /**
     * progress and message are set when getFormView inflates the layout, so they are null until
     * build has run.
     */
    protected ProgressBar progress;
    protected TextView message;
    protected Button button;

    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };



    @Override
    protected BaseDialogFragment.Builder build(Builder builder) {
        builder.setTitle("Initial data");
        builder.setNegativeButton(R.string.cancel, buttonListener);

        builder.setView(getFormView());
        return builder;
    }

    protected View getFormView() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_initial_fetch, null);
        progress = (ProgressBar) v.findViewById(R.id.progressBar);
        message = (TextView) v.findViewById(R.id.message);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The button id belongs to the dialog library's layout, which exists only once the view is
        // created. The label is therefore set here, and again on every resume.
        button = (Button) getView().findViewById(R.id.sdl__negative_button);
        button.setText("Retry");
    }

}
