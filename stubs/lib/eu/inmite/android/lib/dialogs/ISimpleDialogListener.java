// Stand-in for android-styled-dialogs' ISimpleDialogListener (library served by no registry): the target fragment
// or the activity implements it to hear which button of a SimpleDialogFragment was clicked, with the request code.
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogListener {

    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);

    void onNeutralButtonClicked(int requestCode);
}
