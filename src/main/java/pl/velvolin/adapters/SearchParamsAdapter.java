/*
 * Array adapter that shows SearchParam rows from its own items list instead of the storage inside
 * ArrayAdapter. Count, item lookup and adding all go through that list. getView shows the icon,
 * label, value, mini value, a next arrow when children exist, and a selection mark. Location
 * params can show a prepared plain-text value in place of the HTML display value. The filter
 * reports every display value unfiltered, then redraws.
 */
package pl.velvolin.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.velvolin.R;
import pl.velvolin.data.LocationSearchParam;
import pl.velvolin.data.SearchParam;
import pl.velvolin.holders.SearchParamViewHolder;
import pl.velvolin.i18n.I18n;

public class SearchParamsAdapter extends ArrayAdapter<SearchParam> implements Filterable {

    protected Fragment fragment;
    private LayoutInflater mInflater;
    /**
     * Starts as the same list given to the super constructor, but setItems and setSearchParams can
     * point it at another list, and then only this field is read.
     */
    private ArrayList<SearchParam> items;

    /**
     * When true, display values pass through I18n.formatNumber before HTML rendering.
     */
    protected boolean mFormatNumebrs = false;

    public SearchParamsAdapter(Context context, int res, ArrayList<SearchParam> items, Fragment fragment) {
        super(context, res, items);
        this.fragment = fragment;
        mInflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Unlike setSearchParams, this refreshes the list right away.
     */
    public void setItems(ArrayList<SearchParam> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setFormatNumebrs(boolean format) {
        mFormatNumebrs = format;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SearchParam getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces the list without notifying, so the caller must call notifyDataSetChanged for the
     * change to appear.
     */
    public void setSearchParams(ArrayList<SearchParam> params) {
        items = params;
    }

    @Override
    public void addAll(Collection<? extends SearchParam> collection) {
        // Sends additions to items, the list that getCount and getItem read.
        addAllFixed(collection);
    }

    /**
     * On Honeycomb and later, items are appended and a refresh follows. On older versions, automatic
     * notification is paused while adding and a single refresh follows.
     */
    @SuppressLint("NewApi")
	public void addAllFixed(Collection<? extends SearchParam> list) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            items.addAll(list);
            notifyDataSetChanged();
        } else {
            setNotifyOnChange(false);
            for (SearchParam element : list)
                items.add(element);
            setNotifyOnChange(true);
            notifyDataSetChanged();
        }
    }

    public View getView(int position, View v, ViewGroup parent) {
        // For a recycled view, this new holder is dropped and the tagged one is used instead.
        SearchParamViewHolder holder = new SearchParamViewHolder();

        if (v == null) {
            v = mInflater.inflate(R.layout.listitem_param, null);

            holder.value = (TextView) v.findViewById(R.id.param);
            holder.small = (TextView) v.findViewById(R.id.small);
            holder.icon = (ImageView) v.findViewById(R.id.icon);
            holder.next = (ImageView) v.findViewById(R.id.next);
            holder.label = (TextView) v.findViewById(R.id.label);
            holder.isSelected = (ImageView) v.findViewById(R.id.isSelected);

            v.setTag(holder);
        } else {
            holder = (SearchParamViewHolder) v.getTag();
        }

        SearchParam item = getItem(position);

        // An icon that is null or 0 hides the image.
        if (item.icon != null && item.icon != 0) {
            holder.icon.setImageResource(item.icon);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // label, childsUrl and displayMiniValue are compared with equals(""), so they must be
        // non-null; an empty string hides the matching view.
        if (item.label.equals("")) {
            holder.label.setVisibility(View.GONE);
        } else {
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(item.label);
        }

        // The next arrow is shown only when the param has a non-empty childsUrl.
        holder.next.setVisibility(item.childsUrl.equals("") ? View.GONE : View.VISIBLE);

        boolean alreadyFilled = false;

        // A location param with lableValueWithAllIn set shows that text as is, skipping both HTML
        // rendering and number formatting.
        if (item instanceof LocationSearchParam) {
            String allInValue = ((LocationSearchParam)item).lableValueWithAllIn;
            if (allInValue != null) {
                holder.value.setText(allInValue);
                alreadyFilled = true;
            }
        }

        // Otherwise the display value is rendered as HTML, after number formatting when that is
        // enabled.
        if (!alreadyFilled)
            holder.value.setText(Html.fromHtml(mFormatNumebrs ? I18n.formatNumber(item.displayValue) : item.displayValue));

        if (item.displayMiniValue.equals("")) {
            holder.small.setVisibility(View.GONE);
        } else {
            holder.small.setVisibility(View.VISIBLE);
            holder.small.setText(item.displayMiniValue);
        }

        // Every visibility is set on each bind, so recycled rows never keep a mark from an earlier
        // item.
        holder.isSelected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);

        return v;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // Strips the HTML from the display value, so the chosen result reads as plain text.
            String str = Html.fromHtml(((SearchParam)resultValue).displayValue).toString();
            return str;
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A non-null constraint returns every display value, with count equal to getCount; the
            // constraint does not narrow them. A null constraint returns empty results.
            if(constraint != null) {
                List<String> strings = new ArrayList<String>();
                for (SearchParam param : items){
                    strings.add(param.displayValue);
                }

                filterResults.values = strings;
                filterResults.count = getCount();
            } else {
                filterResults = new FilterResults();
            }
            return filterResults;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The computed results are ignored; the adapter only redraws from items.
            notifyDataSetChanged();
        }
    };
}
