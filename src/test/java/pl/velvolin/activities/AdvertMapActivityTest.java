package pl.velvolin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import pl.velvolin.R;
import pl.velvolin.TestSupport;

/** The ad on a map with a driving route (D4). */
@RunWith(RobolectricTestRunner.class)
public class AdvertMapActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<AdvertMapActivity> controller;

    private AdvertMapActivity openMap(long id) {
        SingleAdActivity ad = AdScreens.openSingleAd(server, id);
        ad.findViewById(R.id.btnMap).performClick();
        Intent intent = shadowOf(ad).getNextStartedActivity();
        controller = Robolectric.buildActivity(AdvertMapActivity.class, intent).setup().visible();
        return controller.get();
    }

    // D4: the ad's area shows on the map; the route from the user's city is drawn with its distance and time
    @Test
    public void mapAndRoute() {
        final AdvertMapActivity a = openMap(5002);
        SupportMapFragment map = (SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map);
        assertEquals(1, map.getMap().getCircles().size());

        a.findViewById(R.id.btnRoute).performClick();
        final TextView info = (TextView) a.findViewById(R.id.routeInfo);
        TestSupport.idleUntil(() -> info.getText().length() > 0);
        assertTrue(info.getText().toString(), info.getText().toString().matches("\\d+ km, \\d+ h \\d+ min"));
        assertEquals(2, map.getMap().getPolylines().size());
        assertEquals(21, map.getMap().getPolylines().get(0).getPoints().size());
        assertTrue(!a.findViewById(R.id.btnRoute).isEnabled());

        // the user leaves the screen and comes back: the route is drawn once
        controller.pause().stop().restart().resume();
        assertEquals(2, map.getMap().getPolylines().size());
    }

    // D4 rule: an ad without a known place has no map
    @Test
    public void adWithoutPlaceHasNoMap() {
        server.store().ad("5002").cityId = null;
        server.store().ad("5002").regionId = null;
        AdvertMapActivity a = openMap(5002);
        assertEquals(a.getString(R.string.location_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
