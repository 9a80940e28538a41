// Stand-in for android-styled-dialogs' DatePickerDialogFragment (library served by no registry): the base of the
// app's date dialog, which puts its own DatePicker and buttons on the Builder.
package eu.inmite.android.lib.dialogs;

public abstract class DatePickerDialogFragment extends BaseDialogFragment {
}
