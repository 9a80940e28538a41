/*
 * Builds the full query suggestions adapter from the first list of search params, rather than the
 * simple one the basic factory creates.
 */
package pl.velvolin.adapters.factories;

import android.content.Context;

import java.util.List;

import pl.velvolin.adapters.QuerySuggestionsAdapter;
import pl.velvolin.adapters.SuggestionsAdapter;
import pl.velvolin.data.SearchParam;

public class QuerySuggestionsAdapterFactory extends SuggestionsAdapterFactory<SearchParam> {

    @Override
    public SuggestionsAdapter<SearchParam> createAdapter(Context context, List<SearchParam> items) {
        return new QuerySuggestionsAdapter(context, items);
    }
}
