package pl.velvolin.fragments.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import backend.ContactRoutes;
import backend.PostingRoutes;
import backend.Store;
import pl.velvolin.R;
import pl.velvolin.TestSupport;
import pl.velvolin.activities.MainActivity;
import pl.velvolin.activities.PostAdActivity;
import pl.velvolin.activities.SingleAdActivity;
import pl.velvolin.activities.WebViewActivity;
import pl.velvolin.activities.myadslists.DeactivateMyAdActivity;
import pl.velvolin.activities.myadslists.MyAdDetailsActivity;
import pl.velvolin.activities.myadslists.MyAdMessagesActivity;
import pl.velvolin.config.Config;
import pl.velvolin.fragments.NavigationDrawerFragment;
import pl.velvolin.fragments.lists.MyAdsListFragment;
import pl.velvolin.fragments.myaccount.messages.MyReceivedMessagesListFragment;
import pl.velvolin.widgets.inputs.InputTextEdit;

/** My ads, from the account hub of a logged device (anna's seeded ads): jobs I1-I10. */
@RunWith(RobolectricTestRunner.class)
public class MyAdsJobsTest {

    private BackendServer server;
    private Store.User anna;
    private MainActivity main;
    private MyOlxFragment hub;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        anna = server.store().userByEmail("anna@example.com");
        // the device is logged in as anna: the binding a login makes
        server.store().tokens().put(Config.deviceToken, anna.id);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // I1: the hub's rows list my ads of each state, newest first.
    @Test
    public void myAdsByState() {
        ad("5001").status = "waiting";
        assertEquals(Arrays.asList("Toyota Corolla 1.6 petrol"), titles(list(R.id.ads_waiting_btn)));
        assertEquals(Arrays.asList("iPhone 12 128 GB", "Java developer", "Two-room flat in Mokotów"), titles(list(R.id.ads_active_btn)));
    }

    // I2: a row opens the ad's details: category path, parameters, the actions an active ad allows, the public view.
    @Test
    public void adDetailsFromTheList() {
        MyAdsListFragment list = list(R.id.ads_active_btn);
        ListView rows = TestSupport.find(list.getView(), ListView.class);
        int row = titles(list).indexOf("Two-room flat in Mokotów");
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
        MyAdDetailsFragment d = details(shadowOf(list.getActivity()).getNextStartedActivityForResult().intent);
        assertEquals("Real estate > Flats for sale", text(d, R.id.categories_path));
        assertTrue(((ViewGroup) d.getView().findViewById(R.id.parameters_container)).getChildCount() > 0);
        assertTrue(shown(d, R.id.action_refresh) && shown(d, R.id.action_deactivate) && shown(d, R.id.action_highlight));
        assertFalse(shown(d, R.id.action_activate) || shown(d, R.id.action_confirm) || shown(d, R.id.action_end));
        click(d, R.id.show_ad);
        assertEquals(SingleAdActivity.class.getName(), shadowOf(d.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    // I3: refresh moves the ad up (stored time); the reloaded details offer no second refresh the same day.
    @Test
    public void refresh() {
        MyAdDetailsFragment d = details("5001");
        click(d, R.id.action_refresh);
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && d.response != null);
        assertEquals(main.getString(R.string.ad_details_ad_refreshed), ShadowToast.getTextOfLatestToast());
        assertTrue(ad("5001").refreshed > 0);
        assertFalse(shown(d, R.id.action_refresh));
    }

    // I4: an inactive ad is activated; the screen closes asking its list to reload.
    @Test
    public void activate() {
        ad("5004").status = "archive";
        MyAdDetailsFragment d = details("5004");
        click(d, R.id.action_activate);
        TestSupport.idleUntil(() -> d.getActivity().isFinishing());
        assertEquals("active", ad("5004").status);
        assertTrue(shadowOf(d.getActivity()).getResultIntent().getBooleanExtra("make_refresh", false));
    }

    // I4's limit: with the main category's active ads at the limit the server answers "limited"; the dialog opens its page.
    @Test
    public void activateAtTheLimitOpensTheLimitPage() {
        ad("5004").status = "archive";
        for (int i = 0; i < PostingRoutes.ACTIVE_LIMIT; i++) {
            Store.Ad a = new Store.Ad();
            a.id = 6000 + i;
            a.userId = anna.id;
            a.categoryId = "22";
            a.title = "Flat " + i;
            server.store().ads().put(String.valueOf(a.id), a);
        }
        MyAdDetailsFragment d = details("5004");
        click(d, R.id.action_activate);
        TestSupport.idleUntil(() -> d.getActivity().getSupportFragmentManager().findFragmentByTag("limitDialog") != null);
        clickText(dialog(d.getActivity().getSupportFragmentManager().findFragmentByTag("limitDialog")), main.getString(R.string.post_go_to_browser));
        Intent browser = shadowOf(d.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().endsWith("/limit/?category=2"));
        assertEquals("archive", ad("5004").status);
    }

    // I5: a waiting ad is confirmed: it is active now and the screen closes.
    @Test
    public void confirm() {
        ad("5001").status = "waiting";
        MyAdDetailsFragment d = details("5001");
        assertEquals("Waiting for confirmation", text(d, R.id.moderation_label));
        assertTrue(shown(d, R.id.moderation_layout));
        assertFalse(shown(d, R.id.action_deactivate));
        click(d, R.id.action_confirm);
        TestSupport.idleUntil(() -> d.getActivity().isFinishing());
        assertEquals("active", ad("5001").status);
        assertEquals(main.getString(R.string.ad_details_ad_confirmed), ShadowToast.getTextOfLatestToast());
    }

    // I5's refusal: the app ignores the answer's status, so the server refuses with an HTTP error; the screen says so and stays.
    @Test
    public void confirmOfAnAdNoLongerWaitingFails() {
        ad("5001").status = "waiting";
        MyAdDetailsFragment d = details("5001");
        ad("5001").status = "archive";
        click(d, R.id.action_confirm);
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.ad_details_ad_confirmed_error_occured), ShadowToast.getTextOfLatestToast());
        assertFalse(d.getActivity().isFinishing());
    }

