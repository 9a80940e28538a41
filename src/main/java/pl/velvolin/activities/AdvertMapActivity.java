/*
 * Shows an advert's location on a Google map and, on request, draws a route from the user's
 * position to it. onCreate reads the Ad from saved state or the intent and finishes early if there
 * is no ad extra, no coordinates or no map. Otherwise it draws a marker or circle and builds a
 * location client that onStart connects and onStop disconnects. Location fixes only toggle the
 * my-location button. The route button runs GetRoute, which fetches directions off the UI thread
 * and passes them to drawDirections; routes are saved with the instance state so onResume can
 * redraw them after recreation.
 */
package pl.velvolin.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import pl.velvolin.R;
import pl.velvolin.config.Config;
import pl.velvolin.data.Ad;
import pl.velvolin.data.net.responses.directions.GoogleDirectionsResponse;
import pl.velvolin.data.net.responses.directions.MapLeg;
import pl.velvolin.data.net.responses.directions.MapRoute;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.helpers.ViewUtils;
import pl.velvolin.helpers.tasks.TasksUtils;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.services.GPSTracker;
import pl.velvolin.tracker.Trackers;
import pl.velvolin.tracker.trackers.pages.AdMapTrackPage;

public class AdvertMapActivity extends BaseActivity implements View.OnClickListener, LocationListener {

    private final static long DEFAULT_UPDATE_LOCATION_INTERVAL = 30 * 1000L;    // Access the API every 30s
    /**
     * Passed as the request's expiration duration in onConnected; since onConnected runs after
     * every reconnect, each return to the foreground starts a fresh hour of updates.
     */
    private final static long DEFAULT_TERMINATE_SAT_FINDING = 60 * 60 * 1000L;  // Stop after 1 hour
    
    /**
     * Both colours are read in onCreate only when the ad has coordinates, and are used just for
     * the area circle.
     */
    private int circleFillColor;
    private int circleStrokeColor;

    // Map objects
    protected SupportMapFragment mapFragment;
    protected GoogleMap map;
    protected Ad ad;
    /**
     * Filled either by a GetRoute result or from saved state; drawDirections only ever draws the
     * first entry.
     */
    protected ArrayList<MapRoute> routes;
    /**
     * Base line and coloured line are both added in drawDirections, base first, so the coloured
     * one lies on top; the references let a redraw remove the old pair.
     */
    private Polyline routePolylineBase;
    private Polyline routePolyline;

    // Buttons and information views
    protected View loadIndicator;
    protected View showRouteBtn;
    protected View btnRouteContainer;
    protected TextView routeInfo;

