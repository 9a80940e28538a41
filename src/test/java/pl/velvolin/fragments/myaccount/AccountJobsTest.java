package pl.velvolin.fragments.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import backend.Store;
import pl.velvolin.R;
import pl.velvolin.TestSupport;
import pl.velvolin.activities.LoginWebViewActivity;
import pl.velvolin.activities.MainActivity;
import pl.velvolin.activities.RegisterActivity;
import pl.velvolin.activities.RemindPasswordActivity;
import pl.velvolin.activities.WebViewActivity;
import pl.velvolin.config.Config;
import pl.velvolin.data.UserNameManager;
import pl.velvolin.fragments.NavigationDrawerFragment;
import pl.velvolin.fragments.SuccessFragment;
import pl.velvolin.widgets.inputs.InputCheckbox;
import pl.velvolin.widgets.inputs.InputTextEdit;

/** The account hub from the side menu's account row: logins, register, password, logout, wallet (jobs H1-H10). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private BackendServer server;
    private MainActivity main;
    private MyOlxFragment hub;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        Config.isLogged = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // H1: a logged device sees its counters, computed from its ads.
    @Test
    public void hubShowsTheCountersOfTheLoggedUser() {
        Store.User anna = logDeviceIn();
        server.store().ads().values().stream().filter(a -> a.userId == anna.id).findFirst().get().status = "waiting";
        openHub();
        TestSupport.idleUntil(this::menuShown);
        assertEquals("3", text(R.id.ads_active_counter));
        assertEquals("1", text(R.id.ads_waiting_counter));
        assertFalse(shown(R.id.login_container));
        assertEquals(anna.name, UserNameManager.getUsername());
    }

    // H2 (and H1's 403): not logged, the hub shows the login form; a wrong password is refused once, then the right one opens the hub.
    @Test
    public void emailLoginAfterOneWrongPassword() {
        View form = openLoginForm();
        login(form, "anna@example.com", "wrong-password");
        TestSupport.idleUntil(() -> input(form, R.id.edtPassword).isError());
        assertTrue(shown(R.id.login_container));
        login(form, "anna@example.com", "secret1");
        TestSupport.idleUntil(this::menuShown);
        assertEquals(server.store().userByEmail("anna@example.com").id, (long) server.store().tokens().get(Config.deviceToken));
        assertTrue(Config.isLogged);
    }

    // H3: Facebook's session gives a token; the backend logs in the identity it names.
    @Test
    public void facebookLogin() {
        openLoginForm().findViewById(R.id.btnFacebookLogin).performClick();
        TestSupport.idleUntil(this::menuShown);
        assertTrue(deviceUser().external.startsWith("facebook:"));
    }

    // H4: the Google+ sign-in connects, its token logs the local account in.
    @Test
    public void googlePlusLogin() {
        View button = openLoginForm().findViewById(R.id.btnGooglePlusLogin);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        TestSupport.idleUntil(this::menuShown);
        assertTrue(deviceUser().external.startsWith("google:"));
    }

    // H5: the partner login dialog logs in with its own login and password and closes.
    @Test
    public void partnerLoginDialog() {
        openLoginForm().findViewById(R.id.btnAllegroLogin).performClick();
        idle();
        Fragment login = hub.getChildFragmentManager().findFragmentById(R.id.login_container);
        DialogFragment dialog = (DialogFragment) login.getChildFragmentManager().findFragmentByTag("login_allegro");
        login(dialog.getDialog().getWindow().getDecorView(), "partner-anna", "pass123");
        TestSupport.idleUntil(this::menuShown);
        assertFalse(dialog.isAdded());
        assertEquals("allegro:partner-anna", deviceUser().external);
    }

    // H6: the web login page logs the device in and ends on the success URL; the hub then opens.
    @Test
    public void webLogin() throws Exception {
        openLoginForm().findViewById(R.id.btnWebLogin).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        LoginWebViewActivity web = Robolectric.buildActivity(LoginWebViewActivity.class, started.intent).setup().get();
        String end = submitWebLogin(web, "secret1");
        assertTrue(end, end.startsWith("http://localhost/success?user_id="));
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        TestSupport.idleUntil(this::menuShown);
        assertEquals("anna@example.com", deviceUser().email);
    }

    // H6's error path: a refused web login toasts the page's message and stays on the page.
    @Test
    public void refusedWebLoginStaysOnThePage() throws Exception {
        openLoginForm().findViewById(R.id.btnWebLogin).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        LoginWebViewActivity web = Robolectric.buildActivity(LoginWebViewActivity.class, intent).setup().get();
        String end = submitWebLogin(web, "wrong-password");
        assertTrue(end, end.startsWith("http://localhost/error?msg="));
        assertEquals("Wrong e-mail address or password", ShadowToast.getTextOfLatestToast());
        assertFalse(web.isFinishing());
        assertFalse(server.store().tokens().containsKey(Config.deviceToken));
    }

    // H7: register from the login form; the server stores the user (not logged in) and a success screen follows.
    @Test
    public void register() {
        openLoginForm().findViewById(R.id.btnCreateAccount).performClick();
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View form = fillAccountForm(screen, "new@example.com", "newpass1");
        ((InputCheckbox) form.findViewById(R.id.rulesAggrementCheckbox)).setValue("1");
        form.findViewById(R.id.btnRegister).performClick();
        TestSupport.idleUntil(() -> shows(screen, SuccessFragment.class));
        Store.User u = server.store().userByEmail("new@example.com");
        assertEquals(Store.hash("newpass1"), u.password);
        assertFalse(server.store().tokens().containsKey(Config.deviceToken));
    }

    // H7's rule: without accepting the rules the server refuses; its message is toasted and nothing is stored.
    @Test
    public void registerWithoutRulesIsRefused() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fillAccountForm(screen, "new@example.com", "newpass1").findViewById(R.id.btnRegister).performClick();
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Accept the rules to register", ShadowToast.getTextOfLatestToast());
        assertNull(server.store().userByEmail("new@example.com"));
    }

    // H8: a new password for a registered e-mail, from the login form; it is the one the server checks now.
    @Test
    public void remindPassword() {
        openLoginForm().findViewById(R.id.btnRemindPassword).performClick();
        RemindPasswordActivity screen = Robolectric.buildActivity(RemindPasswordActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        fillAccountForm(screen, "anna@example.com", "newpass1").findViewById(R.id.btnRestorePassword).performClick();
        TestSupport.idleUntil(() -> shows(screen, SuccessFragment.class));
        assertEquals(Store.hash("newpass1"), server.store().userByEmail("anna@example.com").password);
    }

    // H8 error path: with the server out of reach the form says so and stays.
    @Test
    public void remindPasswordWithoutServer() {
        openLoginForm().findViewById(R.id.btnRemindPassword).performClick();
        RemindPasswordActivity screen = Robolectric.buildActivity(RemindPasswordActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        server.stop();
        fillAccountForm(screen, "anna@example.com", "newpass1").findViewById(R.id.btnRestorePassword).performClick();
        TestSupport.idleUntil(() -> screen.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shows(screen, SuccessFragment.class));
    }

    // H9: log out from the hub's menu: the server forgets the device, the login form comes back.
    @Test
    public void logout() {
        logDeviceIn();
        openHub();
        TestSupport.idleUntil(this::menuShown);
        shadowOf(main).clickMenuItem(R.id.action_logout);
        TestSupport.idleUntil(() -> shown(R.id.login_container));
        assertEquals(main.getString(R.string.logout_successfully), ShadowToast.getTextOfLatestToast());
        assertFalse(server.store().tokens().containsKey(Config.deviceToken));
        assertFalse(shown(R.id.myolxmenu_container));
        assertNull(UserNameManager.getUsername());
    }

    // H1's other failure: with the server down the hub offers a retry, not the login form.
    @Test
    public void hubOffersRetryWhenServerIsDown() {
        server.stop();
        openHub();
        TestSupport.idleUntil(() -> shown(R.id.errorLayout));
        assertFalse(shown(R.id.login_container));
    }

    // H10: the hub's payments row opens the wallet page, which lists the user's paid promotions.
    @Test
    public void walletPage() throws Exception {
        Store.User anna = logDeviceIn();
        Store.Ad ad = server.store().ads().values().stream().filter(a -> a.userId == anna.id && !a.highlighted).findFirst().get();
        ad.highlighted = true;
        long paid = server.store().ads().values().stream().filter(a -> a.userId == anna.id && (a.highlighted || a.urgent || a.topAd)).count();
        openHub();
        TestSupport.idleUntil(this::menuShown);
        hub.getView().findViewById(R.id.payments_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("URL");
        assertTrue(url, url.startsWith(Config.getBaseUrl() + "myaccount/wallet?"));
        String page = read(new URL(url).openConnection());
        assertTrue(page, page.contains("Paid promotions: " + paid) && page.contains(ad.title));
    }

    private Store.User logDeviceIn() {
        Store.User anna = server.store().userByEmail("anna@example.com");
        server.store().tokens().put(Config.deviceToken, anna.id);
        return anna;
    }

    private Store.User deviceUser() {
        return server.store().user(server.store().tokens().get(Config.deviceToken));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app and taps the side menu's account row. */
    private void openHub() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        ListView menu = (ListView) drawer.getView();
        int row = NavigationDrawerFragment.ITEM_MY_OLX;
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, 0);
        idle();
        hub = (MyOlxFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** The hub of a device nobody logged in on: the login form, once the server answered 403. */
    private View openLoginForm() {
        openHub();
        TestSupport.idleUntil(() -> shown(R.id.login_container));
        return hub.getChildFragmentManager().findFragmentById(R.id.login_container).getView();
    }

    private boolean shown(int id) {
        return hub.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean menuShown() {
        return shown(R.id.myolxmenu_container);
    }

    private String text(int id) {
        return ((android.widget.TextView) hub.getView().findViewById(id)).getText().toString();
    }

    private static InputTextEdit input(View root, int id) {
        return (InputTextEdit) root.findViewById(id);
    }

    private static void login(View form, String login, String password) {
        input(form, R.id.edtEmail).setValue(login);
        input(form, R.id.edtPassword).setValue(password);
        form.findViewById(R.id.btnLogInNew).performClick();
    }

    private static View fillAccountForm(FragmentActivity screen, String email, String password) {
        View form = screen.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        input(form, R.id.edtEmail).setValue(email);
        input(form, R.id.edtPassword).setValue(password);
        input(form, R.id.edtPasswordRetype).setValue(password);
        return form;
    }

    private static boolean shows(FragmentActivity screen, Class<?> fragment) {
        return fragment.isInstance(screen.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /**
     * Plays the web view's part on the login page it was given: fills in anna's e-mail and the password, sends the
     * form, and hands the address the page ends on to the screen's page client. Returns that address.
     */
    private static String submitWebLogin(LoginWebViewActivity web, String password) throws IOException {
        WebView view = (WebView) web.getSupportFragmentManager().findFragmentByTag("WEB").getView().findViewById(R.id.webView);
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(read(new URL(shadowOf(view).getLastLoadedUrl()).openConnection()));
        assertTrue(action.find());
        HttpURLConnection post = (HttpURLConnection) new URL(action.group(1).replace("&amp;", "&")).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("login%5Bemail%5D=anna%40example.com&login%5Bpassword%5D=" + password).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        String end = post.getHeaderField("Location");
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, end));
        idle();
        return end;
    }

    private static String read(java.net.URLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
