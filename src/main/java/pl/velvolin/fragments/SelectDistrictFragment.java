/*
 * Lists the districts of one city for selection, reusing the region picker with a district loader.
 * City id, name and adding mode come from the arguments in onCreate. Loaded districts are placed
 * under a header and, outside adding mode, below an entry for the whole city, which also takes a
 * region id from the list.
 */
package pl.velvolin.fragments;

import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import pl.velvolin.R;
import pl.velvolin.data.location.City;
import pl.velvolin.data.location.LocationHeader;
import pl.velvolin.data.net.responses.DistrictsResponse;
import pl.velvolin.logic.loaders.DistrictsLoader;
import pl.velvolin.logic.tasks.TaskResponse;

public class SelectDistrictFragment extends SelectRegionFragment {
	
	private static final String CITY_ID = "CITY_ID";
	private static final String CITY_NAME = "CITY_NAME";
	private static final String IS_ADDING = "IS_ADDING";

    public static final String TITLE = "DISTRICT";
	
	private static final String TAG = SelectDistrictFragment.class.getSimpleName();
	
	private String cityId;
	private String cityName;
	private boolean isAdding;
	
	public static SelectDistrictFragment newInstance(boolean isAdding, String cityId, String cityName) {
		SelectDistrictFragment fragment = new SelectDistrictFragment();
		Bundle b = new Bundle();
		b.putString(CITY_ID, cityId);
		b.putString(CITY_NAME, cityName);
		b.putBoolean(IS_ADDING, isAdding);
		fragment.setArguments(b);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		if(bundle.containsKey(CITY_ID)) {
			cityId = bundle.getString(CITY_ID);
		}		
		if(bundle.containsKey(CITY_NAME)) {
			cityName = bundle.getString(CITY_NAME);
		}
		if(bundle.containsKey(IS_ADDING)) {
			isAdding = bundle.getBoolean(IS_ADDING);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("cityId", cityId);
	}
	
	@Override
	protected void handleLoaderResult(TaskResponse taskResponse) {
		// Skipped when detached, since getString and getActivity need an attached fragment.
		if(isAdded()) {
			regions.clear();
			regions.addAll(((DistrictsResponse) taskResponse.data).getDistricts());
			// The header sits at index 0 before the whole-city entry is inserted above it. This
			// gives [whole city, header, districts...], or [header, districts...] when adding.
			regions.add(0, new LocationHeader(getString(R.string.section_header_district)));
			if(!isAdding) {
				City allCity = new City();
				allCity.setName(String.format(getActivity().getString(R.string.location_whole_city), cityName));
				allCity.setCityId(cityId);
				if (regions.size() > 0) {
					// The region id is read from the last item: the last district when any were
					// loaded, otherwise the header just added.
					String regionId = regions.get(regions.size() - 1).getRegionId();
					allCity.setRegionId(regionId);
				}
                regions.add(0, allCity);
			}
			
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected AsyncTaskLoader createLoader() {
		// Districts are fetched by the city id taken from the arguments.
		return createDistrictLoader(cityId);
	}
	
	private AsyncTaskLoader createDistrictLoader(String cityId) {
		return new DistrictsLoader(getActivity(), cityId);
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
