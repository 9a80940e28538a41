/*
 * Robolectric tests that drive the account settings screens against the backend store that
 * `server` exposes, and check both the widgets and the stored user record. Each test logs the
 * device in as anna before any activity is built, then either walks from the main screen through
 * the side menu and the settings menu (`openSettings`, `open`) or builds one settings screen
 * directly with no intent (`start`). `loaded` waits until any loading fragment hides its
 * indicator, and `next` consumes the activity intents a screen starts, so the helpers must be
 * called in the order the screens launch activities. Every wait is on something the test can see,
 * such as an error flag, the latest toast text or the fragment type, polled through
 * `TestSupport.idleUntil`.
 */
package pl.velvolin.fragments.myaccount.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Store;
import pl.velvolin.R;
import pl.velvolin.TestSupport;
import pl.velvolin.activities.LocationChooserActivity;
import pl.velvolin.activities.MainActivity;
import pl.velvolin.activities.WebViewActivity;
import pl.velvolin.activities.settings.ChangeMailActivity;
import pl.velvolin.activities.settings.ChangePasswordActivity;
import pl.velvolin.activities.settings.CommunicatorActivity;
import pl.velvolin.activities.settings.DeleteAccountActivity;
import pl.velvolin.activities.settings.MailNotificationsActivity;
import pl.velvolin.activities.settings.PersonalProfileActivity;
import pl.velvolin.activities.settings.SMSNotificationsActivity;
import pl.velvolin.activities.settings.SettingsActivity;
import pl.velvolin.browse.BrowseTestBase;
import pl.velvolin.config.Config;
import pl.velvolin.fragments.NavigationDrawerFragment;
import pl.velvolin.fragments.SuccessFragment;
import pl.velvolin.fragments.lists.LoadDataFragment;
import pl.velvolin.widgets.inputs.InputCheckbox;
import pl.velvolin.widgets.inputs.InputChooser;
import pl.velvolin.widgets.inputs.InputTextEdit;

