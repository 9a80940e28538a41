/*
 * Shows each SearchParam in a caller-supplied list as a row with a clock icon, its value and an
 * optional label. getView reuses rows through a ViewHolder stored in the view tag; the holder is
 * built by prepareSuggestionsViewHolder and filled by handleSuggestView, and subclasses can
 * override both. Filtering goes through the performFiltering and convertResultToString hooks,
 * which do nothing by default, and then only redraws the list.
 */
package pl.velvolin.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.velvolin.R;
import pl.velvolin.data.SearchParam;

public abstract class SuggestionsAdapter<T> extends BaseAdapter implements Filterable {


    /**
     * The fields are package-private, so subclasses outside pl.velvolin.adapters cannot fill a
     * holder themselves.
     */
    public static class ViewHolder {
        View root;
        TextView text;
        ImageView image;
        TextView subText;
    }


    private List<T> searchParams = new ArrayList<T>();
    protected LayoutInflater inflater;

    /**
     * The list is kept by reference, not copied, and must not be null, because getCount and
     * getItem read it directly.
     */
    public SuggestionsAdapter(Context context, List<T> searchParams) {
        this.inflater = LayoutInflater.from(context);
        this.searchParams = searchParams;
    }

    /**
     * Only swaps the reference. The caller must call notifyDataSetChanged before the list redraws.
     */
    public void setSearchParams(List<T> params){
        searchParams = params;
    }

    @Override
    public int getCount() {
        return searchParams.size();
    }

    @Override
    public T getItem(int position) {
        return searchParams.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder suggestViewHolder;
        // With no row to recycle, a new holder is built and stored as the view's tag, and the else
        // branch reads it back on reuse.
        if (convertView == null) {
            suggestViewHolder = prepareSuggestionsViewHolder(parent);
            convertView = suggestViewHolder.root;
            convertView.setTag(suggestViewHolder);
        } else {
            suggestViewHolder = (ViewHolder) convertView.getTag();
        }
        handleSuggestView(suggestViewHolder, getItem(position));
        return convertView;
    }

    protected ViewHolder prepareSuggestionsViewHolder(ViewGroup parent) {
        final ViewHolder suggestViewHolder = new ViewHolder();
        suggestViewHolder.root = inflater.inflate(R.layout.list_item_search, parent, false);
        suggestViewHolder.text = (TextView) suggestViewHolder.root.findViewById(R.id.text);
        suggestViewHolder.image = (ImageView) suggestViewHolder.root.findViewById(R.id.image);
        suggestViewHolder.subText = (TextView) suggestViewHolder.root.findViewById(R.id.subtext);
        return suggestViewHolder;
    }

    /**
     * Casts the item to SearchParam, so T must be SearchParam or this throws ClassCastException.
     * subText is set to GONE for a null or empty label and set back to VISIBLE otherwise, because
     * a recycled row may still be hidden from an earlier item.
     */
    protected void handleSuggestView(ViewHolder suggestViewHolder, T param) {
        SearchParam sParam = (SearchParam)param;
        suggestViewHolder.text.setTextColor(Color.WHITE);
        suggestViewHolder.image.setImageResource(R.drawable.ic_action_time);
        suggestViewHolder.text.setText(sParam.value);
        if (TextUtils.isEmpty(sParam.label)) {
            suggestViewHolder.subText.setVisibility(View.GONE);
        } else {
            suggestViewHolder.subText.setText(sParam.label);
            suggestViewHolder.subText.setVisibility(View.VISIBLE);
        }
    }

    Filter nameFilter = new Filter() {
        @Override

        public String convertResultToString(Object resultValue) {
            return SuggestionsAdapter.this.convertResultToString(resultValue);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results;
            // For a non-null constraint, the hook's result goes into values, but count is the
            // current list size, not the size of that result. A null constraint gives empty
            // results.
            if (constraint != null) {
                results = new FilterResults();
                results.values = SuggestionsAdapter.this.performFiltering(searchParams);
                results.count = getCount();
            } else {
                results = new FilterResults();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Ignores results and only redraws. What is shown changes only if the backing list
            // itself was changed.
            SuggestionsAdapter.this.notifyDataSetChanged();
        }
    };

    protected List<String> performFiltering(List<T> searchParams) {
        // to override
        return null;
    }

    protected String convertResultToString(Object resultValue) {
        // to override
        return "";
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }


}
