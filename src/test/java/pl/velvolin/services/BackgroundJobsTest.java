/*
 * Runs the app's background services under Robolectric against a local backend that is started
 * before each test and stopped after it. Each test either lets the app start a service and then
 * runs it from the application's started-service queue (runStarted), or runs a service directly
 * (runService). Both then idle the main looper, so the UI updates the service posted are applied
 * before the assertions. setUp maps the device token to user 1001, which the sync and rating tests
 * expect back. Profiler steps are checked through the log lines written under the timer tag.
 */
package pl.velvolin.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;
import backend.BackgroundRoutes;
import backend.ObservedRoutes;
import pl.velvolin.R;
import pl.velvolin.TestSupport;
import pl.velvolin.activities.MainActivity;
import pl.velvolin.activities.PostAdActivity;
import pl.velvolin.application.TablicaApplication;
import pl.velvolin.config.Config;
import pl.velvolin.data.ObservedAdsManager;
import pl.velvolin.data.ObservedSearchesManager;
import pl.velvolin.data.UserNameManager;
import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.helpers.FileCache;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.profiler.ProfilerKeys;

/** Background services and work with no screen of their own (jobs M1, M2, M4, M5). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * The name under which the cached definitions are read back; it includes
     * Config.parametersVersion, so it names the entry for the current parameters version.
     */
    private static final String CACHE = "parametersDefinitions" + Config.parametersVersion;

    private BackendServer server;
    private Application app;
    private PostAdActivity post;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        // Maps the app's device token to user 1001, so requests carrying that token are treated as
        // this user.
        server.store().tokens().put(Config.deviceToken, 1001L);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // M1: the post-ad screen waits for the parameter definitions, which the service downloads and caches.
    @Test
    public void parametersAreDownloadedAndCached() throws Exception {
        openPostAd();
        // The loading indicator is already up before the service runs, so the screen waits for the
        // service's result.
        assertEquals(View.VISIBLE, post.findViewById(R.id.loadIndicator).getVisibility());
        runStarted(ParametersService.class);
        // Idles until the form shows and the indicator is gone, because the screen only reacts
        // once the service's result is handled on the main looper.
        TestSupport.idleUntil(() -> post.findViewById(R.id.container).getVisibility() == View.VISIBLE
            && post.findViewById(R.id.loadIndicator).getVisibility() != View.VISIBLE);
        // Fetches the definitions from the backend with Jackson and counts the parameters array,
        // so both the in-memory copy and the cached copy are compared with what is actually
        // served.
        int served = new ObjectMapper().readTree(new URL(Config.getBaseUrl() + "definitions/parameters/?json=1"))
            .get("parameters").size();
        assertEquals(served, TablicaApplication.getParametersController().getParameters().parameters.size());
        assertEquals(served, FileCache.readParameters(app, CACHE, 0).parameters.size());
    }

    // M1's error path: with the server down and nothing cached the screen offers a retry, which loads them.
    @Test
    public void parametersRetryAfterAnError() throws Exception {
        // Keeps the port so the backend can be restarted at the same address the app's requests go
        // to.
        int port = server.getPort();
        server.stop();
        openPostAd();
        runStarted(ParametersService.class);
        // With no server and no cache the service fails, and the screen shows its error layout.
        assertEquals(View.VISIBLE, post.findViewById(R.id.adPostFormErrorLayout).getVisibility());
        // Restarts on a new temporary directory, so the new backend keeps its data in a fresh
        // place; tearDown stops this instance.
        server = BackendServer.start(port, Files.createTempDirectory("backend"));
        post.findViewById(R.id.errorButtonMessage).performClick();
        // The retry click starts the service again, so it has to be taken from the started queue
        // and run once more.
        runStarted(ParametersService.class);
        assertNotNull(TablicaApplication.getParametersController().getParameters());
        assertEquals(View.GONE, post.findViewById(R.id.adPostFormErrorLayout).getVisibility());
    }

    // M5 (and M1's cache): the profiler times each step; a second load comes from the cache, not the network.
    @Test
    public void profilerTimesTheCachedLoad() {
        runService(ParametersService.class, new Intent(app, ParametersService.class));
        // With no cache, a first load stops four timers: the cache lookup, the download, the
        // store, and last the whole load, which encloses the other three.
        assertEquals(Arrays.asList(ProfilerKeys.OBTAINING_PARAMETERS_FROM_CACHE, ProfilerKeys.OBTAINING_PARAMETERS_FROM_INTERNET,
            ProfilerKeys.STORE_PARAMETERS_TO_CACHE, ProfilerKeys.OBTAINING_PARAMETERS), timers());
        // Clears the log so that only the second run's timers are read.
        ShadowLog.clear();
        // Drops the in-memory definitions so the second run has to load them again.
        TablicaApplication.getParametersController().setParameters(null);
        // With the server stopped, the second load can only succeed from the file written by the
        // first run.
        server.stop();
        runService(ParametersService.class, new Intent(app, ParametersService.class));
        // A cache hit skips the download and store timers.
        assertEquals(Arrays.asList(ProfilerKeys.OBTAINING_PARAMETERS_FROM_CACHE, ProfilerKeys.OBTAINING_PARAMETERS), timers());
        assertNotNull(TablicaApplication.getParametersController().getParameters());
    }

    // M2: the sync service stores the user's name and the observed counters the server computes.
    @Test
    public void userDetailsSyncStoresNameAndCounters() {
        ObservedRoutes.ObservedAds observed = new ObservedRoutes.ObservedAds();
        observed.ids.addAll(Arrays.asList("5002", "5003"));
        // Seeds two observed ads for user 1001, so the synced counter has a known value to match.
        server.store().table("observedAds", ObservedRoutes.ObservedAds.class).put("user:1001", observed);
        // startService only queues the intent; runStarted then does the system's part and runs it.
        UserDetailsSyncIntentService.startService(app);
        runStarted(UserDetailsSyncIntentService.class);
        assertEquals(server.store().user(1001L).name, UserNameManager.getUsername());
        assertEquals("1001", UserNameManager.getNumericUserId());
        assertEquals(2, ObservedAdsManager.getCount());
        assertTrue(ObservedAdsManager.isFavorited("5003"));
        // No observed searches were seeded, so the count comes back as zero.
        assertEquals(Integer.valueOf(0), ObservedSearchesManager.getCount());
    }

    // M2's rule: when the server can't be reached nothing stored changes.
    @Test
    public void userDetailsSyncKeepsTheNameWhenTheServerIsDown() {
        UserNameManager.setUsername("Anna K.");
        server.stop();
        // Runs the service directly; with the server down, its failed request must leave the
        // stored name as it was.
        runService(UserDetailsSyncIntentService.class, new Intent(app, UserDetailsSyncIntentService.class));
        assertEquals("Anna K.", UserNameManager.getUsername());
    }

    // M4: the rating goes to the server's feedback form, stored with the user who sent it.
    @Test
    public void rateTheApp() {
        // The device token is the one setUp mapped to user 1001.
        BaseResponse answer = CommunicationV2.sendRate("Works well", "5", "12", Config.deviceToken, "0");
        assertTrue(answer.isSucceeded());
        BackgroundRoutes.Feedback sent = server.store().table("feedback", BackgroundRoutes.Feedback.class).values()
            .iterator().next();
        // the form's fields in sendRate's order: email, description, rating, device info, app info
        assertEquals(Arrays.asList("Works well", "5", "12", Config.deviceToken, "0"),
            Arrays.asList(sent.email, sent.description, sent.rating, sent.deviceInfo, sent.appInfo));
        // The user comes from the token, because no field of the form carries an id.
        assertEquals(Long.valueOf(1001L), sent.userId);
        // A form with all fields empty is refused.
        assertFalse(CommunicationV2.sendRate("", "", "", Config.deviceToken, "0").isSucceeded());
    }

    /** The post-ad screen, from the home screen's button. */
    private void openPostAd() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the home screen's start-up work finish before its button is clicked.
        idle();
        main.findViewById(R.id.postAdButton).performClick();
        // Robolectric does not launch activities itself, so the post-ad screen is built from the
        // intent the click started.
        post = Robolectric.buildActivity(PostAdActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
    }

    /** The timers the profiler stopped, in order. */
    private static List<String> timers() {
        // Drops each message's first character and cuts at its first colon to leave the timer key;
        // a message with no colon would make substring throw.
        return ShadowLog.getLogsForTag("Tab::Timer ").stream()
            .map(l -> l.msg.substring(1, l.msg.indexOf(':'))).collect(Collectors.toList());
    }

    /** Plays the system's part: runs the started service of that class. */
    private void runStarted(Class<? extends IntentService> service) {
        Intent intent;
        // Takes intents in the order they were started; intents for other services that come
        // before the wanted one are consumed and dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                runService(service, intent);
                return;
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    private static void runService(Class<? extends IntentService> service, Intent intent) {
        // Creates the service and calls handleIntent on the test thread, so its work finishes
        // before this call returns.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
        idle();
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as UI updates posted by a service.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
