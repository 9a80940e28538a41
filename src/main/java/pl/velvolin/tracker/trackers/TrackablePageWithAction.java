/*
 * Page view carrying an Atinternet action type. The constructor seeds the protected paramBuilder
 * with actionName, and subclasses may add fields to it before track runs. track overrides the
 * parent without calling super, so GATracker and Atinternet receive the page, Atinternet with the
 * built map, but the tag manager does not.
 */
package pl.velvolin.tracker.trackers;

import android.content.Context;

import java.util.HashMap;

import pl.velvolin.tracker.Atinternet;
import pl.velvolin.tracker.GATracker;

public class TrackablePageWithAction extends TrackablePage {
	protected String actionName;
	
	protected XtraAtInternetParams.Builder paramBuilder ;
	
	public TrackablePageWithAction(String pageName, String actionName) {
		super(pageName);
		this.actionName = actionName;
		this.paramBuilder = new XtraAtInternetParams.Builder();
		this.paramBuilder.setActionType(actionName);
	}
	
	@Override
	public void track(Context context) {
		//Google analytics
		GATracker.trackView(context, pageName);
		
		// The map is rebuilt on every call, so values set on paramBuilder between calls appear in
		// later tracks.
		HashMap<String, String> params = paramBuilder.build();
		Atinternet.track(pageName, params );
	}

}
