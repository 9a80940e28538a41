/*
 * Base for list dialogs that replaces the list's press highlight with a solid colour from the app
 * resources. Subclasses keep the library dialog's list handling and only gain this view change.
 */
package pl.velvolin.fragments.dialogs;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import eu.inmite.android.lib.dialogs.ListDialogFragment;

import pl.velvolin.R;

public abstract class BaseListDialogFragment extends ListDialogFragment {

    private static final int[] pressedState = { android.R.attr.state_pressed };
    private static final int[] focusedState = { android.R.attr.state_focused };
    private static final int[] defaultState = { android.R.attr.state_enabled };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ListView selectList = (ListView) v.findViewById(R.id.sdl__listview);

        // The list is looked up by the library's view id. If the inflated layout has no such view,
        // the library's default selector is kept.
        if (selectList != null) {
            // A single pixel painted with the pressed colour becomes a drawable for the pressed
            // state only. No other state gets a drawable, so rows show no highlight unless they
            // are pressed.
            Bitmap myBitmap = Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888);
            myBitmap.setPixel(0,0,getResources().getColor(R.color.dialog_pressed));
            StateListDrawable background  = new StateListDrawable();
            background.addState(pressedState, new BitmapDrawable(getResources(), myBitmap));

            selectList.setSelector(background);
        }
        return v;
    }
}
