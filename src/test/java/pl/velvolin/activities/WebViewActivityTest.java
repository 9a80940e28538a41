package pl.velvolin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import pl.velvolin.R;
import pl.velvolin.TestSupport;
import pl.velvolin.config.Config;
import pl.velvolin.fragments.myaccount.MyOlxFragment;
import pl.velvolin.interfaces.WebViewJSInterface;

/**
 * Site links opened in the app (job M3): a link of the site goes to WebViewActivity, which hands some to native
 * screens; a page talks to the app through the JS bridge "Android". WebView runs no page script here, so the test
 * calls the bridge as the page's script would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        Config.isLogged = false;
    }

    @After
    public void tearDown() {
        server.stop();
        Config.isLogged = false;
    }

    // M3: a site link to the account, with a one-time login, opens the account hub logged in.
    @Test
    public void accountLinkOpensTheHubLoggedIn() {
        String alog = server.store().newAlog(1001L);
        WebViewActivity web = openLink(Config.getBaseUrl() + "?action=account&alog=" + alog);
        assertTrue(web.isFinishing());
        Intent home = shadowOf(web).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        MyOlxFragment hub = (MyOlxFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        TestSupport.idleUntil(() -> hub.getView().findViewById(R.id.myolxmenu_container).getVisibility() == View.VISIBLE);
        assertEquals(Long.valueOf(1001L), server.store().tokens().get(Config.deviceToken));
        assertFalse(server.store().alogs().containsKey(alog));
    }

    // M3: a site link to the answers opens the messages over the home screen and closes the page.
    @Test
    public void answersLinkClosesThePage() {
        WebViewActivity web = openLink(Config.getBaseUrl() + "?action=answers&alog=" + server.store().newAlog(1001L));
        assertTrue(web.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    // M3: the page's script logs the app in and closes the page, goes home, or goes back.
    @Test
    public void pageScriptDrivesTheApp() {
        WebViewActivity web = openLink(Config.getDomain() + "i2/help/");
        bridge(web).sendAPIRequest("user_id=1001&closewebview=1");
        idle();
        assertTrue(Config.isLogged);
        assertTrue(web.isFinishing());

        web = openLink(Config.getDomain() + "i2/help/");
        bridge(web).sendAPIRequest("nativeView=index");
        idle();
        Intent home = shadowOf(web).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(web.isFinishing());

        web = openLink(Config.getDomain() + "i2/help/");
        bridge(web).sendAPIRequest("goBack=1");
        idle();
        assertTrue(web.isFinishing());
    }

    /** What the system does with a tapped link of the site: the app's activity for it, started with the link. */
    private static WebViewActivity openLink(String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        String handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(WebViewActivity.class.getName(), handler);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, view).setup().get();
        idle();
        return web;
    }

    private static WebViewJSInterface bridge(WebViewActivity web) {
        WebView view = (WebView) web.getSupportFragmentManager().findFragmentByTag("WEB").getView().findViewById(R.id.webView);
        return (WebViewJSInterface) shadowOf(view).getJavascriptInterface("Android");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
