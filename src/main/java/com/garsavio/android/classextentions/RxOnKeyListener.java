/*
 * Wraps a view's existing key listener in a proxy that first passes each key event to
 * GarsavioAndroidAutomation.Key and then lets the original listener decide whether the event is
 * consumed. Apply reads the current listener through a reflection strategy, picked once by
 * platform level in the static initializer, and swaps in the proxy unless one is already there.
 * The strategy caches its reflected fields and is shared by all views. A static queue with a
 * polling task gives a second route that forwards queued key events from another thread.
 */
package com.garsavio.android.classextentions;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.util.Log2;
import com.garsavio.util.ThreadUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A proxy listener to intercept events that are fired from the key-listener.
 */
public class RxOnKeyListener implements View.OnKeyListener {

    private View.OnKeyListener wrappedListener;

    static final String LISTENER_INFO_FIELD_NAME = "mListenerInfo";
    static final String ON_KEY_LISTENER_FIELD_NAME = "mOnKeyListener";

    /**
     * If the strategy constructor throws, the exception is logged and this stays null; Apply then
     * fails inside its own try and only logs, so no proxy is installed.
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

    private RxOnKeyListener(View.OnKeyListener listener) {
        wrappedListener = listener;
    }

    /**
     * Enables interception of events from {@link RxOnKeyListener} for the provided {@link android.view.View}
     * @param view
     */
    public static void Apply(View view){
        try {

                View.OnKeyListener listener = strategy.GetListener(view);

                // instanceof is also false for null, so a view with no listener still gets a proxy
                // wrapping null. A view that already has a proxy is left alone, so repeated Apply
                // calls do not nest proxies.
                if (!(listener instanceof RxOnKeyListener)){
                    strategy.SetListener(view, new RxOnKeyListener(listener));

                }

        } catch (Exception e) {
            Log2.logException(e);
        }
    }

    private void Post(KeyEvent keyEvent){
        eventQueue.add(keyEvent);
    }

    /** @inheritDoc */
    @Override
    public boolean onKey(View v, int i, KeyEvent keyEvent) {
        boolean result = false;

        try {
            // Runs before the wrapped listener, so automation sees the event even when that
            // listener consumes it. If this call throws, the wrapped listener is skipped and false
            // (not consumed) is returned.
            GarsavioAndroidAutomation.Key(keyEvent);

            if (wrappedListener != null)
                result = wrappedListener.onKey(v, i, keyEvent);
        } catch (Exception e) {
            Log2.logException(e);
        }

        return result;
    }

    /**
     * Reads and replaces a view's OnKeyListener.
     */
    interface IReflectionStrategy {
        View.OnKeyListener GetListener(View view);

        void SetListener(View view, Object listener);
    }

    /**
     * Consumer loop that never returns. It sleeps in 100 ms steps while the queue is empty, then
     * takes one event and hands it to GarsavioAndroidAutomation.Key. An exception in one round is
     * logged and the loop goes on.
     */
    static class PostEventTask implements Runnable {

        static final long POLL_INTERVAL_MS = 100;

        @Override
        public void run() {
            while (true) {
                try {
                    while (RxOnKeyListener.eventQueue.isEmpty()){
                        ThreadUtils.sleepQuietly(POLL_INTERVAL_MS);
                    }

                    KeyEvent event = (KeyEvent) RxOnKeyListener.eventQueue.poll();
                    GarsavioAndroidAutomation.Key(event);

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
            super(RxOnKeyListener.ON_KEY_LISTENER_FIELD_NAME, RxOnKeyListener.LISTENER_INFO_FIELD_NAME);
        }

        @Override
        public View.OnKeyListener GetListener(View view) {
            return (View.OnKeyListener) super.GetListener(view);
        }

        /**
         * The base class calls this only when mListenerInfo is still null, because there is no
         * holder object to write into by reflection.
         */
        @Override
        protected void SetConcreteListener(View view, Object listener) {
            view.setOnKeyListener((View.OnKeyListener) listener);
        }
    }

    /**
     * Before API 15 the listener is a field of View itself.
     */
    static class ReflectionStrategyAPILower15 extends RxReflectionStrategyAPILower15 implements IReflectionStrategy {
        ReflectionStrategyAPILower15() {
            super(RxOnKeyListener.ON_KEY_LISTENER_FIELD_NAME);
        }

        @Override
        public View.OnKeyListener GetListener(View view) {
            return (View.OnKeyListener) super.GetListener(view);
        }
    }
}