    /**
     * The ad travels as a Parcelable extra under "ad", the same key onCreate checks. CLEAR_TOP
     * drops any activities above an existing instance of this screen in the task.
     */
    public static void startActivity(Context context, Ad advert) {
        Intent intent = new Intent(context, AdvertMapActivity.class);
        intent.putExtra("ad", advert);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Set action bar with proper background
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        int standardAbColor = getResources().getColor(R.color.menubar_background);
        // Keeps the bar's RGB but sets alpha to 180 of 255, so the map shows through;
        // setMapPadding adds the bar height to the top padding for this reason.
        int moreTransparentAbColor = Color.argb(180, Color.red(standardAbColor), Color.green(standardAbColor),
                Color.blue(standardAbColor));
        ColorDrawable background = new ColorDrawable(moreTransparentAbColor);
        getSupportActionBar().setBackgroundDrawable(background);

        // Fetch received ad
        if (!getIntent().hasExtra("ad")) {
            finish();
            return;
        }

        // Saved state wins over the intent so a recreated screen keeps the ad it was showing.
        if (savedInstanceState != null && savedInstanceState.containsKey("ad")) {
            ad = savedInstanceState.getParcelable("ad");
        } else {
            ad = getIntent().getParcelableExtra("ad");
        }

        // Routes restored here are drawn in onResume, not in onCreate.
        if (savedInstanceState != null && savedInstanceState.containsKey("routes")) {
            routes = savedInstanceState.getParcelableArrayList("routes");
        }

        // Both coordinates are boxed and may be null; a missing one ends the screen with a toast.
        if (ad.map_lat != null && ad.map_lon != null) {

            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // A null map ends the screen. mGoogleApiClient then stays null, which is why onStart
            // and onStop check it.
            map = mapFragment.getMap();

            circleStrokeColor = getResources().getColor(R.color.map_circle);
            circleFillColor = getResources().getColor(R.color.map_circle_fill);

            if (map == null) {
                ToastUtil.show(this, R.string.map_app_not_found);
                finish();
            } else {
                setMapPadding(true);
                Trackers.track(AdMapTrackPage.class, this);

                LatLng adLocation = new LatLng(ad.map_lat, ad.map_lon);
                map.setMyLocationEnabled(true);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(adLocation, ad.map_zoom));

                // Add the circle to the map or not?
                int radius = (int) (ad.map_radius * 1000);
                if (!ad.map_show_detailed) {
                    radius = 2500;
                }

                if (radius == 0) {
                    map.addMarker(new MarkerOptions()
                            .title(ad.title)
                            .snippet(ad.description)
                            .position(adLocation));
                } else {
                    CircleOptions circleOptions = new CircleOptions()
                            .center(new LatLng(ad.map_lat, ad.map_lon));

                    circleOptions.radius(radius);
                    circleOptions.strokeWidth(5);
                    circleOptions.strokeColor(circleStrokeColor).fillColor(circleFillColor);
                    map.addCircle(circleOptions);
                }

                // Set the map type to normal.
                UiSettings mapSettings = map.getUiSettings();
                mapSettings.setCompassEnabled(true);
                mapSettings.setZoomControlsEnabled(true);
                mapSettings.setMyLocationButtonEnabled(true);
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                // Fill buttons and info views
                showRouteBtn = findViewById(R.id.btnRoute);
                showRouteBtn.setOnClickListener(this);
                loadIndicator = findViewById(R.id.loadIndicator);
                btnRouteContainer = findViewById(R.id.btnRouteContainer);
                routeInfo = (TextView) findViewById(R.id.routeInfo);

                mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                        .addConnectionCallbacks(locationConnectionCallbacks)
                        .addOnConnectionFailedListener(connectionFailListener).build();

                // No fix has arrived yet, so currentLocation is normally null here. That disables
                // the my-location button enabled above until onLocationChanged supplies a
                // location.
                setMapPositionButtonBaseOnLocation();
            }
        } else {
            ToastUtil.show(this, R.string.location_not_found);
            finish();
        }
    }

    /**
     * Top padding is the action bar height plus the base padding, keeping controls out from under
     * the translucent bar. A true argument reserves the larger bottom padding for the route bar;
     * drawDirections passes false.
     */
    private void setMapPadding(boolean bottomBarVisible) {
        Resources res = getResources();

        int paddingSize = res.getDimensionPixelSize(R.dimen.mapButtonsPadding);
        int paddingBottomSize = res.getDimensionPixelSize(R.dimen.mapButtonsPaddingBottom);
        int paddingTopSize = (int) ViewUtils.resolveActionBarHeight(this);

        if (map != null) {
            if (bottomBarVisible) {
                map.setPadding(paddingSize, paddingTopSize + paddingSize, paddingSize, paddingBottomSize);
            } else {
                map.setPadding(paddingSize, paddingTopSize + paddingSize, paddingSize, paddingSize);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Routes restored from saved state and not yet drawn are drawn now and drawn again once, on
        // the next camera change. The listener removes itself so it fires only that one time.
        if (!Helpers.isEmpty(routes) && routePolyline == null) {
            // Redraw the restored routes once after the next camera change
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    drawDirections(routes);
                    map.setOnCameraChangeListener(null);
                }
            });

            // drawDirections sets routePolyline, so the null check above keeps later resumes from
            // drawing the same routes again.
            drawDirections(routes);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The client is created only in the branch where the map exists.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("ad", ad);
        outState.putParcelableArrayList("routes", routes);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRoute:
                // A new task is built on every click because an AsyncTask instance can run only
                // once. The empty array matches doInBackground, which ignores its params.
                GetRoute GetRouteTask = new GetRoute();

                TasksUtils.executeOnExecutorIfNewerAndroid(GetRouteTask, new String[0]);
                break;
            default:
                break;
        }
    }

    // Geolocation services

    public Location currentLocation;
    private GoogleApiClient mGoogleApiClient;

    GoogleApiClient.ConnectionCallbacks locationConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            // Asks for balanced-power updates delivered to this activity's onLocationChanged.
            LocationRequest locationRequest = LocationRequest.create()
                    .setInterval(DEFAULT_UPDATE_LOCATION_INTERVAL)
                    .setExpirationDuration(DEFAULT_TERMINATE_SAT_FINDING)
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, AdvertMapActivity.this);
        }

        @Override
        public void onConnectionSuspended(int i) {

        }
    };

    GoogleApiClient.OnConnectionFailedListener connectionFailListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {

        }
    };

    @Override
    public void onLocationChanged(Location location) {
        // A null location clears the stored fix but leaves the button as it was; only a real fix
        // updates it.
        if (location == null) {
            currentLocation = null;
        } else {
            currentLocation = location;
            setMapPositionButtonBaseOnLocation();
        }
    }

    /**
     * The my-location button is enabled only while a fix is known.
     */
    private void setMapPositionButtonBaseOnLocation() {
        if (map != null) {
            UiSettings mapSettings = map.getUiSettings();
            if (currentLocation != null) {
                mapSettings.setMyLocationButtonEnabled(true);
            } else {
                mapSettings.setMyLocationButtonEnabled(false);
            }
        }
    }


    // Routing methods

    protected void drawDirections(List<MapRoute> routes) {
        // Callers must pass a non-empty list; both check with Helpers.isEmpty first. Bounds come
        // from getPathList, while the polylines use route.directions.
        MapRoute route = routes.get(0);
        LatLngBounds bounds = generateBoundsForRoute(route.getPathList());

        PolylineOptions polylineBase = new PolylineOptions();
        polylineBase.geodesic(true);
        polylineBase.addAll(route.directions);
        polylineBase.color(Color.BLACK);

        polylineBase.width(getResources().getDimension(R.dimen.map_route_line_stroke_width));

        PolylineOptions polyline = new PolylineOptions();
        polyline.geodesic(true);
        polyline.addAll(route.directions);
        polyline.color(getResources().getColor(R.color.map_route));

        polyline.width(getResources().getDimension(R.dimen.map_route_line_width));

        // The previous pair is removed first, so redraws from onResume, the one-shot camera
        // listener or a new fetch do not stack lines.
        if (routePolylineBase != null) {
            routePolylineBase.remove();
        }
        if (routePolyline != null) {
            routePolyline.remove();
        }
        routePolylineBase = map.addPolyline(polylineBase);
        routePolyline = map.addPolyline(polyline);

        if (routeInfo != null) {
            // Shows the first leg's distance and duration text. The button stays visible but
            // disabled so the same route is not fetched again.
            if (route.legs != null && route.legs.size() > 0) {
                MapLeg leg = route.legs.get(0);
                routeInfo.setText(leg.distance.text + ", " + leg.duration.text);
                showRouteBtn.setVisibility(View.VISIBLE);
                showRouteBtn.setEnabled(false);
            }

            // Runs even without legs, shrinking the bottom padding to the base value.
            setMapPadding(false);
        }
        // This overload takes an explicit size, the full display here with 70 px padding, so it
        // can run before the map view is laid out.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 70));
    }

    protected LatLngBounds generateBoundsForRoute(List<LatLng> points) {
        // LatLngBounds.Builder.build throws if no point was included, so an empty path list fails
        // here.
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (LatLng latLng : points) {
            boundsBuilder.include(latLng);
        }

        return boundsBuilder.build();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and touch the views; doInBackground runs
     * on a worker and only reads gps and ad.
     */
    protected class GetRoute extends AsyncTask<String, Void, TaskResponse<GoogleDirectionsResponse>> {

        protected GPSTracker gps;

        @Override
        protected void onPreExecute() {
            loadIndicator.setVisibility(View.VISIBLE);
            showRouteBtn.setVisibility(View.INVISIBLE);

            // The tracker is created on the UI thread before the background step reads its
            // coordinates.
            gps = new GPSTracker(AdvertMapActivity.this);

            // check if GPS enabled
            if (gps.canGetLocation()) {
                gps.getLocation();
            }
        }

        @Override
        protected TaskResponse<GoogleDirectionsResponse> doInBackground(String... params) {
            TaskResponse<GoogleDirectionsResponse> response = new TaskResponse<>();

            // Config.cityLat and cityLon are the start point whenever GPS cannot supply one.
            double latitude = Config.cityLat;
            double longitude = Config.cityLon;

            // check if GPS enabled
            if (gps.canGetLocation()) {
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
            }

            try {
                // Any failure is stored in response.error instead of thrown, so onPostExecute
                // decides what the user sees.
                response.data = CommunicationV2.getDirections(latitude, longitude, ad.map_lat.floatValue(), ad.map_lon.floatValue());
            } catch (Exception e) {
                response.error = e;
            }

            return response;
        }

        @Override
        protected void onPostExecute(TaskResponse<GoogleDirectionsResponse> received) {
            if (received.error == null) {
                // routes is replaced even by an empty list, so saved state always holds the latest
                // result.
                routes = received.data.routes;

                if (!Helpers.isEmpty(routes)) {
                    drawDirections(routes);
                } else {
                    // An empty result hides the button and its container for good; the error
                    // branch below shows them again so the user can retry.
                    if (showRouteBtn != null) {
                        btnRouteContainer.setVisibility(View.GONE);
                        showRouteBtn.setVisibility(View.GONE);
                    }

                    ToastUtil.show(AdvertMapActivity.this, R.string.route_bot_found);
                }

            } else {
                ToastUtil.show(AdvertMapActivity.this, R.string.connection_error);

                if (showRouteBtn != null) {
                    btnRouteContainer.setVisibility(View.VISIBLE);
                    showRouteBtn.setVisibility(View.VISIBLE);
                }
            }

            // The indicator is hidden on every path, success or failure.
            loadIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int itemId = item.getItemId();

        // Up navigation simply finishes this screen rather than starting a parent activity.
        if (itemId == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
