package pl.velvolin.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.ContactRoutes;
import pl.velvolin.R;
import pl.velvolin.TestSupport;
import pl.velvolin.data.Ad;
import pl.velvolin.logic.ApiV2;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.widgets.inputs.InputTextEdit;

/** Shared steps of the ad screens' tests (jobs D, E). */
final class AdScreens {

    private AdScreens() {
    }

    /** A backend for this test; the app's cached API service is dropped so it reaches this server's port. */
    static BackendServer startBackend() throws Exception {
        BackendServer server = TestSupport.startBackend();
        Field service = ApiV2.class.getDeclaredField("service");
        service.setAccessible(true);
        service.set(null, null);
        return server;
    }

    /** The single-ad URL the server hands out for an ad (E4). */
    static String adUrl(BackendServer server, long id) {
        return "http://127.0.0.1:" + server.getPort() + "/i2/ad/" + id + "/?json=1";
    }

    /** The ad as the app reads it from its single-ad URL. */
    static Ad fetchAd(BackendServer server, long id) throws Exception {
        return CommunicationV2.getAd(adUrl(server, id)).ad;
    }

    /** The first view of type t under root (depth first), or null. */
    static <T extends View> T find(View root, Class<T> t) {
        if (t.isInstance(root)) {
            return t.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), t);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The contact form of an ad as the ad's message button opens it, once its definition is loaded. */
    static ContactActivity openContact(Ad ad) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class)
                .putExtra(ContactActivity.INTENT_AD, ad);
        final ContactActivity activity = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> activity.findViewById(R.id.captchaImage).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Types a message, the sender's address and the captcha code the server keeps, as a visitor. */
    static void fillContactForm(BackendServer server, ContactActivity a) {
        ((InputTextEdit) a.findViewById(R.id.edtContent)).setValue("Is it still for sale? I would like to see it.");
        ((InputTextEdit) a.findViewById(R.id.edtEmail)).setValue("buyer@example.com");
        ((InputTextEdit) a.findViewById(R.id.edtCaptcha)).setValue(captcha(server).code);
    }

    static ContactRoutes.Captcha captcha(BackendServer server) {
        return server.store().table("captchas", ContactRoutes.Captcha.class).values().iterator().next();
    }
}
