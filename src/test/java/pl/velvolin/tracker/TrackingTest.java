package pl.velvolin.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.atinternet.tag.ATParams;
import com.google.android.gms.tagmanager.DataLayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import pl.velvolin.TestSupport;
import pl.velvolin.R;
import pl.velvolin.activities.MainActivity;
import pl.velvolin.activities.WebViewActivity;
import pl.velvolin.interfaces.WebViewJSInterface;

/**
 * Screen and event tracking (job N1). The tracking services are not reached from this host; their stand-ins are
 * watched here (AT Internet's page tags, Tag Manager's data layer) to see what the app hands them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TrackingTest.AtPages.class, TrackingTest.TagManagerEvents.class})
public class TrackingTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        AtPages.sent.clear();
        TagManagerEvents.pushed.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // N1: the start sets the trackers up; the home screen's view reaches them, and so do a page's view and event.
    @Test
    public void screensAndEventsReachTheTrackers() {
        assertTrue(Atinternet.initialized);
        // Google Analytics and AdX need Play services, which this host has not
        assertFalse(Trackers.isPlayServicesAvailable());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(Arrays.asList("home"), AtPages.sent);
        assertEquals(Arrays.asList("openScreen {screenName=home}"), TagManagerEvents.pushed);

        // a page of the site reports its own view and event through the JS bridge
        WebViewActivity.startWebViewActivityWithPartialUrlAndParams(main, "help", "Help");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView view = (WebView) web.getSupportFragmentManager().findFragmentByTag("WEB").getView().findViewById(R.id.webView);
        ((WebViewJSInterface) shadowOf(view).getJavascriptInterface("Android")).sendAPIRequest("pv=help&event=Successful_Post");
        idle();
        assertEquals(Arrays.asList("home", "help"), AtPages.sent);
        assertEquals(Arrays.asList("openScreen {screenName=home}", "Successful_Post {}"), TagManagerEvents.pushed);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records the pages AT Internet's tags are sent for. */
    @Implements(ATParams.class)
    public static class AtPages {
        static final List<String> sent = new ArrayList<>();
        private String page;

        @Implementation
        protected void setPage(String page) {
            this.page = page;
        }

        @Implementation
        protected void xt_sendTag() {
            sent.add(page);
        }
    }

    /** Records what is pushed into Tag Manager's data layer. */
    @Implements(DataLayer.class)
    public static class TagManagerEvents {
        static final List<String> pushed = new ArrayList<>();

        @Implementation
        protected void pushEvent(String event, Map<String, Object> update) {
            pushed.add(event + " " + update);
        }
    }
}
