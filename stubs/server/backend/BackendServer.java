package backend;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the site's HTTP API the app talks to (which cannot be had here): JDK HttpServer on 127.0.0.1,
 * JSON by Jackson, data in {@link Store}, reference data in {@link Catalog}. API routes live under /i2/ and
 * /&lt;lang&gt;/i2/; each area registers its routes from a class backend.*Routes implementing {@link Area}.
 */
public final class BackendServer {

    /** Area classes tried at start (those present on the class path register their routes). */
    private static final String[] AREAS = {
        "BrowseRoutes", "DefinitionsRoutes", "LocationRoutes", "AccountRoutes", "WalletRoutes", "ObservedRoutes", "AdRoutes",
        "ContactRoutes", "PostingRoutes", "MyAdsRoutes", "MessagesRoutes", "SettingsRoutes", "PagesRoutes",
        "BackgroundRoutes", "FilesRoutes",
    };
    private static final Pattern API = Pattern.compile("^(?:/([a-z]{2}))?/i2(/.*)?$");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Catalog catalog;
    private final Router router = new Router();
    private final ObjectMapper json = new ObjectMapper().setDefaultPropertyInclusion(
        JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.NON_NULL));
    private final List<BiConsumer<Req, Store.User>> loginHooks = new ArrayList<>();
    private final Map<String, ToIntFunction<Store.User>> counters = new LinkedHashMap<>();
    private final Object lock = new Object();

    private BackendServer(int port, Path dataDir) throws IOException {
        store = new Store(dataDir);
        catalog = new Catalog();
        for (String name : AREAS) {
            try {
                Class<?> c = Class.forName("backend." + name, true, BackendServer.class.getClassLoader());
                ((Area) c.getDeclaredConstructor().newInstance()).register(this, router);
            } catch (ClassNotFoundException e) {
                // area not written (yet)
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) keeping its data in dataDir. */
    public static BackendServer start(int port, Path dataDir) throws IOException {
        return new BackendServer(port, dataDir);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The stored data (tests look at it). */
    public Store store() {
        return store;
    }

    public Catalog catalog() {
        return catalog;
    }

    /** JSON writer of answers (null fields left out). */
    public ObjectMapper json() {
        return json;
    }

    /** Called after each login (e.g. to merge a device's anonymous state into the user). */
    public List<BiConsumer<Req, Store.User>> loginHooks() {
        return loginHooks;
    }

    /**
     * Per-user counters one area computes and another shows (e.g. the messages area registers "messagesIn",
     * "messagesOut", "messagesArchive", "unreadedAnswers"; the account menu and the startup badge read them).
     */
    public Map<String, ToIntFunction<Store.User>> counters() {
        return counters;
    }

    /** A registered counter's value for u, 0 when no area registered it. */
    public int count(String name, Store.User u) {
        ToIntFunction<Store.User> f = counters.get(name);
        return f == null ? 0 : f.applyAsInt(u);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String rawPath = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            Matcher m = API.matcher(rawPath);
            String path;
            String lang = "";
            if (m.matches()) {
                lang = m.group(1) == null ? "" : m.group(1);
                path = m.group(2) == null ? "/" : m.group(2);
            } else {
                path = Router.SITE + rawPath;
            }
            synchronized (lock) {
                Req req = new Req(this, ex, path, lang);
                Router.Handler h = router.find(req.method, path, req);
                try {
                    if (h == null) {
                        req.send(404, "text/plain", ("no route " + req.method + " " + rawPath).getBytes(StandardCharsets.UTF_8));
                    } else {
                        h.handle(req);
                        if (!req.answered()) {
                            req.send(204, "text/plain", new byte[0]);
                        }
                    }
                } catch (HttpError e) {
                    if (!req.answered()) {
                        req.send(e.code, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
                    }
                } finally {
                    store.save();
                }
            }
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            System.err.println("backend: " + sw);
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // answer already started
            }
        } finally {
            ex.close();
        }
    }

    /** Args: [port [dataDir]] (defaults 8080, ./backend-data). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dir = Paths.get(args.length > 1 ? args[1] : "backend-data");
        BackendServer s = start(port, dir);
        System.out.println("backend listening on http://127.0.0.1:" + s.getPort() + "/ (API root /i2/), data in "
            + dir.toAbsolutePath());
    }
}
