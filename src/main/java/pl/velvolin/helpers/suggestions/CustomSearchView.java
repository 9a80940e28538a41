/*
 * Extends the project's SearchView so that its SearchAutoComplete text field shows a
 * SuggestionsAdapter instead of a CursorAdapter. Clicking a suggestion asks the
 * OnSearchSuggestionListener for the text to show. It places that text with the cursor at the end
 * and submits it through the stored query listener. getState and setState save and restore the
 * typed text and whether the drop-down was open.
 */
package pl.velvolin.helpers.suggestions;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import pl.velvolin.R;
import pl.velvolin.adapters.SuggestionsAdapter;
import pl.velvolin.interfaces.OnSearchSuggestionListener;
import pl.velvolin.widgets.search.SearchView;

public class CustomSearchView extends SearchView {

    private OnSearchSuggestionListener listener;
    private SearchAutoComplete mSearchAutoComplete;
    private SearchView.OnQueryTextListener onQueryChangeListener;

    public CustomSearchView(Context context) {
        super(context);
        initialize();
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public void initialize() {
        // Relies on the superclass layout containing a SearchAutoComplete with id search_src_text;
        // initialize runs from both constructors.
        this.mSearchAutoComplete = (SearchAutoComplete) this.findViewById(R.id.search_src_text);
        setAdapter(null, null);
        mSearchAutoComplete.setOnItemClickListener(suggestClickListener);
    }

    /**
     * Left empty so any cursor adapter passed here is ignored; suggestions come only through
     * setAdapter.
     */
    @Override
    public void setSuggestionsAdapter(CursorAdapter adapter) {
    }


    AdapterView.OnItemClickListener suggestClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
            SuggestionsAdapter suggestionsAdapter = (SuggestionsAdapter) mSearchAutoComplete.getAdapter();
            Object item = suggestionsAdapter.getItem(position);
            String text = null;
            if (listener != null) {
                text = listener.onSuggestItemClickListener(item);
            }
            mSearchAutoComplete.setText(text);

            mSearchAutoComplete.setSelection(mSearchAutoComplete.getText().length());

            if (onQueryChangeListener != null) {
                onQueryChangeListener.onQueryTextSubmit(text);
            }
        }
    };

    public void setOnQueryTextListener(SearchView.OnQueryTextListener listener) {
        super.setOnQueryTextListener(listener);
        // Kept here as well because the click listener needs it to submit the chosen suggestion's
        // text.
        onQueryChangeListener = listener;
    }

    /**
     * Stores the suggestion listener used by clicks; initialize calls this with nulls to start
     * with no adapter and no listener.
     */
    public void setAdapter(SuggestionsAdapter suggestionsAdapter, OnSearchSuggestionListener listener) {
        mSearchAutoComplete.setAdapter(suggestionsAdapter);
        mSearchAutoComplete.setThreshold(0);
        this.listener = listener;
    }

    private static final String AUTOCOMPLETE_TEXT_KEY = "autoCompleteText";
    private static final String AUTOCOMPLETE_VISIBILITY_KEY = "autoCompleteVisibility";

    /**
     * isPopupShowing reports whether the drop-down is open. setState uses that flag to decide whether to
     * reopen the drop-down.
     */
    public Bundle getState() {
        Bundle state = new Bundle();
        state.putString(AUTOCOMPLETE_TEXT_KEY, mSearchAutoComplete.getText().toString());
        state.putBoolean(AUTOCOMPLETE_VISIBILITY_KEY, mSearchAutoComplete.isPopupShowing());
        return state;
    }

    public void setState(Bundle state) {
        // A missing key gives null, which, like an empty string, leaves the field untouched and
        // the drop-down closed.
        String text = state.getString(AUTOCOMPLETE_TEXT_KEY);

        if (!TextUtils.isEmpty(text)) {
            mSearchAutoComplete.setText(text);
            mSearchAutoComplete.setSelection(text.length());
            // The drop-down is reopened only when the restored text is non-empty; a missing flag
            // defaults to false.
            boolean dropDownVisibility = state.getBoolean(AUTOCOMPLETE_VISIBILITY_KEY, false);
            if (dropDownVisibility) {
                mSearchAutoComplete.showDropDown();
            }
        }
    }
}
