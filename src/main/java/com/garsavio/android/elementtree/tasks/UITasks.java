/*
 * Runs view operations as WaitableRunnable tasks: scrolling, clicking, setting text or seek-bar
 * progress, selecting an item and capturing a bitmap. Each task stores its target view when built
 * and calls signalDone when its run ends. The public helpers build a task and pass it to
 * WaitableRunnable.postAndWait for that same view. captureDrawingCache instead posts with a
 * five-second wait, or runs the task directly on the calling thread.
 */
package com.garsavio.android.elementtree.tasks;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garsavio.util.WaitableRunnable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class UITasks {

	/**
	 * task for scrolling a view to or by an offset
	 *
	 */
	public static class ScrollTask extends UITask {
		int x, y;				
		boolean relative = false;
		View target;
		
		protected ScrollTask(View view, int x, int y, boolean relative) {
			super(view);

			this.x = x;
			this.y = y;

			this.target = view;
			this.relative = relative;
		}
				
		@Override
		public void run() {
			
			// relative chooses scrollBy, an offset from the current position, over scrollTo, an
			// absolute position; createScrollTask always builds a relative task.
			if(!relative) target.scrollTo(x, y);
			else target.scrollBy(x, y);
			
			signalDone();
		}
	}

	/**
	 * base task operating on a view
	 *
	 */
	public static abstract class UITask extends WaitableRunnable
	{
		View view;
		
		public UITask(View view)
		{
			this.view = view;
		}
	}


	/**
	 * retrieve the drawing cache for a view
	 *
	 */
	static class GetDrawingCacheTask extends UITask
	{		
		byte [] result = null;
		String format;
		int quality;
		
		public GetDrawingCacheTask(View view, String format, int quality) {
			super(view);
			this.quality = quality;
			this.format = format;
		}

		private byte[] encodeDrawingCache(View view, String format, int quality) throws IOException
		{	
			byte[] result = null;
			
			// getDrawingCache needs the cache enabled to return a bitmap; the flag is turned off
			// again after encoding and when the format is unsupported.
			view.setDrawingCacheEnabled(true);
			final Bitmap cache = view.getDrawingCache();
			if(cache != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				
				// Only jpeg and png, compared case-insensitively, are accepted; any other format
				// gives null.
				if(format.equalsIgnoreCase("jpeg"))
					cache.compress(Bitmap.CompressFormat.JPEG, quality, stream);
				else if(format.equalsIgnoreCase("png"))
					cache.compress(Bitmap.CompressFormat.PNG, quality, stream);
				else {
					view.setDrawingCacheEnabled(false);
					return result;
				}
				
				result = stream.toByteArray();		
				// The bitmap is recycled only after its bytes have been copied out of the stream.
				cache.recycle();
				stream.close();
	    		
	    		view.setDrawingCacheEnabled(false);
			}

			return result;
		}
		
		public byte[] getResult() {
			return this.result;
		}
		
		@Override
		public void run() {
			
			try {
				result = encodeDrawingCache(view, this.format, this.quality);
			} 
			catch (Exception e) {
				// Any failure leaves a null result, and signalDone still runs so that a waiting
				// caller is released.
				result = null;
			}
			finally { 
				signalDone(); 
			}
		}
	}

	/**
	 * simulates a click
	 *
	 */
	public static class PerformClickTask extends UITask {
		public PerformClickTask(View view) {
			super(view);
		}

		@Override
		public void run() 
		{
			view.performClick();
			signalDone();
		}
	}
	
	/**
	 * task for setting the selected item of an adapter view
	 * index must be valid otherwise nothing is happening
	 *
	 */
	public static class SetSelectedItemTask extends UITask {
		Integer position;
		
		public SetSelectedItemTask(View view, Integer position) {
			super(view);
			this.position = position;
		}

		@Override
		public void run() 
		{
			final AdapterView gallery = (AdapterView)view;
			
			// Out-of-range positions are skipped: with 5 items, position 5 or higher does nothing.
			if(gallery.getCount() > this.position)
				gallery.setSelection(position);
			
			signalDone();
		}
	}

	/**
	 * task for scrolling a listview to a item with a 
	 * specified index.
	 *
	 */
	public static class ScrollToIndexTask extends UITask {
		
		int index;
		
		public ScrollToIndexTask(View view, int index) {
			super(view);
			this.index = index;
		}

		@Override
		public void run() 
		{
			final ListView listView = (ListView)view;
			
			if(listView != null)
				listView.setSelectionFromTop(this.index, 0);
			
			signalDone();
		}
	}

	/**
	 * sets the text of a view
	 *
	 */
	public static class SetTextTask extends UITask {

		String text;
		
		public SetTextTask(View view, String text) {
			super(view);

			this.text = text;
		}

		@Override
		public void run() 
		{
			((TextView)view).setText(text);
			signalDone();
		}
	}

	/**
	 * sets the progress of a seek bar
	 *
	 */
	public static class SetSeekBarProgressTask extends UITask {
		Integer progress;

		public SetSeekBarProgressTask(View view, Double progress) {
			super(view);

			// The value is floored, so 42.9 becomes 42 and -0.5 becomes -1.
			this.progress = (int)Math.floor(progress);
		}

		@Override
		public void run() 
		{
			final SeekBar bar = (SeekBar)view;

			if(bar != null)
				bar.setProgress(this.progress);

			signalDone();
		}
	}
	public static WaitableRunnable createScrollTask(View view, int x, int y)
	{
		return new ScrollTask(view, x, y, true);
	}
	
	public static WaitableRunnable createSeekBarProgressTask(View view, Double progress)
	{
		return new SetSeekBarProgressTask(view, progress);
	}
	
	public static WaitableRunnable createSetTextTask(View view, String text)
	{
		return new SetTextTask(view, text);
	}
	
	public static byte [] captureDrawingCache(View view, String format, int quality, boolean applyZOrder)
	{
		GetDrawingCacheTask task = new GetDrawingCacheTask(view, format, quality);
		
		// With applyZOrder the task is posted through the view and the caller waits up to 5000 ms;
		// if posting fails or the wait ends first, the result can be null. Otherwise the capture
		// runs on the calling thread.
		if(applyZOrder) {
			if(WaitableRunnable.post(view, task))
			{
				task.waitFor(5000); //5 sec timeout
			}
		}
		else {
			task.run();
		}
		
		return task.getResult();
	}
	
	public static void scrollBy(View view, int x, int y)
	{
		// x and y are offsets from the current scroll position, not target coordinates.
		WaitableRunnable.postAndWait(view, createScrollTask(view, x, y));
	}
	
	public static void setSeekBarProgress(View view, Double progress)
	{
		WaitableRunnable.postAndWait(view, createSeekBarProgressTask(view, progress));
	}
	
	public static void setText(View view, String text)
	{
		WaitableRunnable.postAndWait(view, createSetTextTask(view, text));
	}
	
	public static WaitableRunnable createSelectItemTask(View view, int itemIndex)
	{
		return new SetSelectedItemTask(view, itemIndex);
	}
	
	public static WaitableRunnable createScrollToIndexTask(View view, int index)
	{
		return new ScrollToIndexTask(view, index);
	}
	
	public static void selectItem(View view, int index)
	{
		WaitableRunnable.postAndWait(view, createSelectItemTask(view, index));
	}
	
	public static void scrollToIndex(View view, int index)
	{
		//scroll to the proper index
		WaitableRunnable.postAndWait(view, createScrollToIndexTask(view, index));
	}
	
	public static WaitableRunnable createPerformClickTask(View view)
	{
		return new PerformClickTask(view);
	}
	
	public static void performClick(View view)
	{
		WaitableRunnable.postAndWait(view, createPerformClickTask(view));
	}
}
