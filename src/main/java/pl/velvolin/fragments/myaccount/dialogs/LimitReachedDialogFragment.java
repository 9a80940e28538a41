/*
 * Shows a dialog saying a limit was reached. It has a close button and a button that opens a URL
 * in a browser. newInstance stores the URL in the fragment arguments, and onActivityCreated reads
 * it back before either button can be pressed.
 */
package pl.velvolin.fragments.myaccount.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import pl.velvolin.R;

public class LimitReachedDialogFragment extends SimpleDialogFragment {

    /**
     * This field is not saved in instance state. onActivityCreated fills it from the arguments, so
     * it is null until then.
     */
    String positiveUrl;

    public static LimitReachedDialogFragment newInstance(String positiveUrl) {

        LimitReachedDialogFragment frag = new LimitReachedDialogFragment();
        Bundle args = new Bundle();
        args.putString("positiveUrl", positiveUrl);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (positiveUrl == null) {
            // positiveUrl is read from the arguments whenever the instance does not hold it yet,
            // including when state is restored into a new instance.
            positiveUrl = getArguments().getString("positiveUrl");
        }
    }

    @Override protected Builder build(Builder builder) {

        builder.setTitle(R.string.postad_limit_title);
        builder.setMessage(R.string.postad_limit_body);

        builder.setNegativeButton(R.string.close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        builder.setPositiveButton(R.string.post_go_to_browser, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If parsing the URL or starting the activity throws, the exception is swallowed
                // and dismiss is skipped, so the dialog stays open.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(positiveUrl));
                    startActivity(browserIntent);
                    dismiss();
                } catch (Exception e) {

                }

            }
        });

        return builder;
    }

}
