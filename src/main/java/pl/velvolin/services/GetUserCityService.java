package pl.velvolin.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import pl.velvolin.config.Config;
import pl.velvolin.logic.CommunicationV2;

import retrofit.RetrofitError;
import retrofit.converter.ConversionException;

/**
 * Looks up the user's city from the current GPS position, stores it in Config.userLocation and
 * reports through a broadcast on BROADCAST.
 */
public class GetUserCityService extends IntentService {

    public static final String BROADCAST       = "pl.tablica.GetUserCityService";
    public static final String BROADCAST_READY = "pl.tablica.GetUserCityService.READY";
    public static final String BROADCAST_ERROR = "pl.tablica.GetUserCityService.ERROR";
    public static final String STATUS          = "status";
    GPSTracker gps;

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public GetUserCityService() {
        super("GetUserCityService");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns,
     * IntentService stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(GetUserCityService.BROADCAST);
        try {
            // get the location
            gps = new GPSTracker(getBaseContext());
            // When no location is available, no broadcast is sent at all.
            if (gps.canGetLocation()) {

                gps.getLocation();
                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();

                // Network and parsing failures are logged here and passed on to the error
                // broadcast below.
                try {
                    Config.userLocation = CommunicationV2.getCitySuggestions(String.valueOf(latitude), String.valueOf(longitude));
                } catch (ConversionException e) {
                    e.printStackTrace();
                    gps.stopUsingGPS();
                    throw e;
                } catch (RetrofitError e) {
                    e.printStackTrace();
                    gps.stopUsingGPS();
                    throw e;
                }

                // READY goes out only for a non-empty result.
                if ((Config.userLocation != null) && (Config.userLocation.size() > 0)) {
                    broadcastIntent.putExtra(GetUserCityService.STATUS, GetUserCityService.BROADCAST_READY);
                    sendBroadcast(broadcastIntent);
                }


            }
            gps.stopUsingGPS();
        } catch (Exception e) {
            broadcastIntent.putExtra(GetUserCityService.STATUS, GetUserCityService.BROADCAST_ERROR);
            broadcastIntent.putExtra("error", e.getMessage());
            sendBroadcast(broadcastIntent);
        }
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, GetUserCityService.class);
        context.startService(intent);
    }
}
