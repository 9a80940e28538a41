package pl.velvolin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.AdRoutes;
import backend.BackendServer;
import pl.velvolin.R;
import pl.velvolin.TestSupport;
import pl.velvolin.widgets.inputs.InputTextEdit;

/** Reporting an abusive ad (D9). */
@RunWith(RobolectricTestRunner.class)
public class AbuseActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The ad page's report button opens the form; picks the reason at index and types text. */
    private AbuseActivity report(int index, String text) {
        SingleAdActivity ad = AdScreens.openSingleAd(server, 5008);
        ad.findViewById(R.id.btnReport).performClick();
        Intent intent = shadowOf(ad).getNextStartedActivity();
        final AbuseActivity a = Robolectric.buildActivity(AbuseActivity.class, intent).setup().visible().get();
        final RadioGroup reasons = (RadioGroup) a.findViewById(R.id.optionGroup);
        TestSupport.idleUntil(() -> reasons != null && reasons.getChildCount() == 4);
        ((RadioButton) reasons.getChildAt(index)).setChecked(true);
        ((InputTextEdit) a.findViewById(R.id.edtDescription)).setValue(text);
        a.findViewById(R.id.btnDone).performClick();
        return a;
    }

    // D9: a reason and a description are sent; the server keeps the report and the screen closes
    @Test
    public void reportIsStored() {
        final AbuseActivity a = report(1, "The seller asks for payment in advance.");
        TestSupport.idleUntil(a::isFinishing);
        assertEquals("Thank you, the ad has been reported", ShadowToast.getTextOfLatestToast());
        AdRoutes.AbuseReport r = AdRoutes.reports(server.store()).values().iterator().next();
        assertEquals(5008, r.adId);
        assertEquals("fraud", r.reason);
        assertEquals("The seller asks for payment in advance.", r.text);
    }

    // D9 rule: a reason that asks for no description is sent without one
    @Test
    public void reasonWithoutDescriptionIsSent() {
        AbuseActivity a = report(0, "");
        TestSupport.idleUntil(a::isFinishing);
        assertEquals("", AdRoutes.reports(server.store()).values().iterator().next().text);
    }

    // D9 rule: a description shorter than the form's minimum is not sent
    @Test
    public void shortDescriptionIsNotSent() {
        AbuseActivity a = report(0, "spam");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertTrue(AdRoutes.reports(server.store()).isEmpty());
    }
}
