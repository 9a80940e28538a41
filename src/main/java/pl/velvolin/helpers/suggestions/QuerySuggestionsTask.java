/*
 * Builds the suggestion list for one query. Matching entries from the saved search history come
 * first, then category suggestions when enabled, then plain query suggestions from
 * CommunicationV2.
 */
package pl.velvolin.helpers.suggestions;

import android.content.Context;

import java.util.ArrayList;

import pl.velvolin.R;
import pl.velvolin.data.CategorySuggestion;
import pl.velvolin.data.QuerySuggestions;
import pl.velvolin.data.SearchParam;
import pl.velvolin.data.fields.ParameterFieldKeys;
import pl.velvolin.helpers.storage.HistoryStorage;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.SuggestionsTask;

public class QuerySuggestionsTask extends SuggestionsTask<SearchParam> {

    public boolean withCategories = true;

    public QuerySuggestionsTask(Context context) {
        super(context);
    }

    public void setWithcategories(boolean with) {
        this.withCategories = with;
    }

    @Override
    public ArrayList<SearchParam> getParams(Context context, String... params) {
        // Only the first argument is used, and it must be non-null.
        String q = params[0];

        ArrayList<SearchParam> data = new ArrayList<>();
        ArrayList<String> searchHistory = HistoryStorage.getSearchHistoryCopy(context);

        // Empty input shows the whole history unfiltered, in stored order, without any remote
        // request.
        if (q.equals("")) {
            for (String s : searchHistory) {
                SearchParam sp = new SearchParam();
                sp.value = s;
                sp.displayValue = s;
                sp.icon = R.drawable.ic_action_time;
                data.add(sp);
            }
        } else {
            for (String s : searchHistory) {
                if (s.toLowerCase().contains(q.toLowerCase())) {
                    SearchParam sp = new SearchParam();
                    sp.value = s;
                    // Lowercases the entry and wraps every match in bold tags. For example,
                    // history "Red Bike" with query "Bi" displays "red <b>bi</b>ke", while value
                    // keeps "Red Bike".
                    sp.displayValue = s.toLowerCase().replace(q.toLowerCase(), "<b>" + q.toLowerCase() + "</b>");
                    sp.icon = R.drawable.ic_action_time;
                    data.add(sp);
                }
            }

            // Any exception from the request or the loops is swallowed, leaving the history
            // matches plus whatever was added before it.
            try {
                QuerySuggestions qsuggestions = CommunicationV2.getQuerySuggestions(q);
                if (qsuggestions != null) {
                    if (withCategories) {
                        for (CategorySuggestion catSgn : qsuggestions.categoriesSugestions) {
                            SearchParam sp = new SearchParam(catSgn.q, catSgn.q);
                            // The label is the R.string.in text, a space and the category name;
                            // the category id goes into extraParams under
                            // ParameterFieldKeys.CATEGORY.
                            sp.label = context.getString(R.string.in) + " " + catSgn.categoryLabel;
                            sp.icon = R.drawable.ic_action_search;
                            sp.extraParams.put(ParameterFieldKeys.CATEGORY, catSgn.categoryId);
                            data.add(sp);
                        }
                    }

                    for (String sgn : qsuggestions.querySuggestions) {
                        SearchParam sp = new SearchParam(sgn, sgn);
                        sp.icon = R.drawable.ic_action_search;
                        data.add(sp);
                    }
                }
            } catch (Exception e) {
            }
        }
        return data;
    }

}
