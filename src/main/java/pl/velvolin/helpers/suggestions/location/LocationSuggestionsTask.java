/*
 * Turns the first query string into location suggestions by calling
 * CommunicationV2.getCitySuggestion with the adding flag and copying each returned entry into a
 * LocationResult. A RetrofitError or ConversionException from that call is printed, and an empty
 * list comes back instead, so callers always get a list, never an exception.
 */
package pl.velvolin.helpers.suggestions.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.velvolin.data.LocationAutocompleteData;
import pl.velvolin.data.location.BaseLocation;
import pl.velvolin.data.location.LocationResult;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.SuggestionsTask;

import retrofit.RetrofitError;
import retrofit.converter.ConversionException;

public class LocationSuggestionsTask extends SuggestionsTask<BaseLocation>{

    /**
     * Sent with every server request; it stays false when the one-argument constructor is used.
     */
    protected boolean isAdding;

    public LocationSuggestionsTask(Context context) {
        super(context);
    }

    public LocationSuggestionsTask(Context context, boolean isAdding){
        super(context);
        this.isAdding = isAdding;
    }

    @Override
    public ArrayList<BaseLocation> getParams(Context context, String... strings) {
        // Only the first string is read, so at least one non-null argument must be passed.
        String q = strings[0];
        ArrayList<BaseLocation> data = new ArrayList<BaseLocation>();

        // An empty query skips the request entirely and returns the empty list.
        if(!q.equals("")){
            try{
                List<LocationAutocompleteData> result = CommunicationV2.getCitySuggestion(q, isAdding);
                // A null or empty response leaves the list empty.
                if(result != null && result.size() > 0){
                    for(LocationAutocompleteData loc : result){
                        // The entry's text becomes the name and shortText the details, and its id
                        // is stored as the city id next to the region and district ids.
                        LocationResult locationResult = new LocationResult();
                        locationResult.setName(loc.text);
                        locationResult.setDetails(loc.shortText);
                        locationResult.setRegionId(loc.regionId);
                        locationResult.setCityId(loc.id);
                        locationResult.setDistrictId(loc.districtId);
                        data.add(locationResult);
                    }
                }
            }catch (RetrofitError e){
                e.printStackTrace();
            }catch (ConversionException e){
                e.printStackTrace();
            }
        }

        return data;

    }
}
