/*
 * Draws a temporary red rounded rectangle over an element by adding an overlay view to a root
 * element's view. hilight allows one controller at a time: it asks a running controller to stop,
 * waits up to two seconds for it, then starts a new daemon thread. That controller posts one
 * HilightTask to the element's view repeatedly. Each run of the task toggles between adding the
 * overlay and removing it, and after requestRemoval a final post removes it.
 */
package com.garsavio.android.elementtree.tasks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garsavio.android.ElementNode;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.logging.Bounds;
import com.garsavio.util.Log2;
import com.garsavio.util.WaitableRunnable;

public class UIHilightTask {

	/**
	 * Guards activeController, so stopping the previous highlight and starting the next happen as
	 * one step.
	 */
	static final Object lock = new Object();
	static HilightControlerTask activeController = null;
	
	/**
	 * This class handles the creation and stopping of
	 * Highlight-tasks
	 *
	 */
	static class HilightControlerTask implements Runnable
	{
		volatile boolean finished = false, stopRequested = false;
		ElementNode element = null;
		int duration, cycles = 1;
		
		public HilightControlerTask(ElementNode element, int duration)
		{
			// Durations below 1000 ms are raised to 1000.
			this.duration = Math.max(duration, 1000);
			this.element = element;
		}
		
		public boolean isFinished() {
			return finished;
		}
		
		public void requestStop() {
			stopRequested = true;
		}
		
		@Override
		public void run() {
			try {
				finished = false;
				
				HilightTask task = new HilightTask(element);
				
				// With cycles at 1 this posts twice: the first run adds the overlay and the second
				// removes it. Each half waits duration/2 in ten slices, so 3000 ms gives ten
				// sleeps of 150 ms. A stop request ends a half after one slice, but the remaining
				// posts still happen.
				for(int i=0; i < 2*cycles; i++) {
					WaitableRunnable.post(element.getView(), task);
					
					int sleepMS = duration/(2*cycles)/10;
					for(int s=0; s < 10; s++) {
						Thread.sleep(sleepMS);
						
						if(stopRequested)
							break;
					}
				}
				
				// Makes the last run remove the overlay, whatever state the toggle is in.
				task.requestRemoval();
				WaitableRunnable.post(element.getView(), task);
			}
			catch(Exception e) {
				Log2.logException(e);
			}
			finally
			{
				// Set in finally, so the wait loop in hilight ends even when posting or sleeping
				// throws.
				finished = true;
			}
		}
	}
	
	
	/**
	 * This class wraps the creation and
	 * removal of the HilightView 
	 *
	 */
	static class HilightTask extends WaitableRunnable
	{
		ElementNode element;
				
		ViewGroup hostView = null;
		Drawable background = null;
		HilightView overlay;
		boolean drawn = false;
		
		public HilightTask(ElementNode element)
		{
			this.element = element;
		}
		
		private ElementNode findRootElement(ElementNode node)
		{
			// Climbs until the parent is missing or has no view; the node reached hosts the
			// overlay and supplies the reference origin.
			if(node.getParent() != null && node.getParent().getView() != null)
				return findRootElement(node.getParent());
			
			return node;
		}
		
		private ElementNode findFirstViewDescendant(ElementNode node)
		{
			if(node.getView() == null)
				return findFirstViewDescendant((ElementNode)node.getChildren().get(0));
			
			return node;
		}
		
		public void removeOverlay()
		{
			// drawn is reset even when nothing was added, so the next run draws again.
			if(hostView != null && overlay != null)
				hostView.removeView(overlay);
			
			drawn = false;
		}
		
		public void requestRemoval()
		{
			drawn = true;
		}
		
		@Override
		public void run() {
			try {
				if(!drawn) {
					
					drawn = true;
					
					// Converts the element's screen bounds into coordinates relative to the root
					// view; an element at (120, 600) under a root at (0, 75) gives (120, 525).
					Bounds bounds = element.getScreenBounds();
					ElementNode rootNode = findRootElement(element);
					
					Bounds rootBounds = rootNode.getScreenBounds();
					bounds.y -= rootBounds.y;
					bounds.x -= rootBounds.x;
					
					//add the overlay to the root view
					hostView = (ViewGroup)rootNode.getView();
					
					overlay = new HilightView(GarsavioAndroidAutomation.getRootNode().getActivity().getBaseContext());
					overlay.setRects(bounds, rootBounds);
					
					hostView.addView(overlay, hostView.getWidth(), hostView.getHeight());
					overlay.invalidate();
				}
				else { 
					
					removeOverlay();
				}
			}
			catch(Exception e) {
				Log2.logException(e);
			}
			finally {
				// In finally, so anything waiting on this task is released even after an
				// exception.
				signalDone();
			}
		}
	}
	
	
	/**
	 * this view will be used as an overlay on the host view
	 * to display a rectangular hilight over the element.
	 *
	 */
	public static class HilightView extends RelativeLayout
	{
		Bounds highlightBounds, containerBounds;
		
	    public HilightView(Context context) {
	        super(context);
	        setBackgroundDrawable(new BitmapDrawable());
	    }
	    
	    public void setRects(Bounds highlightBounds, Bounds containerBounds) {
	    	this.highlightBounds = highlightBounds;
	    	this.containerBounds = containerBounds;
	    }
	    
	    @Override
	    protected void onDraw(Canvas canvas)
	    {
	    	Paint paint = new Paint();
	    	paint.setColor(Color.rgb(255, 0, 0));
	    	paint.setStyle(Paint.Style.STROKE);
	    	paint.setStrokeWidth(4);

	    	Paint trans = new Paint();
	    	trans.setColor(Color.TRANSPARENT);
	    	trans.setStrokeWidth(10);
	    	
	      	// The rectangle is padded by 4 px on each side, then clamped to zero and to the
	      	// container's width and height; x 2 and width 100 in a 300-wide container give left 0
	      	// and right 106.
	      	float l = highlightBounds.x;
	        float t = highlightBounds.y;
	        float r = highlightBounds.x+highlightBounds.width;
	        float b = highlightBounds.y+highlightBounds.height;
	        
	        //make sure to draw within boundaries
	        l = Math.max(l - 4, 0);
	        t = Math.max(t - 4, 0);
	        
	        r = Math.min(r + 4, containerBounds.width);
	        b = Math.min(b + 4, containerBounds.height);
	        
	        RectF rect = new RectF(l,t,r,b);
	        
	        canvas.drawRoundRect(rect, 10, 10, paint);
	    }
	};
	
	public static void hilight(ElementNode node, int durationMS)
	{
		synchronized (lock) {
			
			//check if there is already a active task
			if(activeController != null && !activeController.isFinished())
			{	
				//stop execution
				activeController.requestStop();
				
				//now wait for it to finish
				long start = System.currentTimeMillis();
				
				// Polls every 100 ms for about two seconds at most while holding the lock; after
				// that the new controller starts even if the old one has not finished.
				while(!activeController.isFinished() && (System.currentTimeMillis()-start < 2000)) {					
					try {
						Thread.sleep(100); //wait 
					}
					catch(InterruptedException e) {}
				}
			}
			
			activeController = new HilightControlerTask(node, durationMS);
			Thread t = new Thread(activeController);
			t.setDaemon(true); //make sure the VM can move on
			t.start();
		}
	}
}
