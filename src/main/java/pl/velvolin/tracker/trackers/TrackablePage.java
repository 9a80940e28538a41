/*
 * Reports one page name, fixed at construction, as a screen view to three services in turn:
 * Atinternet, GATracker, then the GTM class in pl.velvolin.tracker, which also receives the
 * Context.
 */
package pl.velvolin.tracker.trackers;

import android.content.Context;

import pl.velvolin.tracker.Atinternet;
import pl.velvolin.tracker.GATracker;

public class TrackablePage implements Trackable{

	protected String pageName;
	
	public TrackablePage(String pageName) {
		this.pageName = pageName;
	}
	
	@Override
	public void track(Context context) {
		//At internet
		Atinternet.track(pageName);
		
		//Google analytics
		GATracker.trackView(context, pageName);
		
		//Google tag manager
		pl.velvolin.tracker.GTM.pushScreenView(context, pageName);
	}

}
