/*
 * Page tracked under the name "abuse report" through the inherited track.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.trackers.TrackablePage;

public class AbuseReportTrackPage extends TrackablePage{
    public AbuseReportTrackPage() {
        super("abuse report");
    }
}
