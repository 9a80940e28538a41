/*
 * Lists SearchParam entries as rows of the listitem_userlocation layout, each labelled with the
 * entry's displayValue. The count and the rows come from this adapter's own items list, which
 * addAll extends.
 */
package pl.velvolin.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.velvolin.R;
import pl.velvolin.data.SearchParam;
import pl.velvolin.holders.SearchParamViewHolder;

public class UserLocationAdapter extends ArrayAdapter<SearchParam> {


    private ArrayList<SearchParam> items;
    protected Context context;
    protected Fragment fragment;
    private LayoutInflater mInflater;


    public UserLocationAdapter(Context context, int res,
            ArrayList<SearchParam> items, Fragment fragment) {
        super(context, res, items);
        this.items = items;
        this.context = context;
        this.fragment = fragment;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Appends each entry to items without calling notifyDataSetChanged, so the list redraws only
     * when the caller asks it to.
     */
    public void addAll(ArrayList<SearchParam> addList) {
        for (SearchParam sp : addList) {
            items.add(sp);

        }
    }

    public int getCount() {
        return items.size();
    }


    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View view = null;

        // Returns null for any position at or past items.size(). On reuse, the freshly made holder
        // is replaced by the one tagged on v. Inflating with a null parent means layout params
        // from the row's root element are not applied.
        if (items.size() > position) {
            SearchParamViewHolder holder = new SearchParamViewHolder();

            if (v == null) {
                v = mInflater.inflate(R.layout.listitem_userlocation, null);
                holder.label = (TextView) v.findViewById(R.id.label);
                v.setTag(holder);
            } else {
                holder = (SearchParamViewHolder) v.getTag();
            }

            holder.label.setText(items.get(position).displayValue);
            view = v;
        }

        return view;
    }


}
