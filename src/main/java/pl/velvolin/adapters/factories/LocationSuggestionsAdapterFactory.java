/*
 * Builds the adapter that shows location suggestions from the first list of locations it is given.
 */
package pl.velvolin.adapters.factories;

import android.content.Context;

import java.util.List;

import pl.velvolin.adapters.LocationSuggestionsAdapter;
import pl.velvolin.adapters.SuggestionsAdapter;
import pl.velvolin.data.location.BaseLocation;

public class LocationSuggestionsAdapterFactory extends SuggestionsAdapterFactory<BaseLocation> {

    @Override
    public SuggestionsAdapter<BaseLocation> createAdapter(Context context, List<BaseLocation> items) {
        return new LocationSuggestionsAdapter(context, items);
    }
}
