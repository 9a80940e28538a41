/*
 * Shows why an ad was moderated and makes links in the text clickable, opening them in
 * WebViewActivity. The message and a repairable flag arrive through the arguments. The flag
 * decides whether the dialog offers an edit button next to close, or close alone. Pressing edit
 * asks a host listener to start editing and leaves the dialog open.
 */
package pl.velvolin.fragments.dialogs;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import pl.velvolin.R;
import pl.velvolin.activities.WebViewActivity;
import pl.velvolin.fragments.utils.FragmentListenerHelper;
import pl.velvolin.helpers.CustomLinkify;

public class ModerationReasonDialogFragment extends SimpleDialogFragment {
    private static final String ARGS_KEY_MESSAGE = "messageText";
    private static final String ARGS_KEY_IS_REPAIRABLE = "isRepairable";

    protected String message;
    protected boolean isRepairable;

    public static ModerationReasonDialogFragment newInstance(String messageText, boolean isFixPossible) {
        ModerationReasonDialogFragment fragment = new ModerationReasonDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARGS_KEY_MESSAGE, messageText);
        args.putBoolean(ARGS_KEY_IS_REPAIRABLE, isFixPossible);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // build reads message and isRepairable, so they are copied from the arguments here.
        // Without arguments they stay null and false, which gives a close-only dialog.
        Bundle args =  getArguments();
        if (args != null) {
            message =  args.getString(ARGS_KEY_MESSAGE);
            isRepairable = args.getBoolean(ARGS_KEY_IS_REPAIRABLE);
        }
    }

    @Override
    protected BaseDialogFragment.Builder build(Builder builder) {
        builder.setTitle(R.string.ad_details_moderation_reason);
        builder.setView(getFormView(message));

        // When the ad is repairable, close moves to the neutral slot so edit can take the positive
        // one.
        if (isRepairable) {
            builder.setPositiveButton(R.string.ad_details_edit_ad, editListener);
            builder.setNeutralButton(R.string.close, closeListener);
        } else {
            builder.setPositiveButton(R.string.close, closeListener);
        }

        return builder;
    }

    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    View.OnClickListener editListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The listener is looked up through FragmentListenerHelper at click time. If none is
            // found, the click does nothing.
            OnModerationEditListener listener = FragmentListenerHelper.getListener(ModerationReasonDialogFragment.this, OnModerationEditListener.class);
            if (listener != null) {
                listener.onModerationEditStarted();
            }
        }
    };

    protected View getFormView(String reasonText) {

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_moderation_reason, null);
        TextView moderationReason = (TextView)v.findViewById(R.id.reason);
        moderationReason.setText(reasonText);
        CustomLinkify.OnLinkClickedListener listener = new CustomLinkify.OnLinkClickedListener() {
            @Override
            public void onLinkClicked(String url) {
            WebViewActivity.startWebViewActivity(getActivity(), url, "");
            }
        };

        // Text matched by any Linkify.ALL pattern is routed to the listener above. That listener
        // opens the URL in WebViewActivity with an empty third argument.
        CustomLinkify.addLinks(moderationReason, Linkify.ALL, listener);
        return v;
    }

    /**
     * Implemented by a host to react when the user chooses to edit a repairable ad.
     */
    public interface OnModerationEditListener {
        void onModerationEditStarted();
    }
}
