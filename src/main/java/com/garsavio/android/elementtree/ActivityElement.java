/*
 * Models one Activity as an element whose children are rebuilt on each getChildren call from the
 * shown window roots: activity windows become WindowElement, popup containers PopupElement and the
 * rest DialogElement. Touch, tap and toast requests are posted to the first child's view so they
 * run on its UI thread, while hit tests and raw data go to the children.
 */
package com.garsavio.android.elementtree;

import android.app.Activity;
import android.hooks.AndroidHook;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garsavio.android.ElementNode;
import com.garsavio.android.logging.Bounds;
import com.garsavio.android.logging.ElementHistory;
import com.garsavio.android.logging.ElementSorter;
import com.garsavio.android.logging.EventLogger;
import com.garsavio.android.logging.InstrumentationSettings;
import com.garsavio.android.logging.ScreenOrientation;
import com.garsavio.android.logging.ViewClassifier;
import com.garsavio.android.properties.ReflectionPropertyProvider;
import com.garsavio.util.Log2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityElement extends AbstractElement{
	Activity activity;

	public ActivityElement(Activity activity)
	{
		this.activity  = activity;
		// Properties are filled before register, so the element already carries them when it
		// enters the element cache.
		invalidate();
		register();
	}

	/**
	 * Depth-limited depth-first search for the view with id android.R.id.content; a view reached
	 * at maxDepth 0 is still checked, so a call with 4 looks at the root and four levels below it.
	 * Any exception is logged and yields null.
	 */
	private View findContentView(View root, int maxDepth)
	{
		try {
			if (root.getId() == android.R.id.content)
				return root;
			if (maxDepth <= 0)
				return null;

			if (root instanceof ViewGroup)
			{
				ViewGroup vg = (ViewGroup) root;

				for (int i = 0; i < vg.getChildCount(); i++)
				{
					View v = vg.getChildAt(i);
					v = findContentView(v, maxDepth - 1);
					if (v != null)
						return v;
				}
			}
		}
		catch (Exception e) {
			Log2.logException(e);
		}

		return null;
	}

	private List toSafeList(List children) {
		return ElementSorter.orderElements(children);
	}

	/**
	 * Same depth-limited search as findContentView, but for the first view ViewClassifier reports
	 * as an action bar.
	 */
	private View findActivityRoot(View root, int maxDepth)
	{
		try {
			if (ViewClassifier.isActionBarView(root))
				return root;

			if (maxDepth <= 0)
				return null;

			if (root instanceof ViewGroup)
			{
				ViewGroup vg = (ViewGroup) root;

				for (int i = 0; i < vg.getChildCount(); i++)
				{
					View v = vg.getChildAt(i);
					v = findActivityRoot(v, maxDepth - 1);
					if (v != null)
						return v;
				}
			}
		}
		catch (Exception e) {
			Log2.logException(e);
		}

		return null;
	}

	private boolean isActivityRoot(View v)
	{
		// A window counts as an activity root when it is the activity's decor view (from API 24 its
		// context is a DecorContext) or its context is an Activity, it holds no menu view and it is
		// not a popup container.
		return (v == activity.getWindow().peekDecorView() || v.getContext() instanceof Activity) && !containsDialog(v) && !isPopup(v);
	}

	private boolean isPopup(View v){
		return ViewClassifier.isPopupViewContainer(v);
	}

	/**
	 * Follows only the chain of first children, so a menu view anywhere else in the tree is not
	 * found.
	 */
	private boolean containsDialog(View v)
	{
		if (ViewClassifier.isMenuView(v))
			return true;

		if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0)
			return containsDialog(((ViewGroup) v).getChildAt(0));

		return false;
	}

	@Override
	public void dispatchTouch(MotionEvent event)
	{
		try {
			DispatchTouchRunnable t = new DispatchTouchRunnable(this, event);
			// getChildren rebuilds the wrappers and resets ElementHistory's current element; with
			// no shown window get(0) throws and the exception is only logged.
			List rootNodes = getChildren();
			ElementNode el = ((ElementNode)rootNodes.get(0));
			View view = el.getView();
			view.post(t);
		}
		catch(Exception ex) {
			EventLogger.logException(ex);
		}
	}

	@Override
	public void setProperty(String property, Object value) {
		// not implemented
	}

	@Override
	public void setNamedProperty(String name, Object index, Object value) {
		// not implemented
	}


	@Override
	public byte[] getRawData(String format, int quality, boolean applyZOrder) {
		byte[] rawData = null;

		// Captures only the first child's data; any failure, including an empty child list, gives
		// null.
		try {
			List children = getChildren();
			if (children.size() > 0) {
				ElementNode elem = ((ElementNode)children.get(0));
				rawData = elem.getRawData(format, quality, applyZOrder);
			}
		}
		catch(Exception ex) { }
		return rawData;
	}

	public Activity getActivity() { return activity; }

	@Override
	public ElementNode findChildAt(float x, float y) {
		// Children are asked in ElementSorter order and the first non-null hit wins, so that order
		// decides which of overlapping windows is picked.
		List children = toSafeList(getChildren());
		for(Iterator i = children.iterator(); i.hasNext(); ) {
			ElementNode ce = (ElementNode) i.next();
			ElementNode selected =ce.findChildAt(x, y);
			if(selected!=null)
				return selected;
		}
		return null;
	}

	@Override
	public ElementNode findDescendantAt(float x, float y) {
		List children = toSafeList(getChildren());
		for(Iterator i = children.iterator(); i.hasNext(); ) {
			ElementNode ce = (ElementNode) i.next();
			ElementNode selected =ce.findDescendantAt(x, y);
			if(selected!=null)
				return selected;
		}
		return null;
	}

	@Override
	public void highlight(int index) {
		// not implemented
	}

	@Override
	public ElementNode getParent() {
		return null;
	}

	@Override
	public View getView() {
		return null;
	}

	public void tap(float x, float y)
	{
		try {
			TapRunnable t = new TapRunnable(this, x, y, activity);
			List rootNodes = getChildren();
			ElementNode el = ((ElementNode)rootNodes.get(0));
			View view = el.getView();
			view.post(t);
		}
		catch(Exception ex) {
			EventLogger.logException(ex);
		}
	}

	public void showToast(String text)
	{
		try {
			List rootNodes = getChildren();
			ElementNode el = ((ElementNode)rootNodes.get(0));
			View view = el.getView();
			view.post(new ToastRunnable(this, text));
		}
		catch(Exception ex) {
			EventLogger.logException(ex);
		}
	}

	@Override
	public void click() {
	}


	public ElementNode getForegroundElement() {
		return ElementHistory.getCurrent();
	}

	@Override
	public void invalidate() {
		this.putProperty("Classname", "android.app.Activity");
		this.putProperty("Title", this.activity.getPackageName());
		// Top and Left are 0 and the size is the default display's, so the activity element spans
		// the whole screen, e.g. Width 1080 and Height 1920 on such a display.
		Display disp = this.activity.getWindowManager().getDefaultDisplay();
		int dispHeight = disp.getHeight();
		int dispWidth = disp.getWidth();

		this.putProperty("Top", 0);
		this.putProperty("Left", 0);
		this.putProperty("Height", dispHeight);
		this.putProperty("Width", dispWidth);
		this.putProperty("DeviceOrientation", ScreenOrientation.getCurrentOrientation(activity));
	}

	@Override
	public ArrayList getChildren() {

		// extractAllViews supplies the window root views; hidden ones are skipped and do not count
		// toward which view is first.
		View views[] = AndroidHook.extractAllViews();
		ArrayList container = new ArrayList();

		boolean first = true;
		for(View view : views) {
			if (!view.isShown())
				continue;

			View contentView = null;

			// With tree simplification on, the content view found up to four levels down is used;
			// otherwise, or when none is found, the window view itself is used.
			if (InstrumentationSettings.isTreeSimplificationEnabled()) {
				contentView = findContentView(view, 4);
			}

			if (contentView == null)
				contentView = view;

			ElementNode wrapper = null;

			if (isActivityRoot(view))
			{
				View rootView = null;
				if (InstrumentationSettings.isTreeSimplificationEnabled()) {
					rootView = findActivityRoot(view, 4);
				}
				// Arguments go by position: the window view becomes the element's view, the
				// content view its rootView, and the action bar view, or null, its popUpView,
				// which WindowElement adds as an extra child.
				wrapper = new WindowElement(view, contentView, rootView, this, first);
			}
			else if (isPopup(view))
				wrapper = new PopupElement(view, contentView, this, first);
			else
				wrapper = new DialogElement(view, contentView, this, first);

			container.add(wrapper);

			// The first shown view is marked active and becomes ElementHistory's current element,
			// which getScreenBounds and getForegroundElement read.
			if (first){
				ElementHistory.setCurrent(wrapper);
				first = false;
			}
		}

		return container;
	}

	@Override
	public Bounds getScreenBounds() {
		// Relies on getChildren, which is where this class sets ElementHistory's current element;
		// with no current element the result is null.
		ElementNode currentContainer = ElementHistory.getCurrent();
		if (currentContainer != null)
			return currentContainer.getScreenBounds();
		return null;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public void update() {
		try {
			// Collected properties are merged over the existing ones, so keys such as Title can be
			// replaced; a failure is logged and not rethrown.
			ReflectionPropertyProvider rpp = new ReflectionPropertyProvider();
			Map c = rpp.collectProperties(activity);
			addProperties(c);
		}
		catch (Exception e) {
			Log2.logErrorWithException("Failed to load dynamic capabilities.", e);
		}
	}

}
