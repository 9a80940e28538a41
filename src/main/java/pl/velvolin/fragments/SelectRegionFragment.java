/*
 * Lets the user pick a region-level location from a sectioned list and passes the tapped entry to
 * the host activity. A LoaderManager loader fetches regions and popular places, and
 * handleLoaderResult then rebuilds the shared regions list that backs mAdapter. History and
 * section headers are added only when not in adding mode. Alongside this, the GetUserCity task
 * pins a "my location" entry at index 0 and later swaps it for the nearest city found from GPS
 * coordinates. It keeps that entry in lastKnownLocation so each rebuild can put it back. The list
 * and the loading flag are saved and restored when the fragment is recreated.
 */
package pl.velvolin.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pl.velvolin.R;
import pl.velvolin.adapters.LocationSelectionAdapter;
import pl.velvolin.data.LocationAutocompleteData;
import pl.velvolin.data.location.BaseLocation;
import pl.velvolin.data.location.LocationHeader;
import pl.velvolin.data.location.LocationResult;
import pl.velvolin.data.location.Region;
import pl.velvolin.data.net.responses.RegionsResponse;
import pl.velvolin.helpers.storage.LocationStorage;
import pl.velvolin.interfaces.FullScreenErrorActionListener;
import pl.velvolin.interfaces.LocationSelectorListener;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.ErrorHelper;
import pl.velvolin.logic.loaders.RegionsLoader;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.services.GPSTracker;

import retrofit.RetrofitError;
import retrofit.converter.ConversionException;

public class SelectRegionFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		FullScreenErrorActionListener {

	private static final String IS_ADDING = "isAdding";
	private static final boolean DEFAULT_ADDING = false;
	public static final String TITLE = "REGION";
	/**
	 * Read from the arguments in onCreate; when true, the list leaves out the all-area entry, the
	 * search history and the region header.
	 */
	private boolean isAdding = DEFAULT_ADDING;
	private static final String TAG = SelectRegionFragment.class.getSimpleName();

	protected LocationSelectionAdapter mAdapter;
	/**
	 * Flat list shared with mAdapter that mixes LocationResult entries, Region entries and
	 * LocationHeader section rows; the adapter is notified after each rebuild or update of the top
	 * entry.
	 */
	protected ArrayList<BaseLocation> regions;

	protected ErrorHelper errorHandler;
	private LocationSelectorListener mListener;
	private View loadIndicator;
	private boolean isLoading;
	private ListView listView;
	private static final int LOADER_DATA = 1;
	/**
	 * Last entry passed to updateGpsLocation, put back at the top after each reload clears the
	 * list.
	 */
	private LocationResult lastKnownLocation;

	LoaderManager.LoaderCallbacks<TaskResponse<RegionsResponse>> loaderCallback = new LoaderManager.LoaderCallbacks<TaskResponse<RegionsResponse>>() {
		@Override
		public Loader<TaskResponse<RegionsResponse>> onCreateLoader(int id,
				Bundle args) {
			// Runs when restartLoader in loadData creates the loader, so loadIndicator must
			// already be set by onCreateView before loadData is called.
			isLoading = true;
			showProgress();
			Loader loader = createLoader();
			return loader;
		}

		@Override
		public void onLoadFinished(
				Loader<TaskResponse<RegionsResponse>> loader,
				TaskResponse<RegionsResponse> response) {
			// On any error the current list is left untouched. An unknown host shows the no-internet
			// message, invalid JSON the parsing message, and anything else the default message; all
			// offer the retry action.
			if (response.error != null) {
				if (response.errorCode == ErrorHelper.ERROR_UNKNOWN_HOST) {
					errorHandler
							.showError(getString(R.string.error_no_internet),
									getString(R.string.error_action));
				} else {
					if (response.errorCode == ErrorHelper.ERROR_INVALID_JSON) {
						errorHandler.showError(
								getString(R.string.error_json_parsing),
								getString(R.string.error_action));
					} else {
						errorHandler.showError(
								getString(R.string.error_default),
								getString(R.string.error_action));
					}
				}
			} else {
				handleLoaderResult(response);
			}
			// Reached on both the error path and the success path, so the indicator never stays
			// visible after a load ends.
			hideProgress();
			isLoading = false;
		}

		@Override
		public void onLoaderReset(Loader<TaskResponse<RegionsResponse>> loader) {
		}
	};

