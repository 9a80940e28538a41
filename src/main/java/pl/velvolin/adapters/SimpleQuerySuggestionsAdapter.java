/*
 * Builds suggestion rows from the list_item_search_simple layout, passing the context and list
 * unchanged to QuerySuggestionsAdapter and changing only how each row's views are created.
 */
package pl.velvolin.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.velvolin.R;
import pl.velvolin.data.SearchParam;

public class SimpleQuerySuggestionsAdapter extends QuerySuggestionsAdapter {


    public SimpleQuerySuggestionsAdapter(Context context, List<SearchParam> searchParams) {
        super(context, searchParams);
    }

    @Override
    protected ViewHolder prepareSuggestionsViewHolder(ViewGroup parent) {
        final ViewHolder suggestViewHolder = new ViewHolder();
        suggestViewHolder.root = inflater.inflate(R.layout.list_item_search_simple, parent, false);
        suggestViewHolder.text = (TextView) suggestViewHolder.root.findViewById(R.id.text);
        suggestViewHolder.image = (ImageView) suggestViewHolder.root.findViewById(R.id.image);
        suggestViewHolder.subText = (TextView) suggestViewHolder.root.findViewById(R.id.subtext);
        return suggestViewHolder;
    }
}
