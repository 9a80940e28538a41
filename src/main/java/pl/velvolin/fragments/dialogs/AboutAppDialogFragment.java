/*
 * Shows an about dialog with a close button and a view that reports the app's version. It also
 * records one info-page tracking event when the dialog is first created. getFormView builds the
 * version line, and build hands that view to the library builder after setting the title and
 * button.
 */
package pl.velvolin.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import pl.velvolin.R;
import pl.velvolin.config.Config;
import pl.velvolin.tracker.Trackers;
import pl.velvolin.tracker.trackers.pages.InfoTrackPage;

public class AboutAppDialogFragment extends SimpleDialogFragment {

    public static AboutAppDialogFragment newInstance() {
        AboutAppDialogFragment fragment = new AboutAppDialogFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A non-null saved state means the fragment is being recreated, for example after
        // rotation. Tracking only when the state is null counts each opening once.
        if (savedInstanceState == null) {
            Trackers.track(InfoTrackPage.class, getActivity());
        }
    }

    @Override
    protected BaseDialogFragment.Builder build(Builder builder) {
        builder.setTitle(R.string.about_app);
        builder.setPositiveButton(R.string.close, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        builder.setView(getFormView());
        return builder;
    }

    protected View getFormView() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_about_app, null);
        TextView versionName = (TextView)v.findViewById(R.id.version_name);

        versionName.setText(getString(R.string.about_app_version) + " " +
                Config.getAppVersion(getActivity()));

        return v;
    }
}
