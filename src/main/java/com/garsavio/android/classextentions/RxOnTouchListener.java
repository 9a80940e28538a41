/*
 * Wraps a view's existing touch listener in a proxy that reports each touch to
 * GarsavioAndroidAutomation.dispatchMotion, except on WebViews, and then returns whatever the
 * original listener decides. Apply reads the current listener through a reflection strategy chosen
 * once by platform level and installs the proxy only if the view has none yet. The strategy and
 * its cached reflected fields are static and shared by all views. A static queue with a polling
 * task forwards queued copies of motion events to GarsavioAndroidAutomation.onMotionEvent from
 * another thread.
 */
package com.garsavio.android.classextentions;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.util.Log2;
import com.garsavio.util.ThreadUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A proxy listener to intercept events that are fired from the touch-listener.
 */
public class RxOnTouchListener implements View.OnTouchListener {

    private View.OnTouchListener wrappedListener;

    static final String LISTENER_INFO_FIELD_NAME = "mListenerInfo";
    static final String ON_TOUCH_LISTENER_FIELD_NAME = "mOnTouchListener";

    /**
     * Stays null if the strategy constructor throws; Apply's own catch then logs the resulting
     * failure and leaves the view unchanged.
     */
    static IReflectionStrategy strategy = null;
    static ConcurrentLinkedQueue eventQueue;

    static {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                strategy = new ReflectionStrategyAPI15();
            else
                strategy = new ReflectionStrategyAPILower15();
        } catch (Exception e) {
            Log2.logException(e);
        }

        eventQueue = new ConcurrentLinkedQueue();
    }

    private RxOnTouchListener(View.OnTouchListener listener) {
        wrappedListener = listener;
    }

    /**
     * Enables interception of events from {@link RxOnTouchListener} for the provided {@link android.view.View}
     * @param view
     */
    public static void Apply(View view) {
        try {

                View.OnTouchListener listener = strategy.GetListener(view);

                // Also true for a null listener, so views without a touch listener still get a
                // proxy; views that already have a proxy are skipped, which prevents nesting.
                if (!(listener instanceof RxOnTouchListener))
                    strategy.SetListener(view, new RxOnTouchListener(listener));

        } catch (Exception e) {
            Log2.logException(e);
        }
    }

    private void Post(MotionEvent motionEvent){
        // obtain makes a separate copy for the queue, because the event handed to a listener may
        // be recycled by the framework after dispatch.
        eventQueue.add(MotionEvent.obtain(motionEvent));
    }

    /** @inheritDoc */
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // False leaves the touch unconsumed, so the view's normal touch handling continues when
        // there is no wrapped listener or an exception occurs.
        boolean result = false;

        try {
            // WebViews are left out of dispatchMotion, but their touches still reach the wrapped
            // listener below.
            if (!(v instanceof WebView))
                GarsavioAndroidAutomation.dispatchMotion(motionEvent,v);

            if (wrappedListener != null)
                result = wrappedListener.onTouch(v, motionEvent);
        } catch (Exception e) {
            Log2.logException(e);
        }

        return result;
    }

    /**
     * Reads and replaces a view's OnTouchListener.
     */
    interface IReflectionStrategy {
        View.OnTouchListener GetListener(View view);

        void SetListener(View view, Object listener);
    }

    /**
     * Runs forever: it sleeps 100 ms at a time while the queue is empty, then polls one copied
     * event and passes it to onMotionEvent, logging and continuing on any exception.
     */
    static class PostEventTask implements Runnable {

        static final long POLL_INTERVAL_MS = 100;

        @Override
        public void run() {
            while (true) {
                try {
                    while (RxOnTouchListener.eventQueue.isEmpty()){
                        ThreadUtils.sleepQuietly(POLL_INTERVAL_MS);
                    }

                    MotionEvent event = (MotionEvent) RxOnTouchListener.eventQueue.poll();
                    GarsavioAndroidAutomation.onMotionEvent(event);

                } catch (Exception e) {
                    Log2.logException(e);
                }
            }
        }

    }

    /**
     * From API 15 the listener sits in View.mListenerInfo.
     */
    static class ReflectionStrategyAPI15 extends RxReflectionStrategyAPI15 implements IReflectionStrategy {
        ReflectionStrategyAPI15() {
            super(RxOnTouchListener.ON_TOUCH_LISTENER_FIELD_NAME, RxOnTouchListener.LISTENER_INFO_FIELD_NAME);
        }

        @Override
        public View.OnTouchListener GetListener(View view) {
            return (View.OnTouchListener) super.GetListener(view);
        }

        @Override
        protected void SetConcreteListener(View view, Object listener) {
            // Used only when mListenerInfo is still null, so the listener goes through the public
            // setter instead of a reflective write.
            view.setOnTouchListener((View.OnTouchListener) listener);
        }
    }

    /**
     * Before API 15 the listener is a field of View itself.
     */
    static class ReflectionStrategyAPILower15 extends RxReflectionStrategyAPILower15 implements IReflectionStrategy {
        ReflectionStrategyAPILower15() {
            super(RxOnTouchListener.ON_TOUCH_LISTENER_FIELD_NAME);
        }

        @Override
        public View.OnTouchListener GetListener(View view) {
            return (View.OnTouchListener) super.GetListener(view);
        }
    }
}
