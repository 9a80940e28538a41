/*
 * Tracks the "home" page through the inherited track, then reports an AdWords conversion with the
 * value "0.00". The final true argument marks the conversion as repeatable.
 */
package pl.velvolin.tracker.trackers.pages;

import android.content.Context;

import com.google.ads.conversiontracking.AdWordsConversionReporter;

import pl.velvolin.tracker.trackers.TrackablePage;

public class HomeTrackPage extends TrackablePage {

    public HomeTrackPage() {
        super("home");
    }

    @Override
    public void track(Context context) {
        super.track(context);
        AdWordsConversionReporter.reportWithConversionId(context,
                "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL",  "0.00",
                true);
    }
}
