package pl.velvolin.adapters.factories;

import android.content.Context;

import java.util.List;

import pl.velvolin.adapters.SuggestionsAdapter;

/**
 * Creates the suggestions adapter of a search handler from its first list of suggestions.
 */
public abstract class SuggestionsAdapterFactory<T> {

    public abstract SuggestionsAdapter<T> createAdapter(Context context, List<T> items);
}