	public static SelectRegionFragment newInstance(Boolean isAdding) {
		SelectRegionFragment fragment = new SelectRegionFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(IS_ADDING, isAdding);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement
		// LocationSelectorListener.
		mListener = (LocationSelectorListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();

		if (arguments.containsKey(IS_ADDING)) {
			isAdding = arguments.getBoolean(IS_ADDING);
		}

		// Start with an empty list so the adapter always has a non-null list when nothing is
		// restored.
		regions = new ArrayList<BaseLocation>();

		if (savedInstanceState != null) {
			isLoading = savedInstanceState.getBoolean("isLoading");
			// The restored list replaces the empty one, so a recreated fragment shows the previous
			// entries without fetching them again.
			regions = savedInstanceState.getParcelableArrayList("regions");
		}
		// The adapter keeps this list object; later changes modify it in place and then call
		// notifyDataSetChanged.
		mAdapter = new LocationSelectionAdapter(getActivity(), 0, regions);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_region_chooser,
				container, false);

		loadIndicator = rootView.findViewById(R.id.loadIndicator);
		isLoading = false;
		hideProgress();
		errorHandler = new ErrorHelper(rootView, this);

		listView = (ListView) rootView.findViewById(R.id.list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Reload when nothing was restored, or when the only restored entry is the my-location
		// item left by an earlier GPS lookup.
		if (regions.size() == 0
				|| (regions.size() == 1 && isDisplayMyLocation())) {
			loadData();
		}
		// The GPS lookup runs every time the view is created, including after a restore.
		if (isDisplayMyLocation())
			new GetUserCity().execute();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isLoading", isLoading);
		outState.putParcelableArrayList("regions", regions);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case android.R.id.home:
			getActivity().finish();
			break;
		}

	}

	protected void loadData() {

		getLoaderManager().restartLoader(LOADER_DATA, null, loaderCallback);

	}

	protected AsyncTaskLoader createLoader() {
		return createRegionLoader(isAdding);
	}

	protected void handleLoaderResult(TaskResponse response) {
		// getString and getActivity below need an attached fragment, so a result that arrives
		// after detach is dropped.
		if (isAdded()) {
			RegionsResponse regionsData = (RegionsResponse) response.data;
			List<Region> regionsLista = regionsData.getRegions();
			List<LocationResult> regionPopularna = regionsData.getPopular();
			// Example: with lastKnownLocation set, not adding, regions [All, A, B], one history
			// entry H and popular [P], the list becomes [My, All, last-used header, H, popular
			// header, P, region header, A, B]; in adding mode it becomes [My, popular header, P,
			// All, A, B].
			regions.clear();
			updateMyLocationItem();
			Region allArea = extractAllAreaItem(regionsLista);
			if (allArea != null)
				regions.add(allArea);
			ArrayList<LocationResult> searchesHistory = LocationStorage
					.getSearchLocationHistory(getActivity());
			if (searchesHistory != null && searchesHistory.size() > 0) {
				if (!isAdding) {
					LocationHeader sectionHistory = new LocationHeader(
							getString(R.string.section_header_last_used));
					regions.add(sectionHistory);
					regions.addAll(searchesHistory);
				}
			}
			this.appendPopular(regionPopularna);
			this.appendRegion(regionsLista);
			mAdapter.notifyDataSetChanged();
		}

	}

	private void updateMyLocationItem() {
		if (lastKnownLocation != null)
			updateGpsLocation(lastKnownLocation);
	}

	private Region extractAllAreaItem(List<Region> regionsLista) {
		Region allArea = null;
		if (!isAdding && regionsLista.size() > 0) {
			// Removing the first region from the response list keeps appendRegion from adding the
			// all-area region a second time.
			allArea = regionsLista.remove(0);
		}
		return allArea;
	}

	private void appendPopular(List<LocationResult> regionPopularna) {
		// A null or empty popular list adds no header, so the section is left out entirely.
		if (regionPopularna != null && regionPopularna.size() > 0) {
			LocationHeader sectionPopularna = new LocationHeader(
					getString(R.string.section_header_popular));
			regions.add(sectionPopularna);
			regions.addAll(regionPopularna);
		}
	}

