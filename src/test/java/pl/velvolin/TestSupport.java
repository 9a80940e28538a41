package pl.velvolin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import pl.velvolin.logic.ApiV2;

/** Starts the backend replacement in-process and waits for the app's background work. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * A backend on a free port with an empty data folder; the app (and its directions service) is pointed at
     * it, and the API service the app keeps between requests is dropped so that the next one is built for it.
     */
    public static BackendServer startBackend() throws IOException {
        BackendServer server = BackendServer.start(0, Files.createTempDirectory("backend"));
        System.setProperty("velvolin.domain", "http://127.0.0.1:" + server.getPort() + "/");
        System.setProperty("velvolin.directions", "http://127.0.0.1:" + server.getPort() + "/maps/api");
        try {
            Field service = ApiV2.class.getDeclaredField("service");
            service.setAccessible(true);
            service.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    /** Runs the main looper, letting background threads work, until cond holds; fails after 15 s. */
    public static void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 15 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every view of type t under root, depth first. */
    public static <T extends View> List<T> views(View root, Class<T> t) {
        List<T> out = new ArrayList<>();
        collect(root, t, out);
        return out;
    }

    /** The first view of type t under root (depth first), or null. */
    public static <T extends View> T find(View root, Class<T> t) {
        List<T> all = views(root, t);
        return all.isEmpty() ? null : all.get(0);
    }

    private static <T extends View> void collect(View v, Class<T> t, List<T> out) {
        if (t.isInstance(v)) {
            out.add(t.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), t, out);
            }
        }
    }
}
