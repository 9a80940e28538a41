/*
 * Shows a list of locations in which header rows and location rows are mixed, each kind inflated
 * from its own layout and recycled in its own pool. getItemViewType splits rows by whether the
 * item is a LocationHeader. getView sends each position to the matching configure method, which
 * calls an init method only when no view was recycled. Rows come from the items field, which
 * setItems replaces and addAll appends to; getCount and getItem read only that field. Location
 * rows show an arrow only when the location can be opened further.
 */
package pl.velvolin.adapters;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import pl.velvolin.R;
import pl.velvolin.data.location.BaseLocation;
import pl.velvolin.data.location.City;
import pl.velvolin.data.location.District;
import pl.velvolin.data.location.LocationHeader;
import pl.velvolin.data.location.LocationResult;
import pl.velvolin.data.location.Region;
import pl.velvolin.holders.SearchParamViewHolder;

public class LocationSelectionAdapter extends ArrayAdapter<BaseLocation> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private LayoutInflater mInflater;
    private ArrayList<BaseLocation> items;

    public LocationSelectionAdapter(Context context, int res, ArrayList<BaseLocation> items) {
        super(context, res, items);
        mInflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Replaces the list reference rather than copying its contents, so later changes to the passed
     * list show up after the next notify.
     */
    public void setItems(ArrayList<BaseLocation> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BaseLocation getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        BaseLocation item = getItem(position);
        return item instanceof LocationHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Routed to addAllFixed so new locations land in items, the list this adapter counts and reads
     * from.
     */
    @Override
    public void addAll(Collection<? extends BaseLocation> collection) {
        addAllFixed(collection);
    }

    /**
     * Both branches append every element of list to items in order and then notify once; the
     * older-platform branch loops with automatic notification switched off and back on around it.
     */
    public void addAllFixed(Collection<? extends BaseLocation> list) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            items.addAll(list);
            notifyDataSetChanged();
        } else {
            setNotifyOnChange(false);
            for (BaseLocation element : list) {
                items.add(element);
            }
            setNotifyOnChange(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Inflates the location row and keeps its five child views in a holder under the view_holder
     * tag, so configureItemView can read them back from recycled views without new lookups.
     */
    private View initItemView(ViewGroup parent) {
        View v = mInflater.inflate(R.layout.listitem_param, parent, false);
        SearchParamViewHolder holder = new SearchParamViewHolder();
        holder.value = (TextView) v.findViewById(R.id.param);
        holder.small = (TextView) v.findViewById(R.id.small);
        holder.icon = (ImageView) v.findViewById(R.id.icon);
        holder.next = (ImageView) v.findViewById(R.id.next);
        holder.isSelected = (ImageView) v.findViewById(R.id.isSelected);
        v.setTag(R.id.view_holder, holder);
        return v;
    }

    private View initHeaderView(ViewGroup parent) {
        View v = mInflater.inflate(R.layout.listitem_location_header, parent, false);
        SearchParamViewHolder holder = new SearchParamViewHolder();
        holder.value = (TextView) v.findViewById(R.id.label);
        v.setTag(R.id.view_holder, holder);
        return v;
    }

    private View configureItemView(int position, View v, ViewGroup parent) {
        if(v==null){
            v = initItemView(parent);
        }
        SearchParamViewHolder holder = (SearchParamViewHolder)v.getTag(R.id.view_holder);
        BaseLocation item = getItem(position);
        // Reset to hidden first because a recycled view may still show the icon from an earlier
        // row; only a LocationResult flagged as my location turns it back on.
        holder.icon.setVisibility(View.GONE);
        if (item instanceof LocationResult && ((LocationResult) item).isMyLocation()) {
            holder.icon.setVisibility(View.VISIBLE);
        }
        holder.isSelected.setVisibility(View.GONE);
        holder.next.setVisibility(isNextVisible(item) ? View.VISIBLE : View.GONE);
        holder.value.setText(item.getName());
        // The details line is hidden for null or empty text, so rows without details take no extra
        // space.
        if (TextUtils.isEmpty(item.getDetails())) {
            holder.small.setVisibility(View.GONE);
        } else {
            holder.small.setVisibility(View.VISIBLE);
            holder.small.setText(item.getDetails());
        }
        // Stores the bound item on the view under view_data so code that holds only the view can
        // find its location.
        v.setTag(R.id.view_data, item);
        return v;
    }

    /**
     * Districts never get the arrow, and neither does an item whose region id is empty or "0".
     * Past that, a City needs a non-empty has-district value, a Region needs hasCities true, and
     * any other type gets false. Example: a City with region id "0" returns false even when it has
     * districts.
     */
    private boolean isNextVisible(BaseLocation item) {
        boolean result = false;
        if (!(item instanceof District) && !TextUtils.isEmpty(item.getRegionId()) && !"0".equals(item.getRegionId())) {
            if (item instanceof City) {
                City city = (City) item;
                result = isCityHasDistrict(city);
            } else if (item instanceof Region) {
                Region region = (Region) item;
                result = region.hasCities;
            }
        }
        return result;
    }

    private boolean isCityHasDistrict(City city) {
        return !TextUtils.isEmpty(city.getHasDistrict());
    }

    private View configureHeaderView(int position, View v, ViewGroup parent){
        if(v==null){
            v = initHeaderView(parent);
        }
        SearchParamViewHolder holder = (SearchParamViewHolder)v.getTag(R.id.view_holder);
        // The cast holds because getView routes here only for positions whose item is a
        // LocationHeader.
        LocationHeader header = (LocationHeader)getItem(position);
        holder.value.setText(header.getLabel());
        v.setTag(R.id.view_data, header);
        return v;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        return getItemViewType(position) == VIEW_TYPE_HEADER ?
                configureHeaderView(position, v, parent) : configureItemView(position, v, parent);
    }
}
