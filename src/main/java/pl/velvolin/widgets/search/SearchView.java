package pl.velvolin.widgets.search;

import android.content.Context;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.view.CollapsibleActionView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.velvolin.R;

/**
 * Search box for the action bar: a SearchAutoComplete field (id search_src_text) whose text
 * changes and submits (the keyboard's search or enter key) go to the OnQueryTextListener. An empty
 * query is submitted only after acceptEmptySubmit(true). As a collapsible action view it takes
 * focus and tells the search click listener when the menu item expands, and empties itself when it
 * collapses.
 */
public class SearchView extends LinearLayout implements CollapsibleActionView {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    /**
     * Field of the search box; unlike AutoCompleteTextView it can filter from an empty text
     * (threshold 0).
     */
    public static class SearchAutoComplete extends AutoCompleteTextView {
        private int threshold;

        public SearchAutoComplete(Context context) {
            super(context);
            threshold = getThreshold();
        }

        public SearchAutoComplete(Context context, AttributeSet attrs) {
            super(context, attrs);
            threshold = getThreshold();
        }

        @Override
        public void setThreshold(int threshold) {
            super.setThreshold(threshold);
            this.threshold = threshold;
        }

        @Override
        public boolean enoughToFilter() {
            return threshold <= 0 || super.enoughToFilter();
        }
    }

    private final SearchAutoComplete mQueryTextView;
    private OnQueryTextListener mOnQueryTextListener;
    private View.OnClickListener mOnSearchClickListener;
    private boolean mAcceptEmptySubmit = false;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mQueryTextView = new SearchAutoComplete(context);
        mQueryTextView.setId(R.id.search_src_text);
        mQueryTextView.setSingleLine(true);
        mQueryTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(mQueryTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mQueryTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mOnQueryTextListener != null) {
                    mOnQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mQueryTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An enter key comes down and up; only the down submits.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitQuery();
                }
                return true;
            }
        });
    }

    private void submitQuery() {
        String query = mQueryTextView.getText().toString();
        if ((query.trim().length() > 0 || mAcceptEmptySubmit) && mOnQueryTextListener != null) {
            if (mOnQueryTextListener.onQueryTextSubmit(query)) {
                hideKeyboard();
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void acceptEmptySubmit(boolean accept) {
        mAcceptEmptySubmit = accept;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mOnQueryTextListener = listener;
    }

    public void setOnSearchClickListener(View.OnClickListener listener) {
        mOnSearchClickListener = listener;
    }

    /**
     * Puts the query into the field (cursor at its end) and submits it when submit is true.
     */
    public void setQuery(CharSequence query, boolean submit) {
        mQueryTextView.setText(query);
        if (query != null) {
            mQueryTextView.setSelection(mQueryTextView.length());
        }
        if (submit) {
            submitQuery();
        }
    }

    public void setQueryHint(CharSequence hint) {
        mQueryTextView.setHint(hint);
    }

    /**
     * Cursor-based suggestions shown under the field.
     */
    public void setSuggestionsAdapter(CursorAdapter adapter) {
        mQueryTextView.setAdapter(adapter);
    }

    @Override
    public void onActionViewExpanded() {
        mQueryTextView.requestFocus();
        if (mOnSearchClickListener != null) {
            mOnSearchClickListener.onClick(this);
        }
    }

    @Override
    public void onActionViewCollapsed() {
        mQueryTextView.setText("");
        clearFocus();
        hideKeyboard();
    }
}
