/*
 * Lists the cities of one region for selection, reusing the region picker with a city loader.
 * Region id, name and adding mode come from the arguments in onCreate. Loaded cities are placed
 * under a header and, outside adding mode, below an entry for the whole region. City names without
 * districts are shown prefixed with the region name.
 */
package pl.velvolin.fragments;

import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import pl.velvolin.R;
import pl.velvolin.data.location.BaseLocation;
import pl.velvolin.data.location.City;
import pl.velvolin.data.location.LocationHeader;
import pl.velvolin.data.location.Region;
import pl.velvolin.data.net.responses.CitiesResponse;
import pl.velvolin.logic.loaders.CitiesLoader;
import pl.velvolin.logic.tasks.TaskResponse;

public class SelectCityFragment extends SelectRegionFragment {
	
	private static final String REGION_ID = "REGION_ID";
	private static final String REGION_NAME = "REGION_NAME";
	private static final String IS_ADDING = "IS_ADDING";
    public static final String TITLE = "CITY";
	
	private static final String TAG = SelectCityFragment.class.getSimpleName();
	
	private String regionId;
	private String regionName;
	private boolean isAdding;
	
	public static SelectCityFragment newInstance(boolean isAdding, String regionId, String regionName) {
		SelectCityFragment fragment = new SelectCityFragment();
		
		Bundle b = new Bundle();
		b.putString(REGION_ID, regionId);
		b.putString(REGION_NAME, regionName);
		b.putBoolean(IS_ADDING, isAdding);
		fragment.setArguments(b);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();	
		if(args.containsKey(REGION_ID)) {
			regionId = args.getString(REGION_ID);
		}
		
		if(args.containsKey(REGION_NAME)) {
			regionName = args.getString(REGION_NAME);
		}
		
		if(args.containsKey(IS_ADDING)) {
			isAdding = args.getBoolean(IS_ADDING);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("regionId", regionId);
		outState.putString("regionName", regionName);
	}
	
	@Override
	protected void handleLoaderResult(TaskResponse taskResponse) {
		// Skipped when detached, since getString and getActivity need an attached fragment.
		if(isAdded()) {
			regions.clear();
			regions.addAll(((CitiesResponse) taskResponse.data).getCities());
			// The header goes to index 0, then the whole-region entry is inserted above it. This
			// gives [whole region, header, cities...], or [header, cities...] when adding.
			regions.add(0, new LocationHeader(getString(R.string.section_header_city)));
			if(!isAdding) {
				Region allRegion = new Region();
				// location_whole_region is a format string filled with the region name.
				allRegion.setName(String.format(getActivity().getString(R.string.location_whole_region), regionName));
				allRegion.setRegionId(regionId);
                allRegion.hasCities = false;
				regions.add(0, allRegion);
			}
			
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected AsyncTaskLoader createLoader() {
		return createCityLoader(regionId);
	}
	
	private AsyncTaskLoader createCityLoader(String regionId) {
		return new CitiesLoader(getActivity(), regionId);
	}

	@Override
	protected BaseLocation setLocationHeirarchyName(BaseLocation loc) {
		// Cities get the prefix only when getHasDistrict is empty, and other non-Region locations
		// always get it. Regions, including the whole-region entry, keep their name. For example,
		// city X in region R with no district becomes "R, X".
		if((loc instanceof City)
                ? TextUtils.isEmpty(((City) loc).getHasDistrict())
                : !(loc instanceof Region))
			loc.setName(String.format("%s, %s", regionName, loc.getName()));
		return loc;
	}

	@Override
	protected String getTitle() {
		return TITLE;
	}

	@Override
	protected boolean isDisplayMyLocation() {
		return false;
	}
	
	@Override
	public void onActionButtonClick() {
		// Reloads before hiding the error view.
		loadData();
		errorHandler.hideError();
	}

}