    // I6: the promote page (with the device token) lists the promotions with prices; paying one stores it on the ad.
    @Test
    public void promotePage() throws Exception {
        MyAdDetailsFragment d = details("5001");
        click(d, R.id.action_highlight);
        Intent web = shadowOf(d.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("URL");
        assertTrue(url, url.contains("token=" + Config.deviceToken));
        String page = fetch(url, false);
        Matcher pay = Pattern.compile("action=\"([^\"]*code=highlight_7)\"").matcher(page);
        assertTrue(page, pay.find());
        fetch(pay.group(1).replace("&amp;", "&"), true);
        assertTrue(ad("5001").highlighted);
    }

    // I7: deactivating with "Other reason" and its description: the ad is inactive with the reason stored; the details close.
    @Test
    public void deactivateWithReason() {
        MyAdDetailsFragment d = details("5001");
        View form = deactivateForm(d, 3);
        ((InputTextEdit) form.findViewById(R.id.edtDescription)).setValue("Given to a friend");
        form.findViewById(R.id.btnDone).performClick();
        FragmentActivity screen = (FragmentActivity) form.getContext();
        TestSupport.idleUntil(screen::isFinishing);
        assertEquals("archive", ad("5001").status);
        assertEquals("Given to a friend", ad("5001").props.get("deactivate_text"));
        shadowOf(d.getActivity()).receiveResult(screen.getIntent(), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertTrue(d.getActivity().isFinishing());
    }

    // I7's rule: a reason that asks for a description is refused without one; the server's message is shown.
    @Test
    public void deactivateWithoutTheDescriptionIsRefused() {
        View form = deactivateForm(details("5001"), 3);
        form.findViewById(R.id.btnDone).performClick();
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Describe the reason", ShadowToast.getTextOfLatestToast());
        assertEquals("active", ad("5001").status);
    }

    // I8: an inactive ad removed after the confirm dialog is gone from the server; a toast says so, the details close.
    @Test
    public void removeAd() {
        ad("5004").status = "archive";
        MyAdDetailsFragment d = details("5004");
        click(d, R.id.action_end);
        idle();
        Fragment confirm = d.getActivity().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).findFirst().get();
        clickText(dialog(confirm), main.getString(R.string.ad_details_remove));
        TestSupport.idleUntil(() -> d.getActivity().isFinishing());
        assertNull(ad("5004"));
        assertEquals(main.getString(R.string.ad_details_removed), ShadowToast.getTextOfLatestToast());
    }

    // I8's rule: a removal that ends with the details in the background still removes the ad and closes them.
    @Test
    public void removalEndingInTheBackground() {
        ad("5004").status = "archive";
        MyAdDetailsActivity.startActivity(main, "5004");
        ActivityController<MyAdDetailsActivity> screen = Robolectric.buildActivity(MyAdDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        MyAdDetailsFragment d = (MyAdDetailsFragment) screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        TestSupport.idleUntil(() -> d.response != null);
        click(d, R.id.action_end);
        idle();
        Fragment confirm = d.getActivity().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).findFirst().get();
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        clickText(dialog(confirm), main.getString(R.string.ad_details_remove));
        idle();
        screen.pause().saveInstanceState(new Bundle()).stop();
        tasks.runAll();
        idle();
        assertNull(ad("5004"));
        assertTrue(screen.get().isFinishing());
    }

    // I9: a moderated ad shows the moderator's reason; when it can be fixed, Edit opens its edit form with the reedit mark.
    @Test
    public void moderationReasonAndFix() {
        Store.Ad ad = ad("5001");
        ad.status = "moderated";
        ad.props.put("moderated_reason", "Wrong category, see the rules");
        ad.props.put("can_fix", "1");
        ad.props.put("reedit", "category");
        MyAdDetailsFragment d = details("5001");
        assertEquals("Blocked by the moderator", text(d, R.id.moderation_label));
        click(d, R.id.action_show_reason);
        idle();
        View reason = dialog(d.getChildFragmentManager().findFragmentByTag("test"));
        assertEquals("Wrong category, see the rules", ((TextView) reason.findViewById(R.id.reason)).getText().toString());
        clickText(reason, main.getString(R.string.ad_details_edit_ad));
        Intent edit = shadowOf(d.getActivity()).getNextStartedActivity();
        assertEquals(PostAdActivity.class.getName(), edit.getComponent().getClassName());
        String source = edit.getStringExtra(PostAdActivity.KEY_SOURCE);
        assertTrue(source, source.contains("adding/edit/5001/") && source.contains("reedit=category"));
    }

    // I10: the answers to my ad are counted from the conversations about it that I keep (one unread, one archived);
    // Replies opens the ad's answers, whose result updates the counts.
    @Test
    public void answersToMyAd() {
        answer(server.store().userByEmail("marek@example.com").id, false);
        answer(server.store().userByEmail("ola@example.com").id, true);
        answer(server.store().userByEmail("ola@example.com").id, false).props.put("archived:" + anna.id, "1");
        MyAdDetailsFragment d = details("5001");
        assertEquals(main.getString(R.string.ad_details_replies) + " (2)", text(d, R.id.total_answers_text));
        assertEquals("1", text(d, R.id.new_answers_text));
        click(d, R.id.total_answers_text);
        Intent intent = shadowOf(d.getActivity()).getNextStartedActivityForResult().intent;
        MyAdMessagesActivity answers = Robolectric.buildActivity(MyAdMessagesActivity.class, intent).setup().get();
        Fragment list = answers.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("5001", list.getArguments().getString(MyReceivedMessagesListFragment.ARGS_AD_ID));
        shadowOf(d.getActivity()).receiveResult(intent, Activity.RESULT_OK, new Intent()
                .putExtra(MyReceivedMessagesListFragment.RESULT_INTENT_AD_ID, "5001")
                .putExtra(MyReceivedMessagesListFragment.RESULT_INTENT_NO_OF_READ_RESPONSES, 1));
        assertFalse(shown(d, R.id.new_answers_text));
        assertEquals(0, shadowOf(d.getActivity()).getResultIntent().getIntExtra("unread_messages", -1));
    }

    // the lists and details are the user's own: another user's ad is not shown (the details offer a retry)
    @Test
    public void anotherUsersAdIsNotShown() {
        MyAdDetailsActivity.startActivity(main, "5002");
        MyAdDetailsActivity screen = Robolectric.buildActivity(MyAdDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        MyAdDetailsFragment d = (MyAdDetailsFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        TestSupport.idleUntil(() -> shown(d, R.id.errorLayout));
        assertNull(d.response);
    }

    private Store.Ad ad(String id) {
        return server.store().ad(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A conversation about anna's Toyota (5001) with one message from the given user, read or not. */
    private ContactRoutes.Conversation answer(long from, boolean read) {
        ContactRoutes.Conversation c = new ContactRoutes.Conversation();
        c.id = server.store().nextId("conversations");
        c.adId = 5001;
        c.sellerId = anna.id;
        c.buyerId = from;
        ContactRoutes.Message m = new ContactRoutes.Message();
        m.fromId = from;
        m.text = "Is it still available?";
        m.time = System.currentTimeMillis();
        m.readAt = read ? m.time : 0;
        c.messages.add(m);
        ContactRoutes.conversations(server.store()).put(String.valueOf(c.id), c);
        return c;
    }

    /** Opens the hub from the side menu (once), taps one of its rows and waits for the list it opens. */
    private MyAdsListFragment list(int row) {
        if (hub == null) {
            ListView menu = (ListView) ((NavigationDrawerFragment) main.getSupportFragmentManager()
                    .findFragmentById(R.id.navigation_drawer)).getView();
            int i = NavigationDrawerFragment.ITEM_MY_OLX;
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, 0);
            idle();
            hub = (MyOlxFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
            TestSupport.idleUntil(() -> hub.getView().findViewById(R.id.myolxmenu_container).getVisibility() == View.VISIBLE);
        }
        hub.getView().findViewById(row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        MyAdsListFragment list = (MyAdsListFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        TestSupport.idleUntil(() -> list.getAdapter() != null && !list.getAdapter().getItems().isEmpty());
        return list;
    }

    private static List<String> titles(MyAdsListFragment list) {
        ListView rows = TestSupport.find(list.getView(), ListView.class);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItems().size(); i++) {
            out.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    /** Opens the details of one of my ads the way the ad screen's "manage" does, and waits for them. */
    private MyAdDetailsFragment details(String id) {
        MyAdDetailsActivity.startActivity(main, id);
        return details(shadowOf(main).getNextStartedActivity());
    }

    private static MyAdDetailsFragment details(Intent intent) {
        MyAdDetailsActivity screen = Robolectric.buildActivity(MyAdDetailsActivity.class, intent).setup().get();
        MyAdDetailsFragment d = (MyAdDetailsFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        TestSupport.idleUntil(() -> d.response != null);
        return d;
    }

    /** From the details, the deactivate screen with the reason at index checked. */
    private static View deactivateForm(MyAdDetailsFragment d, int reason) {
        click(d, R.id.action_deactivate);
        DeactivateMyAdActivity screen = Robolectric.buildActivity(DeactivateMyAdActivity.class,
                shadowOf(d.getActivity()).getNextStartedActivityForResult().intent).setup().get();
        View form = screen.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        RadioGroup group = (RadioGroup) form.findViewById(R.id.optionGroup);
        TestSupport.idleUntil(() -> group.getChildCount() == 4);
        group.getChildAt(reason).performClick();
        return form;
    }

    private static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
    }

    private static boolean shown(Fragment f, int id) {
        return f.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static View dialog(Fragment f) {
        return ((DialogFragment) f).getDialog().getWindow().getDecorView();
    }

    /** Clicks the button showing text. */
    private static void clickText(View root, String text) {
        TestSupport.views(root, Button.class).stream().filter(b -> text.contentEquals(b.getText())).findFirst().get().performClick();
        idle();
    }


    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** GET (or POST with an empty form) as the web view would; returns the page. */
    private static String fetch(String url, boolean post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (post) {
            c.setDoOutput(true);
            c.getOutputStream().close();
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
