/*
 * Text input variant that fills the inherited input frame with an AutoCompleteTextView instead of
 * a plain editor, adding the standard left padding. It exposes that view through a narrowed
 * getView.
 */
package pl.velvolin.widgets.inputs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;

import pl.velvolin.R;

public class AutocompleteInputTextEdit extends InputTextEdit {
    public AutocompleteInputTextEdit(Context context) {
        super(context);
    }

    public AutocompleteInputTextEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutocompleteInputTextEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void inflateView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's layout_ attributes are not applied; setContents
        // then adds the view to the content slot.
        View viewToAdd = inflater.inflate(R.layout.widget_input_autocomplete_textedit, null);
        AutoCompleteTextView view = (AutoCompleteTextView) viewToAdd;

        int left = getContext().getResources().getDimensionPixelSize(R.dimen.input_left_padding);
        view.setPadding(left, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        mValue = view;
        setContents(view);
    }

    @Override
    public AutoCompleteTextView getView() {
        // The cast holds because inflateView stored an AutoCompleteTextView in mValue.
        return (AutoCompleteTextView) mValue;
    }
}
