/*
 * Drives suggestions for a CustomSearchView: it registers as the view's query listener. Every text
 * change cancels the previous SuggestionsTask and runs a new one from the task factory with the
 * new text. On first arrival, loaded results create the adapter and hand it to the view together
 * with the suggestion click listener; later results only refresh its data. Submitting a query is
 * forwarded to the optional submit listener.
 */
package pl.velvolin.helpers.suggestions;

import java.util.ArrayList;

import pl.velvolin.adapters.SuggestionsAdapter;
import pl.velvolin.adapters.factories.SuggestionsAdapterFactory;
import pl.velvolin.data.SearchParam;
import pl.velvolin.data.location.BaseLocation;
import pl.velvolin.helpers.tasks.TasksUtils;
import pl.velvolin.interfaces.OnSearchSuggestionListener;
import pl.velvolin.logic.tasks.SuggestionsTask;
import pl.velvolin.widgets.search.SearchView;

public class NativeSearchHandler<T> {

    private CustomSearchView searchView;
    private SuggestionsTaskFactory taskFactory;
    private SuggestionsAdapterFactory adapterFactory;
    private SuggestionsTask suggestionsTask;
    private SuggestionsAdapter adapter;
    private OnSearchSuggestionListener<T> mSearchClickListener;
    private OnSearchSubmitListener submitListener;

    public NativeSearchHandler(CustomSearchView searchView, SuggestionsTaskFactory taskFactory, SuggestionsAdapterFactory adapterFactory) {
        this.searchView = searchView;
        this.taskFactory = taskFactory;
        this.adapterFactory = adapterFactory;
        this.searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Must be called before the first results arrive, because the listener is passed to the view
     * only when the adapter is created.
     */
    public NativeSearchHandler setSuggestionClickListener(OnSearchSuggestionListener<T> listener) {
        this.mSearchClickListener = listener;
        return this;
    }

    public void setSubmitListener(OnSearchSubmitListener listener) {
        this.submitListener = listener;
    }

    private boolean isQuery() {
        return getClass().getGenericSuperclass() instanceof SearchParam;
    }

    private boolean isLocation() {
        return getClass().getGenericSuperclass() instanceof BaseLocation;
    }

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false when no submit listener is set reports the submit as unhandled to
            // the SearchView.
            if (submitListener != null) {
                submitListener.onSearchSubmitted(query);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Always true, because the change is handled here by starting a new task, even for
            // empty text.
            stopLastAndStartNewAutoCompleteTask(newText);
            return true;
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
        // The task gets the application context, and the field is replaced so the next change
        // cancels this one.
        suggestionsTask = taskFactory.createTask(searchView.getContext().getApplicationContext());
        suggestionsTask.setSuggestionsListener(suggestionsListener);
        TasksUtils.executeOnExecutorIfNewerAndroid(suggestionsTask, sequence);
    }

    private void setResultSearchParams(ArrayList<T> result) {
        if (adapter == null) {
            adapter = adapterFactory.createAdapter(searchView.getContext(), result);
            searchView.setAdapter(adapter, mSearchClickListener);
        } else {
            // Later results replace the adapter's data; the click listener given at creation stays
            // in place.
            adapter.setSearchParams(result);
        }
        adapter.notifyDataSetChanged();
    }

    public interface OnSearchSubmitListener {
        public void onSearchSubmitted(String query);
    }

}
