// Stand-in for android-styled-dialogs' ListDialogFragment (library served by no registry): the base of the app's
// list dialogs, which put their items on the Builder with setItems; the list shows under the id sdl__listview.
package eu.inmite.android.lib.dialogs;

public abstract class ListDialogFragment extends BaseDialogFragment {
}