/** The account's settings, from the account hub's settings row (jobs K1-K9), as anna logged in on this device. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends BrowseTestBase {

    /**
     * The eight rows an e-mail account must see. `settingsMenu` checks each one for
     * `View.VISIBLE`.
     */
    private static final int[] ROWS = {R.id.settings_contact_data, R.id.settings_password, R.id.settings_mail,
        R.id.settings_mail_notificaitons, R.id.settings_invoice_data, R.id.settings_gg_notificaitons,
        R.id.settings_sms_notifications, R.id.settings_delete_account};

    /**
     * Held from setup so that tests can change her flags before a screen loads and read her fields
     * after a save. The assertions read this same reference.
     */
    private Store.User anna;

    @Before
    public void logIn() {
        // The store already holds this address. Each test depends on finding her here.
        anna = server.store().userByEmail("anna@example.com");
        // Maps the device token to her id in the token table, which is what makes the device
        // logged in. This must happen before any activity is built.
        server.store().tokens().put(Config.deviceToken, anna.id);
    }

    // K1: the hub's settings row opens the menu with every entry an e-mail account allows.
    @Test
    public void settingsMenu() {
        SettingsActivity s = openSettings();
        for (int row : ROWS) {
            assertEquals(View.VISIBLE, s.findViewById(row).getVisibility());
        }
    }

    // K1's rule: an account of an outside login, with no password and no address, gets no e-mail entries.
    @Test
    public void outsideLoginHasNoMailEntries() {
        // Set before the screen is built so that it reads these values when it loads.
        anna.external = "facebook:token";
        anna.email = null;
        anna.hasPassword = false;
        SettingsActivity s = start(SettingsActivity.class);
        assertNotEquals(View.VISIBLE, s.findViewById(R.id.settings_mail).getVisibility());
        assertNotEquals(View.VISIBLE, s.findViewById(R.id.settings_mail_notificaitons).getVisibility());
        // The password row stays visible for an outside login because that is where a first
        // password is created.
        assertEquals(View.VISIBLE, s.findViewById(R.id.settings_password).getVisibility());
    }

    // K2: the stored name shows; a location from the chooser and a new phone are saved.
    @Test
    public void personalData() {
        PersonalProfileActivity a = open(R.id.settings_contact_data, PersonalProfileActivity.class);
        assertEquals("Anna", input(a, R.id.contactNameInput).getValue());
        ((InputChooser) a.findViewById(R.id.locationChooserInput)).getInternalButton().performClick();
        Intent started = startedForResult(a, LocationChooserActivity.class);
        // Builds a real chooser from the intent the profile screen started, so its lists load as
        // they would on a device.
        LocationChooserActivity chooser = Robolectric.buildActivity(LocationChooserActivity.class, started).setup().get();
        for (String name : new String[] {"Małopolskie", "Kraków", "Krowodrza"}) {
            // Each level loads after the previous tap. The loop waits until the list exists and
            // has a row with that name, because `locations` returns null until the fragment has a
            // view.
            TestSupport.idleUntil(() -> locations(chooser) != null && rowOf(locations(chooser), name) >= 0);
            tapRow(locations(chooser), name);
        }
        // Hands the chooser's result back to the profile screen, as a finished activity would.
        returnResult(a, started, chooser);
        input(a, R.id.contactPhoneInput).setValue("600 700 800");
        a.findViewById(R.id.doneButton).performClick();
        waitForToast(a, R.string.changes_saved);
        // The city and district ids come from the rows tapped above. The phone is stored exactly
        // as typed, spaces included.
        assertEquals(Arrays.asList("201", "2001", "600 700 800"), Arrays.asList(anna.cityId, anna.districtId, anna.phone));
    }

    // K2's rule: the server checks the form; a one-letter name is refused on its field and nothing is stored.
    @Test
    public void personalDataWithTooShortName() {
        PersonalProfileActivity a = start(PersonalProfileActivity.class);
        input(a, R.id.contactNameInput).setValue("A");
        a.findViewById(R.id.doneButton).performClick();
        // The server's refusal appears as an error on the name field. The stored name is then
        // checked to be unchanged.
        TestSupport.idleUntil(() -> input(a, R.id.contactNameInput).isError());
        assertEquals("Anna", anna.name);
    }

    // K2's rule: saving a new phone alone keeps the stored location.
    @Test
    public void personalDataKeepsTheLocation() {
        PersonalProfileActivity a = start(PersonalProfileActivity.class);
        // Waits for the stored profile to fill the form before editing. The submit then carries
        // the loaded location together with the new phone.
        TestSupport.idleUntil(() -> "Anna".equals(input(a, R.id.contactNameInput).getValue()));
        input(a, R.id.contactPhoneInput).setValue("600 700 800");
        a.findViewById(R.id.doneButton).performClick();
        waitForToast(a, R.string.changes_saved);
        // These are the city and district anna already had, so only the phone changed.
        assertEquals(Arrays.asList("101", "1001", "600 700 800"), Arrays.asList(anna.cityId, anna.districtId, anna.phone));
    }

    // K3: the current password again is refused once; a new one is then stored and the success screen follows.
    @Test
    public void changePassword() {
        ChangePasswordActivity a = open(R.id.settings_password, ChangePasswordActivity.class);
        // Her current password. The server refuses it as a new one, and the refusal shows on the
        // first field.
        submitPassword(a, "secret1");
        TestSupport.idleUntil(() -> input(a, R.id.firstPassword).isError());
        submitPassword(a, "newpass1");
        TestSupport.idleUntil(() -> content(a) instanceof SuccessFragment);
        // The store keeps the result of `Store.hash`, not the plain text.
        assertEquals(Store.hash("newpass1"), anna.password);
    }

    // K3's other branch: an outside-login account sets a first password, which needs the rules accepted.
    @Test
    public void firstPasswordNeedsTheRules() {
        anna.hasPassword = false;
        ChangePasswordActivity a = start(ChangePasswordActivity.class);
        String create = a.getString(R.string.settings_change_password_create);
        // The button switches to the create label once the screen knows she has no password.
        // Waiting on it ensures the screen has loaded that state.
        TestSupport.idleUntil(() -> create.equals(((TextView) a.findViewById(R.id.doneButton)).getText().toString()));
        InputCheckbox rules = (InputCheckbox) a.findViewById(R.id.termsCheckBox);
        assertEquals(View.VISIBLE, rules.getVisibility());
        submitPassword(a, "newpass1");
        // The refusal text arrives on the checkbox, and no password is stored yet.
        TestSupport.idleUntil(() -> "Accept the rules".equals(rules.getError()));
        assertFalse(anna.hasPassword);
        // "1" ticks the box, the same value used for the delete agreement.
        rules.setValue("1");
        submitPassword(a, "newpass1");
        TestSupport.idleUntil(() -> content(a) instanceof SuccessFragment);
        assertTrue(anna.hasPassword);
    }

    // K4: a new e-mail address is stored; the success screen follows.
    @Test
    public void changeEmail() {
        ChangeMailActivity a = open(R.id.settings_mail, ChangeMailActivity.class);
        input(a, R.id.newMail).setValue("anna.new@example.com");
        a.findViewById(R.id.doneButton).performClick();
        TestSupport.idleUntil(() -> content(a) instanceof SuccessFragment);
        assertEquals("anna.new@example.com", anna.email);
    }

    // K4's rule: an address another account has is refused on the field.
    @Test
    public void emailOfAnotherAccountIsRefused() {
        ChangeMailActivity a = start(ChangeMailActivity.class);
        input(a, R.id.newMail).setValue("marek@example.com");
        a.findViewById(R.id.doneButton).performClick();
        TestSupport.idleUntil(() -> input(a, R.id.newMail).isError());
        assertEquals("anna@example.com", anna.email);
    }

    // K5: the stored flags show as checkboxes; the newsletter and the ad alerts are turned off.
    @Test
    public void mailNotifications() {
        anna.newsletter = true;
        MailNotificationsActivity a = open(R.id.settings_mail_notificaitons, MailNotificationsActivity.class);
        assertTrue(box(a, R.id.newsletterCheckBox).getBooleanValue());
        // A null value unticks the box.
        box(a, R.id.newsletterCheckBox).setValue(null);
        box(a, R.id.newadsCheckBox).setValue(null);
        a.findViewById(R.id.doneButton).performClick();
        waitForToast(a, R.string.changes_saved);
        assertFalse(anna.newsletter);
        // Only the ad alerts were turned off, so "notifications" stays "1" and "alarms" becomes
        // "0".
        assertEquals(Arrays.asList("1", "0"), Arrays.asList(anna.props.get("notifications"), anna.props.get("alarms")));
    }

    // K6: the invoice row opens the invoice page in the web view; the page keeps what its form sends.
    @Test
    public void invoicePage() throws Exception {
        SettingsActivity s = openSettings();
        s.findViewById(R.id.settings_invoice_data).performClick();
        // The web view receives the page address in its "URL" extra.
        String url = next(s, WebViewActivity.class).getStringExtra("URL");
        // The URL is passed as the failure message, so a mismatch shows the address actually
        // opened.
        assertTrue(url, url.startsWith(Config.getBaseUrl() + "myaccount/settings_invoice?"));
        // Fetches the page over HTTP, as the web view would, and takes the action of its first
        // form.
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(read(new URL(url).openConnection()));
        assertTrue(action.find());
        // The action comes from HTML, so escaped ampersands are turned back into `&` before it is
        // used as a URL.
        HttpURLConnection post = (HttpURLConnection) new URL(action.group(1).replace("&amp;", "&")).openConnection();
        // Enabling output makes `HttpURLConnection` send a POST with the body written below.
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // A form-encoded body. `%5B` and `%5D` are the brackets of the `invoice[...]` field
            // names.
            out.write("invoice%5Bname%5D=Anna+Shop&invoice%5Baddress%5D=Krakow&invoice%5Bnip%5D=1234567890".getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request, so the store is checked only after this
        // line.
        assertEquals(200, post.getResponseCode());
        assertEquals("Anna Shop", anna.props.get("invoice_name"));
        // Loading the page again shows the sent tax number as a field value.
        assertTrue(read(new URL(url).openConnection()).contains("value=\"1234567890\""));
    }

    // K7: a code is asked for a messenger number; a wrong code is refused once, the sent one turns notifications on.
    @Test
    public void messengerNotifications() {
        CommunicatorActivity a = open(R.id.settings_gg_notificaitons, CommunicatorActivity.class);
        input(a, R.id.comNotificationsCommunicatorCode).setValue("1234567");
        // Tapping the verification text asks the server to send a code for the number typed above.
        a.findViewById(R.id.comNotificationsVerificationText).performClick();
        waitForToast(a, R.string.settings_communicator_verification_code_sent);
        // The server keeps the sent code in "gg_code". The test takes the part after the first
        // colon.
        String code = anna.props.get("gg_code").split(":")[1];
        // A code different from the sent one, so the first save must be refused on this field.
        input(a, R.id.comNotificationsAuthorizationCode).setValue("000");
        a.findViewById(R.id.comNotificationsSaveBtn).performClick();
        TestSupport.idleUntil(() -> input(a, R.id.comNotificationsAuthorizationCode).isError());
        input(a, R.id.comNotificationsAuthorizationCode).setValue(code);
        a.findViewById(R.id.comNotificationsSaveBtn).performClick();
        waitForToast(a, R.string.settings_communicator_save_ok);
        assertEquals("1234567", anna.props.get("gg_uid"));
        // The remove button appears once the number is bound.
        assertEquals(View.VISIBLE, a.findViewById(R.id.comNotificationsRemove).getVisibility());
    }

    // K8: an SMS number is saved, then the SMS notifications are removed.
    @Test
    public void smsNotifications() {
        SMSNotificationsActivity a = open(R.id.settings_sms_notifications, SMSNotificationsActivity.class);
        input(a, R.id.smsNotificationsTextEdit).setValue("600700800");
        a.findViewById(R.id.smsNotificationsSaveBtn).performClick();
        waitForToast(a, R.string.changes_saved);
        assertEquals("600700800", anna.props.get("sms_phone"));
        // Removal runs on the same screen, right after the save.
        a.findViewById(R.id.smsNotificationsRemove).performClick();
        waitForToast(a, R.string.settings_SMS_notifications_remove_ok);
        assertNull(anna.props.get("sms_phone"));
    }

    // K9: with the agreement ticked the account, its ads and the device's login go; the app starts over at home.
    @Test
    public void deleteAccount() {
        DeleteAccountActivity a = open(R.id.settings_delete_account, DeleteAccountActivity.class);
        box(a, R.id.deleteAccountAgreementCheckbox).setValue("1");
        a.findViewById(R.id.deleteAccountDeleteBtn).performClick();
        // The screen closes itself after a successful delete. Waiting for that ensures the app has
        // finished its part.
        TestSupport.idleUntil(a::isFinishing);
        // The next started activity must be the home screen, which is how the app starts over.
        next(a, MainActivity.class);
        assertTrue(anna.deleted);
        assertNull(server.store().userByEmail("anna@example.com"));
        assertFalse(server.store().tokens().containsKey(Config.deviceToken));
        // No ad of hers may remain in the store.
        assertTrue(server.store().ads().values().stream().noneMatch(ad -> ad.userId == anna.id));
        // The client's logged-in flag is cleared as well as the server's token.
        assertFalse(Config.isLogged);
    }

    /** Starts the app, opens the account hub from the side menu and taps its settings row. */
    private SettingsActivity openSettings() {
        // The helper `startMain` comes from the base class and builds the main activity into
        // `main`.
        startMain();
        openSection(NavigationDrawerFragment.ITEM_MY_OLX);
        // The account hub shows its menu container only after loading. Clicking before then would
        // not reach the settings button.
        TestSupport.idleUntil(() -> section().getView().findViewById(R.id.myolxmenu_container).getVisibility() == View.VISIBLE);
        section().getView().findViewById(R.id.settings_btn).performClick();
        // Takes the settings intent that the main activity started and builds it into a loaded
        // screen.
        return loaded(SettingsActivity.class, next(main, SettingsActivity.class));
    }

    /** A settings screen opened from its row of the settings menu. */
    private <T extends FragmentActivity> T open(int row, Class<T> screen) {
        SettingsActivity s = openSettings();
        s.findViewById(row).performClick();
        // Takes the intent the settings menu started, so the screen gets whatever extras the row
        // puts in.
        return loaded(screen, next(s, screen));
    }

    /** A settings screen started as its startActivity(Context) does (no extras). */
    private static <T extends FragmentActivity> T start(Class<T> screen) {
        // A null intent builds the activity with no extras.
        return loaded(screen, null);
    }

    private static <T extends FragmentActivity> T loaded(Class<T> screen, Intent intent) {
        // `setup()` takes the activity through create, start and resume before the wait begins.
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        // Screens without a loading fragment pass at once. Other screens pass once their load
        // indicator is no longer visible.
        TestSupport.idleUntil(() -> !(content(a) instanceof LoadDataFragment)
                || content(a).getView().findViewById(R.id.loadIndicator).getVisibility() != View.VISIBLE);
        return a;
    }

    private static Intent next(FragmentActivity from, Class<?> expected) {
        // Consumes the oldest started intent not yet taken. A second call on the same activity
        // returns the intent after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks the launched class by name before the intent is used.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Fragment content(FragmentActivity a) {
        // The settings screens place their fragment in the activity's content root. Tests check
        // its type to detect the success screen.
        return a.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static InputTextEdit input(FragmentActivity a, int id) {
        return (InputTextEdit) a.findViewById(id);
    }

    private static InputCheckbox box(FragmentActivity a, int id) {
        return (InputCheckbox) a.findViewById(id);
    }

    /**
     * Types the same value into both fields so that only the server's rules can refuse it.
     */
    private static void submitPassword(FragmentActivity a, String password) {
        input(a, R.id.firstPassword).setValue(password);
        input(a, R.id.secondPassword).setValue(password);
        a.findViewById(R.id.doneButton).performClick();
    }

    private static void waitForToast(FragmentActivity a, int text) {
        // Only the latest toast counts, so an earlier toast with the same text from another step
        // does not satisfy the wait.
        TestSupport.idleUntil(() -> a.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static ListView locations(LocationChooserActivity chooser) {
        Fragment shown = chooser.getSupportFragmentManager().findFragmentById(R.id.container);
        // Returns null until the chooser has a fragment with a view. This lets `idleUntil` poll it
        // without throwing.
        return shown == null || shown.getView() == null ? null : (ListView) shown.getView().findViewById(R.id.list);
    }

    private static String read(URLConnection c) throws java.io.IOException {
        try (InputStream in = c.getInputStream()) {
            // Reads the whole body and decodes it as UTF-8. The connection's stream is closed
            // afterwards by try-with-resources.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
