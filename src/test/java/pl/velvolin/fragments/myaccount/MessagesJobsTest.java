/*
 * Robolectric tests that drive the app's "my messages" screens against an in-process backend and
 * check both the UI and the backend store. setUp starts the server and writes three conversations
 * straight into the store; most tests then reach the account hub through the side menu, build each
 * activity from the intent a shadow recorded, and poll with TestSupport.idleUntil until rows,
 * toasts or finishing states match. Results between activities built separately are handed back by
 * hand with receiveResult. Read, star, archive and block states live in each conversation's props
 * map under keys such as "star:1001" and "archived:1001".
 */
package pl.velvolin.fragments.myaccount;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.ContactRoutes;
import backend.Store;
import pl.velvolin.R;
import pl.velvolin.TestSupport;
import pl.velvolin.activities.AttachFilesActivity;
import pl.velvolin.activities.MainActivity;
import pl.velvolin.activities.SingleAdActivity;
import pl.velvolin.activities.TestFilesProvider;
import pl.velvolin.activities.UserAdsActivity;
import pl.velvolin.activities.myadslists.MyAdMessagesActivity;
import pl.velvolin.activities.myadslists.MyConversationActivity;
import pl.velvolin.activities.myadslists.MyReceivedMessagesActivity;
import pl.velvolin.config.Config;
import pl.velvolin.fragments.NavigationDrawerFragment;

