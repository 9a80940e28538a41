package pl.velvolin.adapters.factories;

import android.content.Context;

import java.util.List;

import pl.velvolin.adapters.SimpleQuerySuggestionsAdapter;
import pl.velvolin.adapters.SuggestionsAdapter;
import pl.velvolin.data.SearchParam;

/**
 * Plain query suggestions, for the query field of the filters screen.
 */
public class BasicQuerySuggestionsAdapterFactory extends SuggestionsAdapterFactory<SearchParam> {

    @Override
    public SuggestionsAdapter<SearchParam> createAdapter(Context context, List<SearchParam> items) {
        return new SimpleQuerySuggestionsAdapter(context, items);
    }
}
