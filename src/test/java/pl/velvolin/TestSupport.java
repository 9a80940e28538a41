package pl.velvolin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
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
}
