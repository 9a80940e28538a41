/*
 * Attaching a file to a message sent to the seller. Each test opens the contact form for ad 5002
 * and clicks its attachments button. The recorded request is kept, then used to build
 * AttachFilesActivity. A file is picked through a test content provider: the test walks the add
 * dialog and returns a URI as the system picker's result. One test sends the uploaded file with
 * the message and compares the stored bytes. The other checks that a large file is refused with a
 * toast and nothing is uploaded.
 */
package pl.velvolin.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import backend.BackendServer;
import backend.ContactRoutes;
import pl.velvolin.R;
import pl.velvolin.TestSupport;

/** Attaching files to a message to the seller (E2). */
@RunWith(RobolectricTestRunner.class)
public class AttachFilesActivityTest {

    private BackendServer server;
    /**
     * The contact form and its attach request are kept so the attach screen's result can later be
     * delivered back to the form under the same request.
     */
    private ContactActivity contact;
    private Intent attachRequest;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        // Registers the provider under its authority, so the URIs TestFilesProvider.add returns
        // can be opened by the app.
        Robolectric.setupContentProvider(TestFilesProvider.class, TestFilesProvider.AUTHORITY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The contact form's attachments field opens the attach screen. */
    private AttachFilesActivity openAttach() throws Exception {
        contact = AdScreens.openContact(server, 5002);
        contact.findViewById(R.id.chooserBtn).performClick();
        attachRequest = shadowOf(contact).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AttachFilesActivity.class, attachRequest).setup().get();
    }

    /** Add, "other file", then the system picker answers with uri. */
    private static void pick(AttachFilesActivity a, Uri uri) {
        a.findViewById(R.id.addButton).performClick();
        // The add click shows a dialog; idling the main looper lets the fragment transaction run
        // so the dialog can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView options = TestSupport.find(dialog.getDialog().getWindow().getDecorView(), ListView.class);
        // Position 1 is the option that opens the system picker.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The picker is started as a chooser, so the GET_CONTENT intent is read from its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    // E2: a picked file is uploaded, handed back to the form and sent with the message
    @Test
    public void attachedFileGoesWithTheMessage() throws Exception {
        final AttachFilesActivity a = openAttach();
        byte[] pdf = "%PDF-1.4 offer".getBytes("UTF-8");
        pick(a, TestFilesProvider.add("offer.pdf", "application/pdf", pdf));
        // The wait needs both the upload stored on the server and the done button enabled before
        // finishing.
        TestSupport.idleUntil(() -> !ContactRoutes.attachments(server.store()).isEmpty() && a.findViewById(R.id.doneButton).isEnabled());
        a.findViewById(R.id.doneButton).performClick();
        assertTrue(a.isFinishing());

        // The attach screen's result intent is delivered to the form under the original request,
        // as the system would after the screen finishes.
        shadowOf(contact).receiveResult(attachRequest, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        AdScreens.fillContactForm(server, contact);
        contact.findViewById(R.id.btnSend).performClick();
        TestSupport.idleUntil(contact::isFinishing);
        // The first message of the first stored conversation carries the attachment, kept by name
        // and by a file path inside the store.
        ContactRoutes.AttachedFile sent = ContactRoutes.conversations(server.store()).values().iterator().next()
                .messages.get(0).attachments.get(0);
        assertEquals("offer.pdf", sent.name);
        assertArrayEquals(pdf, Files.readAllBytes(server.store().files().resolve(sent.file)));
    }

    // E2 rule: a file other than a photo over 2 MB is refused before upload
    @Test
    public void largeFileIsRefused() throws Exception {
        AttachFilesActivity a = openAttach();
        pick(a, TestFilesProvider.add("big.zip", "application/zip", new byte[2056393]));
        assertEquals(a.getString(R.string.attachments_file_size_to_big), ShadowToast.getTextOfLatestToast());
        // The refusal happens before upload, so the server holds no attachment.
        assertTrue(ContactRoutes.attachments(server.store()).isEmpty());
    }
}