	private void appendRegion(List<Region> regionsLista) {
		if (!isAdding) {
			LocationHeader sectionRegion = new LocationHeader(
					getString(R.string.section_header_region));
			regions.add(sectionRegion);
		}
		regions.addAll(regionsLista);
	}

	private AsyncTaskLoader createRegionLoader(Boolean isAdding) {
		return new RegionsLoader(getActivity(), isAdding);
	}

	protected void showProgress() {
		loadIndicator.setVisibility(View.VISIBLE);
	}

	protected void hideProgress() {
		loadIndicator.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		handleItemClick(adapterView, view, position, id);
		return;
	}

	private void handleItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		BaseLocation loc = (BaseLocation) view.getTag(R.id.view_data);
		if (!(loc instanceof LocationHeader)) {
			// The entry is read from the row's view tag, not from the adapter position; taps on
			// header rows do nothing.
			mListener.itemClick(setLocationHeirarchyName(loc), getTitle());
		}
	}

	/**
	 * Hook that returns the entry unchanged.
	 */
	protected BaseLocation setLocationHeirarchyName(BaseLocation loc) {
		return loc;
	}

	protected String getTitle() {
		return TITLE;
	}

	@Override
	public void onActionButtonClick() {
		// Retry action from the full-screen error: starts a fresh load and removes the error view.
		loadData();
		this.errorHandler.hideError();

	}

	protected boolean isDisplayMyLocation() {
		return true;
	}

	protected void updateGpsLocation(LocationResult location) {
		this.lastKnownLocation = location;
		// Index 0 is treated as the my-location slot: a LocationResult already there is replaced,
		// otherwise the new entry is inserted ahead of everything else.
		if (this.regions != null && this.regions.size() > 0) {
			if (this.regions.get(0) instanceof LocationResult) {
				this.regions.set(0, location);
			} else {
				this.regions.add(0, location);
			}
		} else {
			if (this.regions != null) {
				this.regions.add(0, location);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	public class GetUserCity extends AsyncTask<Void, Void, LocationResult> {

		GPSTracker gps;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// onPreExecute runs on the main thread before doInBackground, so the placeholder entry
			// appears right away, before any coordinates are known.
			gps = new GPSTracker(getActivity());
			if (isAdded()) {
				LocationResult location = new LocationResult();
				location.setMyLocation(true);
				location.setName(getString(R.string.my_location));
				updateGpsLocation(location);
			}

			if (gps.canGetLocation()) {

				// Starts the tracker so that doInBackground can read coordinates from it.
				gps.getLocation();
			}
		}

		@Override
		protected LocationResult doInBackground(Void... params) {
			if (gps.canGetLocation()) {
				double latitude = gps.getLatitude(); // returns latitude
				double longitude = gps.getLongitude(); // returns longitude

				List<LocationAutocompleteData> cities = null;
				try {
					// Network call on the background thread; a ConversionException or
					// RetrofitError is printed and leaves cities null, which ends in the
					// nothing-found placeholder.
					cities = CommunicationV2.getCitySuggestions(
							String.valueOf(latitude),
							String.valueOf(longitude));
				} catch (ConversionException e) {
					e.printStackTrace();
				} catch (RetrofitError e) {
					e.printStackTrace();
				}

				if (cities != null && cities.size() > 0) {
					// Only the first suggestion is used.
					LocationAutocompleteData location = cities.get(0);

					LocationResult locationResult = new LocationResult();
					locationResult.setName(location.text);
					locationResult.setDetails(location.shortText);
					locationResult.setRegionId(location.regionId);
					locationResult.setCityId(location.id);
					locationResult.setDistrictId(location.districtId);
					locationResult.setMyLocation(true);
					return locationResult;
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(LocationResult locationResult) {
			if (isAdded()) {
				if (locationResult != null) {
					// A found location is applied only when the list already has entries; with an
					// empty list it is discarded.
					if (regions != null && regions.size() > 0) {
						updateGpsLocation(locationResult);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// No city was found, so the placeholder stays at the top with nothing-found
					// details.
					LocationResult location = new LocationResult();
					location.setMyLocation(true);
					location.setName(getString(R.string.my_location));
					location.setDetails(getString(R.string.nothing_found));
					updateGpsLocation(location);
				}
			}

			// The tracker is stopped even when the fragment is no longer attached.
			gps.stopUsingGPS();
		}

	}

}
