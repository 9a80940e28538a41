package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Method + path patterns ({name} matches one path segment) mapped to handlers. Paths are relative to the API root. */
public final class Router {

    /** A route's work: read the request, answer through it. */
    public interface Handler {
        void handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            StringBuilder re = new StringBuilder();
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
            int last = 0;
            while (m.find()) {
                re.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            re.append(Pattern.quote(path.substring(last)));
            this.pattern = Pattern.compile(re.toString());
        }
    }

    /** Prefix of routes outside the API root (at the bare domain, e.g. "/captcha/"). */
    public static final String SITE = "@site";

    private final List<Route> routes = new ArrayList<>();

    /** method: GET, POST or "*" (any). path: e.g. "/ads/" or "/ajax/ad/contact/{id}/"; a trailing slash is optional when matching. */
    public void add(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    public void get(String path, Handler handler) {
        add("GET", path, handler);
    }

    public void post(String path, Handler handler) {
        add("POST", path, handler);
    }

    public void any(String path, Handler handler) {
        add("*", path, handler);
    }

    /** A route at the bare domain (outside /i2/), any method. */
    public void site(String path, Handler handler) {
        add("*", SITE + path, handler);
    }

    /** Finds the route for method and path, filling req's path variables; null if none. */
    Handler find(String method, String path, Req req) {
        String alt = path.endsWith("/") ? path.substring(0, path.length() - 1) : path + "/";
        for (String p : new String[] {path, alt}) {
            for (Route r : routes) {
                if (!r.method.equals("*") && !r.method.equals(method)) {
                    continue;
                }
                Matcher m = r.pattern.matcher(p);
                if (m.matches()) {
                    for (int i = 0; i < r.names.size(); i++) {
                        req.pathVars.put(r.names.get(i), m.group(i + 1));
                    }
                    return r.handler;
                }
            }
        }
        return null;
    }
}
