/*
 * Robolectric tests that drive the contact screen against a local backend started fresh for each
 * test. A message sent with the right captcha answer is stored as a conversation, a wrong answer
 * is refused and a new code is drawn, and a messenger entry starts a view intent. Each test opens
 * the screen through AdScreens and waits on the main looper with TestSupport.idleUntil for network
 * work. It then checks both the screen (toasts, finishing state, fields) and the backend's store,
 * read through ContactRoutes.
 */
package pl.velvolin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.ContactRoutes;
import pl.velvolin.R;
import pl.velvolin.TestSupport;
import pl.velvolin.widgets.inputs.InputTextEdit;

/** Writing to the seller (E1) and messenger contact (E3). */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    /**
     * A new server per test, so conversations and captcha codes stored by one test never reach
     * another.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // @After runs even when the test fails, so each test's server is stopped whatever its
        // outcome.
        server.stop();
    }

    // E1: a visitor writes to the seller, answering the captcha the server drew
    @Test
    public void messageWithCaptchaReachesTheSeller() throws Exception {
        // Ad 5002 belongs to seller 1002, as the assertions at the end of this test confirm.
        final ContactActivity a = AdScreens.openContact(server, 5002);
        // the captcha image comes from the server for the form's token (a cookie), drawn from the code it keeps
        TestSupport.idleUntil(() -> ((ImageView) a.findViewById(R.id.captchaImage)).getDrawable() != null);
        AdScreens.fillContactForm(server, a);
        a.findViewById(R.id.btnSend).performClick();
        // The screen finishes only after a successful send, so waiting for isFinishing also waits
        // for the server's answer.
        TestSupport.idleUntil(a::isFinishing);

        assertEquals(a.getString(R.string.contact_send_message_succeed), ShadowToast.getTextOfLatestToast());
        // The store is fresh for this test, so its only conversation is the one this send created.
        ContactRoutes.Conversation c = ContactRoutes.conversations(server.store()).values().iterator().next();
        assertEquals(5002, c.adId);
        assertEquals(1002, c.sellerId);
        assertEquals("buyer@example.com", c.buyerEmail);
        assertEquals("Is it still for sale? I would like to see it.", c.messages.get(0).text);
    }

    // E1 rule: a wrong captcha answer is refused, the code is drawn anew and the answer field emptied
    @Test
    public void wrongCaptchaIsRefused() throws Exception {
        ContactActivity a = AdScreens.openContact(server, 5002);
        AdScreens.fillContactForm(server, a);
        // This is the code the server holds now. The next line types an answer that is sure to
        // differ from it: 00000, or 11111 when the code happens to be 00000.
        String first = AdScreens.captcha(server).code;
        ((InputTextEdit) a.findViewById(R.id.edtCaptcha)).setValue(first.equals("00000") ? "11111" : "00000");
        a.findViewById(R.id.btnSend).performClick();
        // A refused send leaves the screen open, so the test waits for the toast instead of for
        // finishing.
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Wrong code, try the new one", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("", ((InputTextEdit) a.findViewById(R.id.edtCaptcha)).getValue());
        // Reading the captcha again shows the server drew a new code after the refusal.
        assertNotEquals(first, AdScreens.captcha(server).code);
        // The refused message never became a conversation.
        assertTrue(ContactRoutes.conversations(server.store()).isEmpty());
    }

    // E3: the seller's Skype name opens the messenger
    @Test
    public void messengerContactOpensTheMessenger() throws Exception {
        // Seeding the ad's skype field before the screen opens makes Skype the first row of the
        // alternative contacts.
        server.store().ad("5001").skype = "anna.sells";
        ContactActivity a = AdScreens.openContact(server, 5001);
        ViewGroup methods = (ViewGroup) a.findViewById(R.id.alternativeContactsContainer);
        assertEquals("Skype", ((TextView) methods.getChildAt(0).findViewById(R.id.label)).getText().toString());
        methods.getChildAt(0).findViewById(R.id.value).performClick();

        // Robolectric records started activities instead of launching them, so the messenger
        // intent can be inspected directly.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("Skype:anna.sells", intent.getData().toString());
    }
}
