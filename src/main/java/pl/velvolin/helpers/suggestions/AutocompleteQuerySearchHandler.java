/*
 * Feeds an AutoCompleteTextView with suggestions: each text change cancels the previous
 * SuggestionsTask, builds a new one from the task factory and runs it with the current text.
 * Results come back through suggestionsListener, which creates the adapter from the adapter
 * factory on the first result and afterwards only replaces its data. Picking an item whose extra
 * params carry a non-empty category_id reports that id to the category listener.
 */
package pl.velvolin.helpers.suggestions;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;

import pl.velvolin.adapters.SuggestionsAdapter;
import pl.velvolin.adapters.factories.SuggestionsAdapterFactory;
import pl.velvolin.data.SearchParam;
import pl.velvolin.helpers.tasks.TasksUtils;
import pl.velvolin.logic.tasks.SuggestionsTask;

public class AutocompleteQuerySearchHandler<T> {

    private AutoCompleteTextView textView;
    private SuggestionsTaskFactory taskFactory;
    private SuggestionsAdapterFactory adapterFactory;
    private SuggestionsTask suggestionsTask;
    private SuggestionsAdapter adapter;
    private OnCategoryChange categoryChangeListener;

    public interface OnCategoryChange {
        public void onCategoryChanged(String category);
    }

    public AutocompleteQuerySearchHandler(AutoCompleteTextView textView, SuggestionsTaskFactory taskFactory, SuggestionsAdapterFactory adapterFactory) {
        this.textView = textView;
        this.taskFactory = taskFactory;
        this.adapterFactory = adapterFactory;
        // Field initializers run before the constructor body, so watcher is already set here.
        this.textView.addTextChangedListener(watcher);
        this.textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are cast to SearchParam, so the adapter must hold SearchParam objects
                // whatever T is.
                SearchParam selectedItem = (SearchParam) textView.getAdapter().getItem(position);
                if (selectedItem != null && selectedItem.extraParams.containsKey("category_id") && !TextUtils.isEmpty(selectedItem.extraParams.get("category_id")) && categoryChangeListener != null) {
                    categoryChangeListener.onCategoryChanged(selectedItem.extraParams.get("category_id"));
                }
            }
        });
    }

    /**
     * A null listener turns off category notification.
     */
    public void setOnCategoryChangeListener(OnCategoryChange listener) {
        categoryChangeListener = listener;
    }

    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Called for every edit, including programmatic setText, so each change starts exactly
            // one task.
            stopLastAndStartNewAutoCompleteTask(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private SuggestionsTask.OnSuggestionsListener<T> suggestionsListener = new SuggestionsTask.OnSuggestionsListener<T>() {

        @Override
        public void onSuggestionsLoaded(ArrayList<T> params) {
            setResultSearchParams(params);
        }
    };

    private void stopLastAndStartNewAutoCompleteTask(String sequence) {
        if (suggestionsTask != null) {
            suggestionsTask.cancel(true);
        }
        // The application context is passed, not the view's, and the new task replaces the field
        // so the next change cancels it.
        suggestionsTask = taskFactory.createTask(textView.getContext().getApplicationContext());
        suggestionsTask.setSuggestionsListener(suggestionsListener);
        TasksUtils.executeOnExecutorIfNewerAndroid(suggestionsTask, sequence);
    }

    private void setResultSearchParams(ArrayList<T> result) {
        if (adapter == null) {
            // The adapter is set on the view once; later results reuse it through setSearchParams.
            adapter = adapterFactory.createAdapter(textView.getContext(), result);
            textView.setAdapter(adapter);
        } else {
            adapter.setSearchParams(result);
        }
        adapter.notifyDataSetChanged();
    }

}
