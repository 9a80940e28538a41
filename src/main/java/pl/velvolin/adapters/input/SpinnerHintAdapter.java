package pl.velvolin.adapters.input;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Item adapter of the NoDefaultSpinner of InputSpinner; the spinner itself shows the hint while
 * nothing is selected.
 */
public class SpinnerHintAdapter extends ArrayAdapter<String> {

    public SpinnerHintAdapter(Context context, List<String> objects, int layoutResId) {
        super(context, layoutResId, objects);
    }
}
