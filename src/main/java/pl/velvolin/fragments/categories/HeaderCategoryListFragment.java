/*
 * Adds a header row to the category list that shows the chosen city and opens a location chooser
 * when tapped. On resume it either starts GetUserCityService and listens for its broadcast, when
 * no location has been suggested or restored yet, or shows the city already held by the
 * application's shared parameters controller and asks a CategoryBaseFragment parent to reload.
 * Both the broadcast and a chooser result write city, district and region into that shared
 * controller; only the chooser result also saves them through LocationCache. List positions are
 * shifted by one to skip the header.
 */
package pl.velvolin.fragments.categories;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pl.velvolin.R;
import pl.velvolin.activities.LocationChooserActivity;
import pl.velvolin.application.TablicaApplication;
import pl.velvolin.config.Config;
import pl.velvolin.data.LocationAutocompleteData;
import pl.velvolin.data.ParamFieldsController;
import pl.velvolin.data.SimpleCategory;
import pl.velvolin.data.fields.LocationParameters;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.location.LocationResult;
import pl.velvolin.helpers.LocationCache;
import pl.velvolin.interfaces.OnCategoryListClickListener;
import pl.velvolin.services.GetUserCityService;

public class HeaderCategoryListFragment extends CategoryListFragment {
    protected View headerView;
    protected TextView cityLabel;
    protected ImageView cityImageView;

    /**
     * No arguments are set, so the inherited fields stay at level 0, not adding, with an empty
     * item list.
     */
    public static HeaderCategoryListFragment newInstance() {
        HeaderCategoryListFragment fragment = new HeaderCategoryListFragment();

        return fragment;
    }

    public static HeaderCategoryListFragment newInstance(ArrayList<SimpleCategory> categories) {
        HeaderCategoryListFragment fragment = new HeaderCategoryListFragment();
        Bundle args = new Bundle();
        // Only the item list is stored, so level and isAdding read as 0 and false in onCreate.
        args.putSerializable("categoryItems", categories);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered only in this branch, while onPause unregisters it every time.
        if (!Config.userLocationSuggested && !LocationCache.isLocationDataRestored()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("pl.tablica.GetUserCityService");
            getActivity().registerReceiver(getUserCityReceiver, filter);
            if (!LocationCache.isLocationDataRestored())
                GetUserCityService.startService(getActivity());
        } else {
            // Refreshes only when a city display value exists; an empty one becomes the
            // choose-city prompt in updateLocationHeader.
            if(TablicaApplication.getCurrentParametersController().getCity() != null && TablicaApplication.getCurrentParametersController().getCity().displayValue != null) {
                updateLocationHeader();
                updateCityCounter();
            }
        }
    }

    private void updateCityCounter() {
        // Does nothing unless the parent is a CategoryBaseFragment.
        Fragment f = getParentFragment();
        if(f != null && f instanceof CategoryBaseFragment)
            ((CategoryBaseFragment)f).forceReload();
    }

    /**
     * Needs cityLabel and cityImageView from initializeListBeforeAdapterSet. An empty name shows
     * the choose-city prompt with the tint removed; otherwise the city name with the valid-input
     * colour.
     */
    protected void updateLocationHeader() {
        if(TextUtils.isEmpty(TablicaApplication.getCurrentParametersController().getCity().displayValue)) {
            cityLabel.setText(getText(R.string.choose_city));
            cityImageView.setColorFilter(null);
        }else {
            cityLabel.setText(TablicaApplication.getCurrentParametersController().getCity().displayValue);
            cityImageView.setColorFilter(getResources().getColor(R.color.input_icon_valid));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Wrapped in try because the receiver isn't registered when onResume took its else branch,
        // and unregisterReceiver throws in that case.
        try {
            getActivity().unregisterReceiver(getUserCityReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void initializeListBeforeAdapterSet() {
        // Added as a ListView header, so it becomes row position 0 and every category row moves
        // down one.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_category_header, null);
        cityLabel = (TextView) headerView.findViewById(R.id.cityLabel);
        cityImageView = ((ImageView) headerView.findViewById(R.id.cityMark));
        getListView().addHeaderView(headerView);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Position 0 is the header and opens the location chooser with the parent fragment as
        // result target. Other rows are shifted: position 3 selects categoryItems.get(2), and the
        // listener also receives 2.
        if (position == 0) {
            LocationChooserActivity.startForResult(getParentFragment(), false);
        } else {
            position--;
            OnCategoryListClickListener listener = getCategoryClickListener();
            if (listener != null) {
                SimpleCategory cat = categoryItems.get(position);
                listener.onCategoryClicked(cat, position);
            }
        }
    }

    protected void onGetUserCityReceived() {
        // Uses only the first suggestion and requires the header view to exist.
        if (Config.userLocation != null && Config.userLocation.size() > 0 && headerView != null) {
            // Setting the flag stops later onResume calls from starting the service again.
            Config.userLocationSuggested = true;

            LocationAutocompleteData userLocation = Config.userLocation.get(0);
            TextView cityLabel = ((TextView) headerView.findViewById(R.id.cityLabel));
            cityLabel.setText(userLocation.text);
            ((ImageView) headerView.findViewById(R.id.cityMark)).setColorFilter(getActivity().getResources().getColor(R.color.input_icon_valid));

            // Unlike onActivityResult, this writes only the shared controller and not
            // LocationCache.
            ParameterField city = TablicaApplication.getCurrentParametersController().getCity();
            city.value = userLocation.id;
            city.displayValue = userLocation.text;
            TablicaApplication.getCurrentParametersController().getDistrict().value = userLocation.districtId;
            TablicaApplication.getCurrentParametersController().getRegion().value = userLocation.regionId;
        }
    }

    protected void onGetUserCityError(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    public BroadcastReceiver getUserCityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Status values other than the two shown are ignored.
            if (intent.getStringExtra("status").equals("pl.tablica.GetUserCityService.ERROR")) {
                onGetUserCityError(intent.getStringExtra("error"));
            } else if (intent.getStringExtra("status").equals("pl.tablica.GetUserCityService.READY")) {
                onGetUserCityReceived();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached when the parent forwards results, as MainPageCategoryBaseFragment does for
        // anything that isn't a category pick, since the chooser is started on the parent
        // fragment.
        if (resultCode == Activity.RESULT_OK && requestCode == 1237) {
            LocationResult locationResult = data.getParcelableExtra("location");
            Config.userLocationSuggested = true;

            ParamFieldsController controller = TablicaApplication.getCurrentParametersController();
            controller.getCity().value = locationResult.getCityId();
            controller.getCity().displayValue = locationResult.getName();
            controller.getDistrict().value = locationResult.getDistrictId();
            controller.getRegion().value = locationResult.getRegionId();

            // Distance isn't changed here but is saved with the new location so the cache holds
            // all four fields.
            LocationParameters locationParams = new LocationParameters(controller.getCity(),
                    controller.getDistrict(),
                    controller.getRegion(),
                    controller.getDistance());

            LocationCache.writeLocationData(getActivity(), locationParams);

            // Header and counts are refreshed only after the controller holds the new city.
            updateLocationHeader();
            updateCityCounter();
        }
    }
}
