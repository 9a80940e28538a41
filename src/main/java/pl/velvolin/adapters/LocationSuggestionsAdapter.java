/*
 * Supplies location suggestions: each row shows a place icon with the location name in white and
 * its details below. Both the filter strings and the string form of a chosen result are the
 * location's name.
 */
package pl.velvolin.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pl.velvolin.R;
import pl.velvolin.data.location.BaseLocation;

public class LocationSuggestionsAdapter extends SuggestionsAdapter<BaseLocation> {

    public LocationSuggestionsAdapter(Context context, List<BaseLocation> searchParams) {
        super(context, searchParams);
    }

    @Override
    protected void handleSuggestView(ViewHolder holder, BaseLocation param) {
        holder.text.setTextColor(Color.WHITE);
        holder.image.setImageResource(R.drawable.ic_action_place);
        holder.text.setText(param.getName());
        if (TextUtils.isEmpty(param.getDetails())) {
            holder.subText.setVisibility(View.GONE);
        } else {
            holder.subText.setVisibility(View.VISIBLE);
            holder.subText.setText(param.getDetails());
        }
    }

    @Override
    protected List<String> performFiltering(List<BaseLocation> searchParams) {
        List<String> strings = new ArrayList<>();
        for (BaseLocation param : searchParams) {
            strings.add(param.getName());
        }
        return strings;
    }

    @Override
    protected String convertResultToString(Object resultValue) {
        // Assumes resultValue is a BaseLocation; the cast fails for any other type.
        return ((BaseLocation)resultValue).getName();
    }
}
