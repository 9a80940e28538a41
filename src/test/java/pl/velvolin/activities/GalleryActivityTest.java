/*
 * Checks that tapping an ad's second photo opens the full-screen gallery on that photo. The test
 * seeds the backend store with a two-slot photo bucket linked to ad 5002 and opens the single-ad
 * screen. It then builds GalleryActivity by hand from the intent the ad screen started, and
 * inspects its pager, the photo URLs carried in the intent and the zoomable PhotoView inside the
 * pager.
 */
package pl.velvolin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import backend.BackendServer;
import backend.Store;
import pl.velvolin.R;
import pl.velvolin.TestSupport;
import uk.co.senab.photoview.PhotoView;

/** The ad's photos full-screen (D3). */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * A new backend per test, so the photo bucket seeded here reaches no other test.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // D3: tapping the ad's second photo opens the zoomable gallery at that photo
    @Test
    public void tappedPhotoOpensFullScreen() throws Exception {
        // Each slot needs a file in the store's file folder; two bytes are written for each of the
        // two slots.
        Store.Photos photos = new Store.Photos();
        photos.key = "p5002";
        for (String slot : new String[] {"1", "2"}) {
            Files.write(server.store().files().resolve("p5002-" + slot + ".jpg"), new byte[] {(byte) 0xFF, (byte) 0xD8});
            photos.slots.put(slot, "p5002-" + slot + ".jpg");
        }
        server.store().photos().put(photos.key, photos);
        // Linking the bucket's key to the ad is what makes the ad's screen list these photos.
        server.store().ad("5002").riakKey = photos.key;

        SingleAdActivity ad = AdScreens.openSingleAd(server, 5002);
        ViewPager row = (ViewPager) ad.findViewById(R.id.galleryPager);
        // One page per seeded slot.
        assertEquals(2, row.getAdapter().getCount());
        ((ViewGroup) row).getChildAt(1).performClick();

        // The click only records the intent, so the gallery is built from it by hand.
        Intent intent = shadowOf(ad).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().visible().get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery2);
        assertEquals(2, pager.getAdapter().getCount());
        // Index 1 is the second photo, the one that was tapped.
        assertEquals(1, pager.getCurrentItem());
        // The URL carries this test's server port and slot 2 of the bucket p5002.
        assertTrue(intent.getStringArrayListExtra("photos").get(1).startsWith(
                "http://127.0.0.1:" + server.getPort() + "/files/photos/p5002_2_"));
        assertNotNull(TestSupport.find(pager, PhotoView.class));
    }
}
