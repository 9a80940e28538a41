/*
 * Tests of the ad screens, each run against a fresh backend that setUp starts and tearDown stops.
 * AdActivity is built from a results page fetched straight from the server and handed over through
 * CurrentAdsController. SingleAdActivity is opened through AdScreens.openSingleAd. The tests then
 * click buttons, menu items and dialog options. They check the intents Robolectric records as
 * started, the toast text and the counters the server's store keeps. Loading runs in the
 * background, so each check that depends on it first waits with TestSupport.idleUntil.
 */
package pl.velvolin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;

import backend.BackendServer;
import pl.velvolin.R;
import pl.velvolin.TestSupport;
import pl.velvolin.data.AdList;
import pl.velvolin.data.ObservedAdsManager;
import pl.velvolin.data.bus.CurrentAdsController;
import pl.velvolin.fragments.advert.BaseAdFragment;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.services.ObserveAdIntentService;

/** The ad screen: results pager (D1), single ad (D2), phone (D5), SMS (D6), share (D7), apply link (D8). */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // startBackend also drops the app's cached API service, so this test's requests go to this
        // server's port.
        server = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The view under id must be a TextView; its text is returned as a String.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    // D1: from a results list, the pager shows the ads with their view counts and fetches the next page at the end
    @Test
    public void swipeThroughResults() throws Exception {
        AdList list = CommunicationV2.getNextAds("http://127.0.0.1:" + server.getPort() + "/i2/ads/?json=1");
        // The pager reads its ads from this static list, so the list must be filled before the
        // activity is built.
        CurrentAdsController.ads = new ArrayList<>(list.ads);  // as AdsListLoadDataFragment.showDetails hands them over
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)
                .putExtra(AdActivity.INTENT_POSITION_KEY, 0)
                .putExtra(AdActivity.INTENT_NEXT_ADVERT_PAGE_URL_KEY, list.next_page_url)
                .putExtra(AdActivity.INTENT_NUMBER_OF_ALL_ADS_KEY, (int) list.total_ads);
        final AdActivity a = Robolectric.buildActivity(AdActivity.class, intent).setup().visible().get();
        final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // The expected label is the views string followed by ": 1", because opening the first ad
        // counts one view on the server.
        final String views = a.getString(R.string.views) + ": 1";
        // The fragment at position 0 may not exist yet, so pageView can return null while
        // idleUntil keeps polling.
        TestSupport.idleUntil(() -> pageView(a, 0) != null && text(pageView(a, 0), R.id.adViewsText).equals(views));
        assertEquals(list.ads.get(0).title, text(pageView(a, 0), R.id.title));
        // The server's own counter confirms that exactly one view was recorded for the first ad.
        assertEquals(1, server.store().ad(list.ads.get(0).id).views);

        // Position 9 is near the end of the loaded ads; the wait below expects the next page to be
        // fetched, giving 12 ads in the adapter.
        pager.setCurrentItem(9);
        TestSupport.idleUntil(() -> pager.getAdapter().getCount() == 12);
        // Position 10 lies past the first load, so its page shows an ad from the newly fetched
        // results.
        pager.setCurrentItem(10);
        TestSupport.idleUntil(() -> pageView(a, 10) != null && pageView(a, 10).findViewById(R.id.adContent).getVisibility() == View.VISIBLE);
        // The ad id is read by cutting the "ID: " prefix from the label, then used to look up the
        // ad in the server's store.
        String id = text(pageView(a, 10), R.id.adIdText).substring("ID: ".length());
        assertEquals(server.store().ad(id).title, text(pageView(a, 10), R.id.title));

        // Going back sets RESULT_OK with the position last shown, 10, and no adUrl extra.
        a.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(10, shadowOf(a).getResultIntent().getIntExtra(AdActivity.INTENT_POSITION_KEY, -1));
        assertNull(shadowOf(a).getResultIntent().getStringExtra("adUrl"));
        // The shared list has grown to the 12 ads the pager now holds.
        assertEquals(12, CurrentAdsController.ads.size());
    }

    private static View pageView(AdActivity a, int position) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // The adapter returns null for positions whose fragment has not been created, and the
        // fragment's view can also still be null.
        BaseAdFragment f = ((pl.velvolin.adapters.adverts.AdFragmentPageAdapterLoadable) pager.getAdapter()).getFragmentFromPosition(position);
        return f == null ? null : f.getView();
    }

    // D2: an ad opened by its URL shows its details
    @Test
    public void singleAdByUrl() {
        SingleAdActivity a = AdScreens.openSingleAd(server, 5002);
        assertEquals("Volkswagen Golf diesel", text(a.getWindow().getDecorView(), R.id.title));
        assertEquals("ID: 5002", text(a.getWindow().getDecorView(), R.id.adIdText));
        assertTrue(((android.view.ViewGroup) a.findViewById(R.id.paramsContainer)).getChildCount() > 0);
    }

    /** The call dialog's option at position. */
    private static void callOption(SingleAdActivity a, int position) {
        // The call dialog is looked up by the tag it was shown with.
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("CallDialogFragment");
        ListView options = TestSupport.find(dialog.getDialog().getWindow().getDecorView(), ListView.class);
        // performItemClick needs a row view, so one is built with getView at the same position;
        // position and id are both passed as the position.
        options.performItemClick(options.getAdapter().getView(position, null, options), position, position);
    }

    // D5: the phone is revealed (and counted), then called, added to contacts and copied
    @Test
    public void revealPhoneCallAddAndCopy() {
        final SingleAdActivity a = AdScreens.openSingleAd(server, 5002);
        // Clicking call asks the server for the phone, which counts one phone view before the
        // dialog appears.
        a.findViewById(R.id.btnCall).performClick();
        TestSupport.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("CallDialogFragment") != null);
        assertEquals(1, server.store().ad("5002").phoneViews);

        // Each getNextStartedActivity call takes the oldest recorded intent, so the checks after
        // options 0 and 3 each see the intent of their own option.
        callOption(a, 0);
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+48600300400", call.getData().toString());
        callOption(a, 3);
        Intent contact = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("+48600300400", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // Option 2 starts no activity; its result is read from the system clipboard instead.
        callOption(a, 2);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+48600300400", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // D6: the SMS button opens the messaging app with the seller's number
    @Test
    public void smsToSeller() {
        final SingleAdActivity a = AdScreens.openSingleAd(server, 5003);
        a.findViewById(R.id.btnSendSms).performClick();
        // The number arrives asynchronously; peekNextStartedActivity waits without taking the
        // intent that the next line reads.
        TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+48600500600", sms.getData().toString());
    }

    // F1 on an ad opened by its URL: the menu's star observes the ad, and a second tap stops observing it
    @Test
    public void observeAndUnobserveSingleAd() {
        SingleAdActivity a = AdScreens.openSingleAd(server, 5002);
        // The first pass observes the ad and the second stops observing it, so the final toast and
        // flag reflect the removal.
        for (int tap = 0; tap < 2; tap++) {
            a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, a.getToolbar().getMenu().findItem(R.id.action_observe));
            Intent service;
            // Other started services may be queued before it, so intents are taken until one
            // targets ObserveAdIntentService.
            do {
                service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            } while (!service.getComponent().getClassName().equals(ObserveAdIntentService.class.getName()));
            // The recorded service intent is run by hand with handleIntent; the idle after it lets
            // the main thread show the toast.
            Robolectric.buildIntentService(ObserveAdIntentService.class, service).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(a.getString(R.string.removed_from_observed), ShadowToast.getTextOfLatestToast());
        assertFalse(ObservedAdsManager.isFavorited("5002"));
    }

    // D7: the share item carries the ad's title and URL
    @Test
    public void shareAd() throws Exception {
        SingleAdActivity a = AdScreens.openSingleAd(server, 5002);
        ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(
                a.getToolbar().getMenu().findItem(R.id.action_share));
        // ShareActionProvider keeps its share intent in the chooser model registered under the
        // default history file name. The model is reached by reflection: get fetches the instance
        // and getIntent reads the intent.
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = model.getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Method getIntent = model.getDeclaredMethod("getIntent");
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(get.invoke(null, a, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        assertTrue(provider != null);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Volkswagen Golf diesel", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(AdScreens.adUrl(server, 5002), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // D8: a job ad's apply button and a partner logo open the outside pages
    @Test
    public void applyAndPartnerLinks() {
        // The extra properties go into the stored ad before the screen opens, so the fetched ad
        // carries them.
        server.store().ad("5010").props.put("apply_btn_label", "Apply");
        server.store().ad("5010").props.put("apply_url", "https://jobs.example.com/apply/5010");
        server.store().ad("5010").props.put("external_partner_code", "otodom_pl");
        server.store().ad("5010").props.put("external_contact_url", "https://partner.example.com/5010");
        SingleAdActivity a = AdScreens.openSingleAd(server, 5010);
        // The message button's label comes from apply_btn_label, and clicking it opens apply_url
        // instead of the contact form.
        assertEquals("Apply", text(a.getWindow().getDecorView(), R.id.btnMsgLabel));
        a.findViewById(R.id.btnMsg).performClick();
        assertEquals("https://jobs.example.com/apply/5010", shadowOf(a).getNextStartedActivity().getData().toString());

        a.findViewById(R.id.ad_partner_icon).performClick();
        Intent partner = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, partner.getAction());
        assertEquals("https://partner.example.com/5010", partner.getData().toString());
    }
}
