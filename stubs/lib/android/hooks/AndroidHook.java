package android.hooks;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for android.hooks.AndroidHook, the runtime class the automation's instrumenting host
 * puts on the app's class path (it is in no SDK or library). It reaches every window of the
 * process and injects input, done here with Android's own APIs: the window root views from
 * WindowManagerGlobal, and events dispatched to the root view under the point on the main thread.
 */
public class AndroidHook {
    private static long downTime;

    /** Root views of all windows of the process, the last added (topmost) first. */
    public static View[] extractAllViews() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> roots;
            synchronized (instance) {
                roots = new ArrayList<>((List<View>) views.get(instance));
            }
            Collections.reverse(roots);
            return roots.toArray(new View[0]);
        } catch (Exception e) {
            return new View[0];
        }
    }

    /** Injects an event given in screen coordinates into the shown window under it. */
    public static void injectEvent(final MotionEvent event) {
        onMain(() -> {
            for (View root : extractAllViews()) {
                int[] at = new int[2];
                root.getLocationOnScreen(at);
                if (root.isShown() && event.getRawX() >= at[0] && event.getRawX() < at[0] + root.getWidth()
                        && event.getRawY() >= at[1] && event.getRawY() < at[1] + root.getHeight()) {
                    MotionEvent local = MotionEvent.obtain(event);
                    local.offsetLocation(-at[0], -at[1]);
                    root.dispatchTouchEvent(local);
                    local.recycle();
                    return;
                }
            }
        });
    }

    /** action: 0 down, 2 move, 1 up; one down time per gesture. */
    public static void injectEvent(int x, int y, int action) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        injectEvent(MotionEvent.obtain(downTime, now, action, x, y, 0));
    }

    /** A press and release at a screen point; the click type is not told apart here. */
    public static void injectClick(int x, int y, int clickType) {
        injectEvent(x, y, MotionEvent.ACTION_DOWN);
        injectEvent(x, y, MotionEvent.ACTION_UP);
    }

    /** Key down and up to the topmost shown window. */
    public static void generateKey(final int keyCode) {
        onMain(() -> {
            for (View root : extractAllViews()) {
                if (root.isShown()) {
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
                    return;
                }
            }
        });
    }

    private static void onMain(Runnable work) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            work.run();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                work.run();
            } finally {
                done.countDown();
            }
        });
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
