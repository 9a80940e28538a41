/*
 * Wraps one Android View as a node in the element tree, exposing its properties, children, bounds
 * and UI actions. Properties come from ServiceRegistry at construction and in invalidate, and
 * update merges reflection-based ones on top. Children are rebuilt from the ViewGroup's child
 * views on every getChildren call. Hit tests walk that tree recursively, shifting coordinates into
 * each child's parent-relative frame. Click, text, selection and scroll actions go through
 * UITasks, and isVisible may scroll the nearest scroll-view ancestor so that the element overlaps
 * it.
 */
package com.garsavio.android.elementtree;

import android.hooks.AndroidHook;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garsavio.android.ElementNode;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.classextentions.RxOnKeyListener;
import com.garsavio.android.classextentions.RxOnTouchListener;
import com.garsavio.android.elementtree.tasks.UIHilightTask;
import com.garsavio.android.elementtree.tasks.UITasks;
import com.garsavio.android.logging.Bounds;
import com.garsavio.android.logging.EventLogger;
import com.garsavio.android.logging.ViewClassifier;
import com.garsavio.android.properties.PropertyProvider;
import com.garsavio.android.properties.ReflectionPropertyProvider;
import com.garsavio.android.properties.ServiceRegistry;
import com.garsavio.android.webview.ElementGeometry;
import com.garsavio.util.Log2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewElement extends AbstractElement
{	
	View		  view;
	ElementNode   parent;
	
	public ViewElement(View view, ElementNode parent)
	{
		// Both fields are set before invalidate runs, because property collection and the Visible
		// overlap check read view and parent.
		this.parent = parent;
		this.view   = view;
		
		//populate properties
		invalidate();
		
		RxOnTouchListener.Apply(view);
		RxOnKeyListener.Apply(view);
		
		// register element
		super.register();
	}
	
	/**
	 * check whether element is within boundaries of
	 * containing parent
	 */
	private boolean isWithinParent()
	{
		Bounds bounds = this.getScreenBounds();
		Bounds parentBounds = null;
		
		// Falls back to the root node's screen bounds when no ancestor is a scroll view; both
		// sides use screen coordinates.
		ElementNode parent = findScrollAncestor(this);
		if(parent != null)
			parentBounds = parent.getScreenBounds();
		else
			parentBounds = GarsavioAndroidAutomation.getRootNode().getScreenBounds();
		
		// A null bounds counts as within; otherwise any overlap counts, so an element only partly
		// scrolled off still reports true.
		return (parentBounds == null || parentBounds != null && bounds.intersects(parentBounds));
	}
	
	/**
	 * finds the element with the smallest area
	 */
	private ElementNode findTopmost(List results)
	{
		// Callers must pass a non-empty list, since get(0) seeds the search. Only a strictly
		// smaller area replaces the current pick, so ties keep the earlier element; areas 400,
		// 100, 100 give the second.
		ElementNode elem = (ElementNode)results.get(0);
		
		for (Iterator iterator = results.iterator(); iterator.hasNext();) {
			ElementNode current = (ElementNode) iterator.next();
			if( current.getScreenBounds().area() < elem.getScreenBounds().area() )
				elem = current;
		}
		
		return elem;
	}
	
	@Override
	public void dispatchTouch(MotionEvent event)
	{
		// The event is injected as given; this element's bounds are not checked against it.
		AndroidHook.injectEvent(event);
	}
	
	protected void scrollIntoView(ElementNode parent, Bounds bounds)
	{
		// Only x and y of bounds are used, as a relative scroll delta for the parent's view; width
		// and height are ignored.
		UITasks.scrollBy(parent.getView(), (int)bounds.x, (int)bounds.y);
	}
	
	@Override
	public void setProperty(String name, Object value)
	{
		// Only Text on a TextView and Value on a SeekBar are handled, with names compared
		// case-insensitively; any other combination does nothing. Value must arrive as a Double,
		// which is floored to an int progress.
		if(this.view instanceof TextView && name.equalsIgnoreCase("Text")) {
			UITasks.setText(view, (String)value);
		}
		
		if(this.view instanceof SeekBar && name.equalsIgnoreCase("Value")) {
			UITasks.setSeekBarProgress(view, (Double)value);
		}
	}
	
	@Override
	public void setNamedProperty(String name, Object value1, Object value2)
	{
		// value1 is parsed from its string form, so an Integer or a numeric String both work,
		// while a non-numeric value throws NumberFormatException. SelectItemAt applies to any
		// AdapterView, and ScrollToIndex applies only to a ListView.
		if(this.view instanceof AdapterView && name.equalsIgnoreCase("SelectItemAt")) {
			UITasks.selectItem(this.view, Integer.parseInt(value1.toString()));
		}
		
		if(this.view instanceof ListView && name.equalsIgnoreCase("ScrollToIndex")) {
			int index = Integer.parseInt(value1.toString());
			
			UITasks.scrollToIndex(this.view, index);
		}
	}
	
	@Override
	public byte[] getRawData(String encoding, int quality, boolean applyZOrder)
	{

		byte[] result = null;
		
		try
		{
			// An exception is logged and gives a null result; captureDrawingCache can also return
			// null by itself.
			result = UITasks.captureDrawingCache(this.view, encoding, quality, applyZOrder);
		}
		catch(Exception e)
		{
			EventLogger.logException(e);
		}
		
		return result;
	}
	
	protected Bounds getBounds()
	{
		// Left and Top come from the property map and are shifted by the parent's scroll. For
		// example, Left 100 with parent scrollX 30 gives x 70. Unlike getScreenBounds, this needs a
		// non-null parent.
		int scrollX = 0, scrollY = 0;
		
		if(parent.getView() instanceof ViewGroup) {
			scrollX = ((ViewGroup)parent.getView()).getScrollX();
			scrollY = ((ViewGroup)parent.getView()).getScrollY();
		}
		
		return new Bounds((Integer)properties.get("Left")-scrollX, (Integer)properties.get("Top")-scrollY, view.getWidth(), view.getHeight());
	}
	
	@Override
	public ElementNode findChildAt(float x, float y)
	{
		// x and y are in the parent's frame, matching getBounds, and each child receives them
		// shifted by this element's origin. A miss or a view that is not shown returns null;
		// otherwise the result is this element unless a child matches.
		Bounds bounds = getBounds();
		
		if(!bounds.containsPoint(x, y) || !view.isShown())
			return null;
		
		ArrayList children = getChildren();
		ElementNode result = this;

		//special case: for a tab widget only the direct children are checked
		if(TabWidget.class.isInstance(view)) {
			// For a TabWidget the first direct child containing the point wins, without recursing
			// into it; if none contains it, the widget itself is returned.
			for (Iterator iterator = children.iterator(); iterator.hasNext();) {
				ElementNode current = (ElementNode) iterator.next();
				
				ViewElement tabchild = (ViewElement)current;
				if(tabchild.getBounds().containsPoint(x-bounds.x, y-bounds.y))
					return current;
			}
		} 
		else {
			// A Spinner's children are not searched, so it is returned whole. Among the matching
			// children the one with the smallest screen area wins, e.g. a 50x20 button (area 1000)
			// inside a 300x400 panel (area 120000).
			if(!children.isEmpty() && !Spinner.class.isInstance(view))
			{
				List results = new ArrayList();
				
				//check children for matching elements
				for (Iterator iterator = getChildren().iterator(); iterator.hasNext();) {
					ElementNode child = (ElementNode) iterator.next();
					ElementNode match = child.findChildAt(x-bounds.x, y-bounds.y);
					
					if(match != null)
						results.add(match);
				}
				
				if(results.size() > 0)
					result = findTopmost(results);
			}
		}
		
		return result;
	}
	
	@Override
	public ElementNode findDescendantAt(float x, float y)
	{
		// Unlike findChildAt, this returns the first match in child order rather than the
		// smallest, and a plain view without children yields null instead of itself.
		Bounds bounds = getBounds();
		
		if(!bounds.containsPoint(x, y) || !view.isShown())
			return null;
		
		ArrayList children = getChildren();
		ElementNode result = this;
		
		// Spinners, edit fields, list views and seek bars count as leaves and are returned whole,
		// so their inner views are never reached.
		if(AbsSpinner.class.isInstance(view) || 
		   EditText.class.isInstance(view) || 
		   ListView.class.isInstance(view) ||
		   SeekBar.class.isInstance(view))
		return result;

		if(children.isEmpty())
			return null;
		
		//check children for matching elements
		for (Iterator iterator = getChildren().iterator(); iterator.hasNext();) {
			ElementNode child = (ElementNode) iterator.next();
			result = child.findDescendantAt(x-bounds.x, y-bounds.y);
				
			if(result != null)
				return result;
		}
		
		return null;
	}

	@Override
	public void highlight(int highlightDuration)
	{
		UIHilightTask.hilight(this, highlightDuration);
	}
	
	/**
	 * returns the nearest ancestor whose view is a scroll view
	 */
	public ElementNode findScrollAncestor(ElementNode element)
	{
		// Starts at the element's parent, so the element itself never counts. Nodes without a view
		// are passed over but still climbed through.
		ElementNode parent = element.getParent();
		
		while(parent != null) {
			if(parent.getView() != null && ViewClassifier.isScrollView(parent.getView()))
				return parent;
			
			parent = parent.getParent();
		}
		
		return null;
	}
	
	/**
	 * fills the properties dictionary
	 */
	@Override
	public void invalidate()
	{	
		this.addProperties(ServiceRegistry.collectProperties(view));
		
		// Visible is overwritten with the overlap test only for a VISIBLE view; for INVISIBLE or
		// GONE it keeps whatever the collected properties supplied.
		if(view.getVisibility() == android.view.View.VISIBLE)
			properties.put("Visible", isWithinParent());
	}
	
	@Override
	public ArrayList getChildren()
	{
		// Each call builds new ViewElement wrappers, and each wrapper collects properties,
		// attaches listeners and registers itself, so repeated calls repeat that work. ViewStub
		// children are skipped. LOCK is released in finally, and if an exception is logged, the
		// children built before it are still returned.
		ArrayList result = new ArrayList();
		
	    try
	    {
			LOCK.lock();
			
			if(ViewGroup.class.isInstance(view))
			{    	
				ViewGroup root = (ViewGroup)view;

				for(int i = 0; i < root.getChildCount(); ++i)
				{
					View child = root.getChildAt(i);
					
					if(!(child instanceof ViewStub))
					result.add(new ViewElement(child, this));
				}
			}
	    } 
	    catch(Exception e) 
   		{
   			Log2.logException(e);
   		}
	    finally
	    {
	    	LOCK.unlock();
	    }
		
		return result;
	}

	@Override
	public ElementNode getParent() {
		return parent;
	}

	@Override
	public View getView()
	{
		return view;
	}
	
	@Override
	public void click()
	{
		UITasks.performClick(view);
	}
		
	@Override
	public Bounds getScreenBounds()
    {
		// Screen position minus the parent's scroll offset; a null parent is allowed here.
		// Example: a view at screen (200, 500) whose parent has scrolled by (0, 120) gives (200,
		// 380) at the view's current size.
		int[] location = {0,0};
		view.getLocationOnScreen( location );
		
		int scrollX = 0, scrollY = 0;
		
		if(parent != null && parent.getView() instanceof ViewGroup) {
			scrollX = ((ViewGroup)parent.getView()).getScrollX();
			scrollY = ((ViewGroup)parent.getView()).getScrollY();
		}
		
		return new Bounds(location[0]-scrollX, location[1]-scrollY, view.getWidth(), view.getHeight());
    }
	
	@Override
	public boolean isVisible()
	{
    	// When a scroll-view ancestor exists and the element lies outside it, the ancestor is
    	// scrolled by the offsets from computeOffsets and the overlap test runs once more. Without
    	// a scroll ancestor the first test stands.
    	ElementNode parent = findScrollAncestor(this);
    	boolean within = isWithinParent();
    	
    	if(parent != null && !within) {
    		Bounds elemBounds = getScreenBounds();
    		Bounds parentBounds = parent.getScreenBounds();
    		
    		//try to scroll into view
    		int[] delta = ElementGeometry.computeOffsets(parentBounds, elemBounds, true);
    		scrollIntoView(parent, new Bounds(delta[0],delta[1],0,0));
    		
    		//check again
    		within = isWithinParent();
    	}
    		
    	return within;
	}
	
	@Override
	public void update()
	{
		try
		{
			// Reflection properties replace any existing entries of the same name; if loading
			// fails, the error is logged and the call returns normally.
			PropertyProvider provider = new ReflectionPropertyProvider();
			properties.putAll(provider.getProperties(this.view));
		}
		catch(Exception e)
		{
			Log2.logErrorWithException("Failed to load dynamic capabilities.", e);
		}
	}
}
