package pl.velvolin.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.ContactRoutes;
import pl.velvolin.R;
import pl.velvolin.TestSupport;
import pl.velvolin.fragments.advert.BaseAdFragment;
import pl.velvolin.widgets.inputs.InputTextEdit;

/** Shared steps of the ad screens' tests (jobs D, E). */
final class AdScreens {

    private AdScreens() {
    }

    /** The single-ad URL the server hands out for an ad (E4). */
    static String adUrl(BackendServer server, long id) {
        return "http://127.0.0.1:" + server.getPort() + "/i2/ad/" + id + "/?json=1";
    }


    /** An ad opened by its URL (D2), as SingleAdActivity.startActivity does, once its page shows the ad. */
    static SingleAdActivity openSingleAd(BackendServer server, long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleAdActivity.class)
                .putExtra("adUri", adUrl(server, id)).putExtra("myOwn", false);
        final SingleAdActivity a = Robolectric.buildActivity(SingleAdActivity.class, intent).setup().visible().get();
        TestSupport.idleUntil(() -> page(a) != null && page(a).getView() != null
                && page(a).getView().findViewById(R.id.adContent).getVisibility() == View.VISIBLE);
        return a;
    }

    /** The ad page shown by a SingleAdActivity. */
    static BaseAdFragment page(SingleAdActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.container);
        return f instanceof BaseAdFragment ? (BaseAdFragment) f : null;
    }

    /** The contact form the ad page's message button opens, once its definition is loaded. */
    static ContactActivity openContact(BackendServer server, long id) {
        SingleAdActivity ad = openSingleAd(server, id);
        ad.findViewById(R.id.btnMsg).performClick();
        Intent intent = shadowOf(ad).getNextStartedActivity();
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