/** My messages, from the account hub of a device logged in as anna: jobs J1-J10. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

    private static final String TOYOTA = "Toyota Corolla 1.6 petrol";
    private static final String FLAT = "Two-room flat in Mokotów";
    private static final String GOLF = "Volkswagen Golf diesel";

    private BackendServer server;
    private Store.User anna;
    private MainActivity main;
    private MyOlxFragment hub;
    /** marek asks about anna's Toyota (unread), ola about her flat (read, starred by anna), anna asks marek about his Golf. */
    private ContactRoutes.Conversation toyota;
    private ContactRoutes.Conversation flat;
    private ContactRoutes.Conversation golf;
    /** The intent of the last conversation opened from a list. */
    private Intent opened;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        // Config is static and so outlives a test; resetting isLogged keeps a login from one test
        // leaking into the next, and lets the autologin test prove that its own link does the
        // logging in.
        Config.isLogged = false;
        anna = server.store().userByEmail("anna@example.com");
        // Creation order and minutesAgo fix the list order: golf is 30 minutes old, flat 20 and
        // toyota 10, so a newest-first inbox shows toyota above flat.
        golf = conversation(5002, 1001, "What is the mileage?", 30);
        flat = conversation(5004, 1003, "Can I see it on Monday?", 20);
        // A non-zero readAt marks ola's message as read, which leaves toyota as the only unread
        // answer; the unread counter of 1 in J1 and the unread filter in J1 depend on it.
        flat.messages.get(0).readAt = 1;
        // The suffix 1001 is the writer id of golf, which the field comment names as anna's
        // conversation, so this is anna's star.
        flat.props.put("star:1001", "1");
        toyota = conversation(5001, 1002, "Is it still available?", 10);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // J1: the inbox lists the answers to anna's ads, newest first; the filter shows the starred, then the unread ones.
    @Test
    public void inboxWithFilters() {
        FragmentActivity inbox = fromHub(R.id.inbox_btn);
        // Two answers reach anna's ads (toyota and flat); golf is on another user's ad, so it is
        // counted as sent instead, as J2 checks.
        assertEquals("2", text(hub.getView(), R.id.inbox_counter));
        assertEquals("1", text(hub.getView(), R.id.inbox_unread_count));
        awaitRows(inbox, TOYOTA, FLAT);
        assertEquals(Arrays.asList("Marek", "Ola"), rows(inbox, R.id.recievers));
        Spinner filter = (Spinner) inbox.findViewById(R.id.spinner_toolbar);
        // The listener is called directly with positions 1 and 2, the starred and unread filters
        // per the test comment, instead of going through the spinner's popup.
        filter.getOnItemSelectedListener().onItemSelected(filter, null, 1, 1);
        awaitRows(inbox, FLAT);
        filter.getOnItemSelectedListener().onItemSelected(filter, null, 2, 2);
        awaitRows(inbox, TOYOTA);
    }

    // J2: the sent list holds the conversation anna started.
    @Test
    public void sentMessages() {
        awaitRows(fromHub(R.id.outbox_btn), GOLF);
        assertEquals("1", text(hub.getView(), R.id.outbox_counter));
    }

    // J3: the archive holds what anna archived, and it is out of her inbox.
    @Test
    public void archivedMessages() {
        // The prop is set before the hub first loads, so both the archive list and the inbox
        // counter, now 1, are computed with flat already archived.
        flat.props.put("archived:1001", "1");
        awaitRows(fromHub(R.id.archived_btn), FLAT);
        assertEquals("1", text(hub.getView(), R.id.inbox_counter));
    }

    // J4: the answers row of an ad in "my ads" lists that ad's conversations only.
    @Test
    public void answersToOneAd() {
        // A second answer on ad 5001 from writer 1003 (shown as Ola in J1), 5 minutes old, is
        // newer than marek's, so the answers list shows Ola, then Marek, both under the Toyota
        // title.
        conversation(5001, 1003, "Would you take less?", 5);
        hub().findViewById(R.id.ads_active_btn).performClick();
        // The ads list is started with plain startActivity, while its answers row starts its
        // screen for a result, read below.
        FragmentActivity ads = build(shadowOf(main).getNextStartedActivity());
        ListView list = TestSupport.find(ads.findViewById(android.R.id.content), ListView.class);
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row from the adapter carries the click listeners bound to that position, so
            // clicking its answers container behaves like tapping the row on screen.
            View row = list.getAdapter().getView(i, null, list);
            if (TOYOTA.equals(text(row, R.id.title))) {
                row.findViewById(R.id.answers_container).performClick();
            }
        }
        Intent intent = shadowOf(ads).getNextStartedActivityForResult().intent;
        assertEquals(MyAdMessagesActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity answers = build(intent);
        awaitRows(answers, TOYOTA, TOYOTA);
        assertEquals(Arrays.asList("Ola", "Marek"), rows(answers, R.id.recievers));
    }

    // J5: a tap on the inbox row opens the conversation (now read); anna answers with a file attached.
    @Test
    public void readAndReplyWithAttachment() throws Exception {
        MyConversationFragment c = openToyota();
        assertEquals(TOYOTA, text(c.getView(), R.id.title));
        assertEquals("Is it still available?", text(answer(c, 0), R.id.message));
        // Opening the conversation must also mark it read on the server, seen here as a readAt
        // above zero on the stored message.
        assertTrue(toyota.messages.get(0).readAt > 0);

        c.getView().findViewById(R.id.attachBtn).performClick();
        Intent attachRequest = shadowOf(c.getActivity()).getNextStartedActivityForResult().intent;
        AttachFilesActivity attach = Robolectric.buildActivity(AttachFilesActivity.class, attachRequest).setup().get();
        byte[] pdf = "%PDF-1.4 service book".getBytes("UTF-8");
        pick(attach, "service.pdf", "application/pdf", pdf);
        // Done is pressed only after it is enabled and the upload has reached the server's
        // attachment store; pressing earlier could finish with no file.
        TestSupport.idleUntil(() -> attach.findViewById(R.id.doneButton).isEnabled() && !ContactRoutes.attachments(server.store()).isEmpty());
        attach.findViewById(R.id.doneButton).performClick();
        // The attach screen was built apart from the conversation screen, so its result is
        // delivered by hand; the attach button then shows the count, 1.
        shadowOf(c.getActivity()).receiveResult(attachRequest, Activity.RESULT_OK, shadowOf(attach).getResultIntent());
        assertEquals("1", text(c.getView(), R.id.attachBtn));

        c.content.setText("Yes, come and see it.");
        c.getView().findViewById(R.id.sendBtn).performClick();
        // Sending reloads the conversation; the wait ends once the reloaded response holds both
        // the original message and the reply.
        TestSupport.idleUntil(() -> c.response != null && c.response.answers.size() == 2);
        assertEquals(c.getString(R.string.conversation_sent_successfully), ShadowToast.getTextOfLatestToast());
        ContactRoutes.Message sent = toyota.messages.get(1);
        assertEquals(anna.id, sent.fromId);
        assertEquals("Yes, come and see it.", sent.text);
        // The stored attachment is compared byte for byte with what the picker supplied, through
        // the file name the server recorded.
        assertArrayEquals(pdf, Files.readAllBytes(server.store().files().resolve(sent.attachments.get(0).file)));
        assertEquals(c.getString(R.string.your_answer), text(answer(c, 1), R.id.from));
    }

    // J6: the star action marks the conversation for anna, then unmarks it.
    @Test
    public void starConversation() {
        MyConversationFragment c = openToyota();
        shadowOf(c.getActivity()).clickMenuItem(R.id.action_favorite);
        awaitToast(R.string.conversation_marked_with_star);
        assertEquals("1", toyota.props.get("star:1001"));
        shadowOf(c.getActivity()).clickMenuItem(R.id.action_favorite);
        awaitToast(R.string.conversation_unmarked);
        assertFalse(toyota.props.containsKey("star:1001"));
    }

    // J7: anna blocks marek after confirming; the server keeps the block, and marek's next message is refused.
    @Test
    public void blockUser() {
        MyConversationFragment c = openToyota();
        shadowOf(c.getActivity()).clickMenuItem(R.id.action_block_user);
        confirm(c, c.getString(R.string.conversation_block));
        awaitToast(R.string.conversation_user_blocked_successfully);
        assertTrue(c.response.status.blocked);
        // 1002 is toyota's writer, marek; the block must be held on the server, not only in the
        // answer shown on screen.
        assertTrue(ContactRoutes.isBlocked(anna, 1002));
    }

    // J8: anna archives the conversation (the inbox reloads without it), then restores it from the archive.
    @Test
    public void archiveAndRestore() {
        FragmentActivity inbox = fromHub(R.id.inbox_btn);
        MyConversationFragment c = open(inbox, 0);
        shadowOf(c.getActivity()).clickMenuItem(R.id.action_remove);
        confirm(c, c.getString(R.string.conversation_archive));
        // Archiving closes the conversation screen; the toast and the stored prop are checked once
        // it is finishing.
        TestSupport.idleUntil(() -> c.getActivity().isFinishing());
        assertEquals(c.getString(R.string.conversation_moved_to_archive), ShadowToast.getTextOfLatestToast());
        assertTrue(toyota.props.containsKey("archived:1001"));
        // The inbox gets the conversation's result by hand through the saved intent, and it must
        // reload to show flat alone.
        shadowOf(inbox).receiveResult(opened, Activity.RESULT_OK, shadowOf(c.getActivity()).getResultIntent());
        awaitRows(inbox, FLAT);

        hub.getView().findViewById(R.id.archived_btn).performClick();
        // The hub already exists from fromHub, so its archive row is clicked directly and the next
        // started activity is taken from main.
        FragmentActivity archive = build(shadowOf(main).getNextStartedActivity());
        awaitRows(archive, TOYOTA);
        MyConversationFragment archived = open(archive, 0);
        assertTrue(archived.response.status.archived);
        shadowOf(archived.getActivity()).clickMenuItem(R.id.action_activate);
        TestSupport.idleUntil(() -> archived.getActivity().isFinishing());
        assertEquals(c.getString(R.string.conversation_restored_from_archive), ShadowToast.getTextOfLatestToast());
        assertFalse(toyota.props.containsKey("archived:1001"));
    }

    // J9: the attachment button of a message hands the file's URL to the system download manager.
    @Test
    public void downloadAttachment() throws Exception {
        ContactRoutes.AttachedFile f = new ContactRoutes.AttachedFile();
        f.key = "k1";
        f.slot = "1";
        f.name = "photo-of-damage.jpg";
        f.file = "att-k1-1";
        // A 3-byte file is written where the server keeps attachment files, so the download URL
        // can be fetched for real over HTTP below.
        Files.write(server.store().files().resolve(f.file), new byte[] {1, 2, 3});
        toyota.messages.get(0).attachments.add(f);
        MyConversationFragment c = openToyota();
        View row = answer(c, 0);
        Button button = TestSupport.find(row.findViewById(R.id.attachmentsContainer), Button.class);
        // The button label is the attachment's position, counted from 1, followed by its name.
        assertEquals("1. photo-of-damage.jpg", button.getText().toString());
        button.performClick();
        assertEquals(c.getString(R.string.donwloading_attachment), ShadowToast.getTextOfLatestToast());
        DownloadManager dm = (DownloadManager) c.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
        // The URL handed to the download manager is opened against the running backend, proving it
        // serves the stored bytes and not just a well-formed link.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        }
        assertEquals("image/jpeg", request.getMimeType().toString());
    }

    // J10: the conversation's header opens the ad; the menu opens the sender's other ads.
    @Test
    public void openAdAndSendersAds() {
        MyConversationFragment c = openToyota();
        c.getView().findViewById(R.id.header).performClick();
        Intent ad = shadowOf(c.getActivity()).getNextStartedActivity();
        assertEquals(SingleAdActivity.class.getName(), ad.getComponent().getClassName());
        // The ad's address must contain the conversation's ad id, 5001.
        assertTrue(ad.getStringExtra("adUri").contains("/i2/ad/5001/"));
        shadowOf(c.getActivity()).clickMenuItem(R.id.action_show_other_user_ads);
        Intent theirs = shadowOf(c.getActivity()).getNextStartedActivity();
        assertEquals("Marek", theirs.getStringExtra(UserAdsActivity.KEY_USER_NAME));
        UserAdsActivity sellers = Robolectric.buildActivity(UserAdsActivity.class, theirs).setup().get();
        // The expected count is taken from the store (active ads of user 1002), so the subtitle
        // check holds whatever ads were seeded, e.g. 3 gives "3 ads".
        long marekAds = server.store().ads().values().stream().filter(a -> a.userId == 1002 && a.isActive()).count();
        TestSupport.idleUntil(() -> (marekAds + " ads").equals(String.valueOf(sellers.getSupportActionBar().getSubtitle())));
    }

    // J1's start from a site link: the inbox opens through MainActivity with a one-time autologin, which logs the device in.
    @Test
    public void inboxLinkLogsInWithAutologin() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // newAlog makes the one-time autologin code for anna; MainActivity is started from a bare
        // Activity, as a link would start it.
        MainActivity.startActivityWithMyMessagesActivity(from, server.store().newAlog(anna.id));
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        Intent inbox = shadowOf(main).getNextStartedActivity();
        assertEquals(MyReceivedMessagesActivity.class.getName(), inbox.getComponent().getClassName());
        awaitRows(build(inbox), TOYOTA, FLAT);
        // setUp never bound the device token and hub() is not called here, so this binding can
        // only come from the autologin.
        assertEquals(anna.id, (long) server.store().tokens().get(Config.deviceToken));
    }

    // E68's rule: once the seller blocks the writer (while his screen is open), his answer is refused; the app
    // shows its error and nothing is stored.
    @Test
    public void blockedWriterCannotAnswer() {
        // The device is bound to user 1002, toyota's writer, so the screen is opened from his
        // side, directly by conversation id.
        server.store().tokens().put(Config.deviceToken, 1002L);
        Intent intent = new Intent(Robolectric.buildActivity(Activity.class).get(), MyConversationActivity.class)
                .putExtra(MyConversationActivity.INTENT_ARG_ID, String.valueOf(toyota.id));
        MyConversationFragment c = conversationScreen(intent);
        // The reply footer is visible when the screen loads, before the block exists.
        assertEquals(View.VISIBLE, c.getView().findViewById(R.id.footer).getVisibility());
        // The block is added after the screen has loaded, so only the server's check at send time
        // can refuse the message.
        anna.props.put("blocked:1002", "1");
        c.content.setText("Hello again?");
        c.getView().findViewById(R.id.sendBtn).performClick();
        awaitToast(R.string.conversation_error_while_sending_message);
        // The refused reply must not be stored: the conversation still holds marek's single
        // message.
        assertEquals(1, toyota.messages.size());
    }

    // E69's rule: removing an archived conversation deletes it for anna only; marek still has it.
    @Test
    public void removingAnArchivedConversationDeletesItForOneSide() {
        toyota.props.put("archived:1001", "1");
        FragmentActivity archive = fromHub(R.id.archived_btn);
        awaitRows(archive, TOYOTA);
        MyConversationFragment c = open(archive, 0);
        shadowOf(c.getActivity()).clickMenuItem(R.id.action_remove);
        confirm(c, c.getString(R.string.conversation_remove));
        TestSupport.idleUntil(() -> c.getActivity().isFinishing());
        assertEquals(c.getString(R.string.conversation_removed_permanently), ShadowToast.getTextOfLatestToast());
        // server.count counts a user's conversations in one folder: anna's archive is now empty,
        // her inbox keeps ola's conversation, and marek's sent folder still has toyota.
        assertEquals(0, server.count("messagesArchive", anna));
        assertEquals(1, server.count("messagesIn", anna)); // ola's, about the flat
        assertEquals(1, server.count("messagesOut", server.store().user(1002)));
    }

    // ---- helpers

    /** A conversation about adId whose writer sent one unread message minutesAgo. */
    private ContactRoutes.Conversation conversation(long adId, long writer, String text, int minutesAgo) {
        ContactRoutes.Conversation c = new ContactRoutes.Conversation();
        c.id = server.store().nextId("conversation");
        c.adId = adId;
        // The seller is read from the stored ad, so adId must name an ad seeded in the store.
        c.sellerId = server.store().ad(String.valueOf(adId)).userId;
        c.buyerId = writer;
        ContactRoutes.Message m = new ContactRoutes.Message();
        m.id = server.store().nextId("message");
        m.fromId = writer;
        m.text = text;
        // minutesAgo is multiplied by a long, so the product is computed as a long; 10 gives
        // 600000 ms before now.
        m.time = System.currentTimeMillis() - minutesAgo * 60000L;
        c.messages.add(m);
        // created and updated equal the message time, so list order follows the minutesAgo values
        // set in setUp.
        c.created = c.updated = m.time;
        ContactRoutes.conversations(server.store()).put(String.valueOf(c.id), c);
        return c;
    }

    private static void awaitToast(int text) {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        // The wait ends only when the latest toast is exactly this text; in J6 the two toasts
        // differ, so the first one cannot satisfy the second wait.
        TestSupport.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI work such as showing a dialog
        // has finished before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The account hub of the device, logged in as anna, reached from the side menu once its counters show. */
    private View hub() {
        // A new test instance starts with hub null, so the hub is built at most once per test and
        // later calls reuse it.
        if (hub == null) {
            // The device token is bound to anna before MainActivity is built, the binding a login
            // makes, so the app starts logged in.
            server.store().tokens().put(Config.deviceToken, anna.id);
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView menu = (ListView) ((NavigationDrawerFragment) main.getSupportFragmentManager()
                    .findFragmentById(R.id.navigation_drawer)).getView();
            int i = NavigationDrawerFragment.ITEM_MY_OLX;
            // The drawer row is clicked through performItemClick on a freshly built row view; idle
            // then lets the fragment transaction commit before the hub is looked up.
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, 0);
            idle();
            hub = (MyOlxFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
            TestSupport.idleUntil(() -> hub.getView().findViewById(R.id.myolxmenu_container).getVisibility() == View.VISIBLE);
        }
        return hub.getView();
    }

    /** Taps a row of the hub and builds the screen it starts. */
    private FragmentActivity fromHub(int row) {
        hub().findViewById(row).performClick();
        // fromHub depends on hub() having built main, whose next started activity is the screen
        // the row opened.
        return build(shadowOf(main).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static FragmentActivity build(Intent intent) {
        try {
            // The class is taken from the intent's explicit component; a missing class fails the
            // test as an AssertionError.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return (FragmentActivity) Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static ListView list(FragmentActivity screen) {
        // Each list screen is expected to hold its list in the first fragment of its manager.
        Fragment f = screen.getSupportFragmentManager().getFragments().get(0);
        return TestSupport.find(f.getView(), ListView.class);
    }

    /** The text of view id in each loaded row of a message list. */
    private static List<String> rows(FragmentActivity screen, int id) {
        ListView list = list(screen);
        ListAdapter a = list.getAdapter();
        List<String> out = new ArrayList<>();
        // A null adapter gives an empty list instead of an exception, so awaitRows keeps polling
        // while the list is still loading.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Only enabled positions count as rows; disabled positions are left out of the result.
            if (a.isEnabled(i)) {
                out.add(text(a.getView(i, null, list), id));
            }
        }
        return out;
    }

    private static void awaitRows(FragmentActivity screen, String... titles) {
        // The match is exact and ordered: every expected title, in order, and no extra rows.
        TestSupport.idleUntil(() -> rows(screen, R.id.adTitle).equals(Arrays.asList(titles)));
    }

    /** Taps row i of a message list and opens the conversation screen it starts. */
    private MyConversationFragment open(FragmentActivity screen, int i) {
        ListView list = list(screen);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
        // The intent is kept in opened so a test can later hand the conversation's result back to
        // this list.
        opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        return conversationScreen(opened);
    }

    private static MyConversationFragment conversationScreen(Intent intent) {
        MyConversationActivity screen = Robolectric.buildActivity(MyConversationActivity.class, intent).setup().get();
        MyConversationFragment c = (MyConversationFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The screen either loads a response or finishes; waiting for either keeps a failed load
        // from hanging until timeout.
        TestSupport.idleUntil(() -> c.response != null || c.getActivity().isFinishing());
        // An extra idle flushes UI updates posted after the response arrived.
        idle();
        return c;
    }

    private MyConversationFragment openToyota() {
        FragmentActivity inbox = fromHub(R.id.inbox_btn);
        // Waiting for both rows first makes index 0 reliably toyota, the newest.
        awaitRows(inbox, TOYOTA, FLAT);
        return open(inbox, 0);
    }

    /** Row i of the conversation's messages. */
    private static View answer(MyConversationFragment c, int i) {
        ListView chat = (ListView) c.getView().findViewById(R.id.chatList);
        // Rows are built fresh from the adapter with no recycled view, as in the list helpers.
        return chat.getAdapter().getView(i, null, chat);
    }

    /** Presses the button showing label in the confirmation dialog the fragment opened. */
    private static void confirm(MyConversationFragment c, String label) {
        idle();
        // Any dialog fragment in the manager is searched; get() fails the test if no button
        // carries the label.
        for (Fragment f : c.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                TestSupport.views(((DialogFragment) f).getDialog().getWindow().getDecorView(), Button.class).stream().filter(b -> label.contentEquals(b.getText())).findFirst().get().performClick();
            }
        }
        // Idling afterwards lets the click's posted work start before the caller waits on it.
        idle();
    }

    /** Add, "other file", and the system picker answers with a document of the tests' provider. */
    private static void pick(AttachFilesActivity a, String name, String type, byte[] data) throws Exception {
        // The tests' provider is registered under this authority so the returned document Uri
        // resolves.
        Robolectric.setupContentProvider(TestFilesProvider.class, "pl.velvolin.test.files");
        // The provider's static add method is private, so it is reached by reflection; it stores
        // the data and returns the document's Uri.
        Method add = TestFilesProvider.class.getDeclaredMethod("add", String.class, String.class, byte[].class);
        add.setAccessible(true);
        Uri uri = (Uri) add.invoke(null, name, type, data);
        a.findViewById(R.id.addButton).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView options = TestSupport.find(dialog.getDialog().getWindow().getDecorView(), ListView.class);
        // Option 1 of the add dialog is the "other file" choice that starts the system picker.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        // The picker's result is delivered by hand to the activity that started it, carrying the
        // provider Uri as its data.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static String text(View root, int id) {
        // The view under id is cast to TextView, so id must name a text view in that root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

}
