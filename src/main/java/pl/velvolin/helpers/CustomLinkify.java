/*
 * Runs Linkify over a TextView's text, then replaces each URLSpan it adds with a ClickableSpan
 * over the same range that passes the URL to the listener. It also installs LinkMovementMethod so
 * that taps reach those spans.
 */
package pl.velvolin.helpers;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Linkify whose links call an OnLinkClickedListener with their URL instead of opening it.
 */
public class CustomLinkify {

    public interface OnLinkClickedListener {
        void onLinkClicked(String url);
    }

    /**
     * Finds the links of the mask's kinds (Linkify.WEB_URLS, EMAIL_ADDRESSES, ...) in the text.
     * Returns true if any was found.
     */
    public static boolean addLinks(TextView text, int mask, final OnLinkClickedListener listener) {
        SpannableString spannable = SpannableString.valueOf(text.getText());
        // With no match, the TextView keeps its text and movement method unchanged.
        if (!Linkify.addLinks(spannable, mask)) {
            return false;
        }
        ArrayList<LinkSpec> links = new ArrayList<LinkSpec>();
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            LinkSpec link = new LinkSpec();
            link.url = span.getURL();
            link.start = spannable.getSpanStart(span);
            link.end = spannable.getSpanEnd(span);
            // Dropping the URLSpan keeps its own click from opening the URL as well as the
            // listener call.
            spannable.removeSpan(span);
            links.add(link);
        }
        for (final LinkSpec link : links) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // A null listener leaves the links drawn but inert.
                    if (listener != null) {
                        listener.onLinkClicked(link.url);
                    }
                }
            }, link.start, link.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.setText(spannable);
        // Without LinkMovementMethod, a TextView does not deliver taps to ClickableSpans.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        return true;
    }
}
