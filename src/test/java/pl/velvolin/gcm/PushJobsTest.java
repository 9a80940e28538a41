package pl.velvolin.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import backend.AccountRoutes;
import backend.BackendServer;
import backend.ContactRoutes;
import backend.Store;
import pl.velvolin.R;
import pl.velvolin.TestSupport;
import pl.velvolin.activities.MainActivity;
import pl.velvolin.activities.myadslists.MyConversationActivity;
import pl.velvolin.config.Config;
import pl.velvolin.data.NotificationIdsManager;
import pl.velvolin.fragments.myaccount.MyOlxFragment;
import pl.velvolin.helpers.Preferences;
import pl.velvolin.services.UserDetailsSyncIntentService;

/**
 * Push notifications (jobs L1-L3). GCM is a service of the device: this host has no Play services, so the test
 * plays the device's part, starting the registration service and delivering the push intent to the receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private static final String SEND_PERMISSION = "com.google.android.c2dm.permission.SEND";

    private BackendServer server;
    private Application app;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        Config.GCMRegId = "";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // L1: the app's start asks for push; the registration the device runs binds the id to the device and its user.
    @Test
    public void registrationBindsThePushIdToDeviceAndUser() {
        server.store().tokens().put(Config.deviceToken, 1001L);
        startApp();
        // Play services answer "not available" here, so prepareGCM leaves the registration to the device
        assertNull(startedService(GcmRegisterIntentService.class));
        runService(GcmRegisterIntentService.class, new Intent(app, GcmRegisterIntentService.class));
        AccountRoutes.GcmBinding bound = server.store().table("gcm", AccountRoutes.GcmBinding.class).get(Config.GCMRegId);
        assertEquals(Config.deviceToken, bound.token);
        assertEquals(Long.valueOf(1001L), bound.userId);
        assertEquals(Config.GCMRegId, Preferences.getPreferences(app).getString(Gcm.PROPERTY_REG_ID, ""));
    }

    // L1's rule: an id the server did not take is not kept, so the next start registers again.
    @Test
    public void registrationIsNotKeptWhenTheServerIsDown() {
        server.stop();
        runService(GcmRegisterIntentService.class, new Intent(app, GcmRegisterIntentService.class));
        assertFalse(Config.GCMRegId.isEmpty());
        assertEquals("", Preferences.getPreferences(app).getString(Gcm.PROPERTY_REG_ID, ""));
    }

    // L2: a new-message push shows a notification; its intent opens the conversation over the home screen.
    @Test
    public void newMessagePushOpensTheConversation() {
        ContactRoutes.Conversation c = conversationForAnna("Is the bike still for sale?");
        startApp();
        String alog = server.store().newAlog(1001L);
        push("{\"type\":\"url\",\"alert\":\"New message: Is the bike still for sale?\",\"data\":{\"header_id\":\"" + c.id
            + "\",\"answer_id\":\"" + c.messages.get(0).id + "\",\"count\":\"1\",\"alog\":\"" + alog + "\"}}");

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
            .getNotification(String.valueOf(c.id), (int) c.id);
        assertEquals("New message: Is the bike still for sale?", shadowOf(n).getContentText().toString());
        assertTrue(NotificationIdsManager.notificationIsActive(String.valueOf(c.id)));
        Intent broadcast = shadowOf(app).getBroadcastIntents().stream()
            .filter(i -> GcmIntentService.ACTION_NEW_MESSAGE.equals(i.getAction())).findFirst().get();
        assertEquals(String.valueOf(c.id), broadcast.getStringExtra(GcmIntentService.INTENT_NEW_MESSAGE_CONVERSATION_ID));

        List<Intent> stack = Arrays.asList(shadowOf(n.contentIntent).getSavedIntents());
        assertEquals(2, stack.size());
        Intent home = stack.get(0);
        Intent conversation = stack.get(1);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(MyConversationActivity.class.getName(), conversation.getComponent().getClassName());
        main.newIntent(home);
        idle();
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof MyOlxFragment);
        Robolectric.buildActivity(MyConversationActivity.class, conversation).setup();
        // the conversation is loaded with the push's one-time login: the seller has read the message now
        TestSupport.idleUntil(() -> c.messages.get(0).readAt != 0 && startedService(UserDetailsSyncIntentService.class) != null);
        assertFalse(server.store().alogs().containsKey(alog));
    }

    // L3: a push with a web link shows a notification that opens the link.
    @Test
    public void webLinkPushOpensTheLink() {
        String link = Config.getDomain() + "help/";
        push("{\"type\":\"url\",\"alert\":\"See what's new\",\"data\":{\"header_id\":\"7\",\"ext_url\":\"" + link + "\"}}");
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("7", 7);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(link), open.getData());
        assertFalse(NotificationIdsManager.notificationIsActive("7"));
    }

    /** A conversation about one of anna's ads, with one unread message of marek. */
    private ContactRoutes.Conversation conversationForAnna(String text) {
        Store store = server.store();
        Store.Ad ad = store.ads().values().stream().filter(a -> a.userId == 1001L).findFirst().get();
        ContactRoutes.Conversation c = new ContactRoutes.Conversation();
        c.id = store.nextId("conversation");
        c.adId = ad.id;
        c.sellerId = 1001L;
        c.buyerId = 1002L;
        ContactRoutes.Message m = new ContactRoutes.Message();
        m.id = store.nextId("message");
        m.fromId = 1002L;
        m.text = text;
        m.time = c.created = c.updated = System.currentTimeMillis();
        c.messages.add(m);
        ContactRoutes.conversations(store).put(String.valueOf(c.id), c);
        return c;
    }

    /** What the device does with a push: the c2dm intent to the app's receiver, which hands it to the service. */
    private void push(String message) {
        // the sender (Play services on a device) holds the permission the receiver asks of it
        shadowOf(app).grantPermissions(SEND_PERMISSION);
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
            .putExtra("message", message));
        idle();
        Intent started = startedService(GcmIntentService.class);
        runService(GcmIntentService.class, started);
    }

    private Intent startedService(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static void runService(Class<? extends IntentService> service, Intent intent) {
        Robolectric.buildIntentService(service, intent).create().handleIntent();
        idle();
    }

    private void startApp() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
