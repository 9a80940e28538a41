package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** One request: parameters (query, form and multipart fields merged, bracket names kept), files, identity, answer. */
public final class Req {

    /** An uploaded multipart file part. */
    public static final class Part {
        public String name;
        public String filename;
        public String contentType;
        public byte[] data;
    }

    public static final String SESSION_COOKIE = "sid";

    public final BackendServer server;
    public final HttpExchange ex;
    public final String method;
    /** The path under the API root (e.g. "/ads/"), or the site path for routes outside it. */
    public final String path;
    /** "" or e.g. "uk" when the request came under /uk/i2/. */
    public final String lang;
    /** Query, form and multipart fields merged (query first). */
    public final Map<String, List<String>> params = new LinkedHashMap<>();
    /** The query params alone. */
    public final Map<String, List<String>> query = new LinkedHashMap<>();
    /** The form and multipart fields alone (the body). */
    public final Map<String, List<String>> form = new LinkedHashMap<>();
    public final Map<String, String> pathVars = new LinkedHashMap<>();
    /** Multipart parts by name (every part, text ones too). */
    public final Map<String, Part> files = new LinkedHashMap<>();
    private boolean answered;
    private boolean userResolved;
    private Store.User currentUser;

    Req(BackendServer server, HttpExchange ex, String path, String lang) throws IOException {
        this.server = server;
        this.ex = ex;
        this.method = ex.getRequestMethod().toUpperCase();
        this.path = path;
        this.lang = lang;
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), query);
        query.forEach((k, v) -> params.put(k, new ArrayList<>(v)));
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (!"GET".equals(method)) {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, type);
            } else if (body.length > 0) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
            }
            form.forEach((k, v) -> params.computeIfAbsent(k, x -> new ArrayList<>()).addAll(v));
        }
    }

    // ---- parameters

    /** First value of a parameter, or null. */
    public String param(String name) {
        List<String> v = params.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** First value, or def when absent or empty. */
    public String param(String name, String def) {
        String v = param(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** All values of a name (repeated keys, "name[]", or "name[0]", "name[1]", ...). */
    public List<String> all(String name) {
        List<String> out = new ArrayList<>();
        if (params.containsKey(name)) {
            out.addAll(params.get(name));
        }
        if (params.containsKey(name + "[]")) {
            out.addAll(params.get(name + "[]"));
        }
        for (int i = 0; params.containsKey(name + "[" + i + "]"); i++) {
            out.addAll(params.get(name + "[" + i + "]"));
        }
        return out;
    }

    public String pathVar(String name) {
        return pathVars.get(name);
    }

    /** First value of a body (form) field, or def when absent or empty. */
    public String formParam(String name, String def) {
        List<String> v = form.get(name);
        return v == null || v.isEmpty() || v.get(0).isEmpty() ? def : v.get(0);
    }

    private static void parseUrlEncoded(String s, Map<String, List<String>> into) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    public static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private void parseMultipart(byte[] body, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
            Part part = new Part();
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attr(line, "name");
                    part.filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            part.data = data;
            if (part.name != null) {
                // every part is kept as a file (a byte array part may come without a file name); text parts are fields too
                files.put(part.name, part);
                boolean text = part.contentType == null || part.contentType.toLowerCase().startsWith("text/");
                if (part.filename == null && text) {
                    form.computeIfAbsent(part.name, x -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String line, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- identity

    /** The device token every app request carries (query `token`), or null. */
    public String token() {
        String t = first(query, "token");
        return t == null || t.isEmpty() ? null : t;
    }

    private static String first(Map<String, List<String>> m, String name) {
        List<String> v = m.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public String cookie(String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String h : headers) {
            for (String c : h.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0 && c.substring(0, eq).trim().equals(name)) {
                    return c.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    /**
     * The logged user: a one-time `alog` param (consumed; logs the caller in), the session cookie, or the device
     * token bound at login. Null when none.
     */
    public Store.User user() {
        if (userResolved) {
            return currentUser;
        }
        userResolved = true;
        Store store = server.store();
        Store.User u = null;
        String alog = param("alog");
        if (alog != null && !alog.isEmpty()) {
            Long id = store.alogs().remove(alog);
            u = id == null ? null : store.user(id);
            if (u != null && !u.deleted) {
                login(u);
            }
        }
        String sid = cookie(SESSION_COOKIE);
        if (u == null && sid != null && store.sessions().containsKey(sid)) {
            u = store.user(store.sessions().get(sid));
        }
        if (u == null && token() != null && store.tokens().containsKey(token())) {
            u = store.user(store.tokens().get(token()));
        }
        currentUser = u == null || u.deleted ? null : u;
        return currentUser;
    }

    /** The logged user, or HTTP 403 (the app shows its login form on 403). */
    public Store.User requireUser() {
        Store.User u = user();
        if (u == null) {
            throw new HttpError(403, "not logged in");
        }
        return u;
    }

    /** Owner key of anonymous-or-user state: "user:ID" when logged, else "dev:TOKEN" (or "anon"). */
    public String owner() {
        Store.User u = user();
        if (u != null) {
            return "user:" + u.id;
        }
        return token() != null ? "dev:" + token() : "anon";
    }

    /** Starts a session for u: session cookie set, the device token bound to u. */
    public void login(Store.User u) {
        Store store = server.store();
        String sid = cookie(SESSION_COOKIE);
        if (sid == null || !store.sessions().containsKey(sid)) {
            sid = UUID.randomUUID().toString().replace("-", "");
        }
        store.sessions().put(sid, u.id);
        ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + sid + "; Path=/");
        if (token() != null) {
            store.tokens().put(token(), u.id);
        }
        userResolved = true;
        currentUser = u;
        server.loginHooks().forEach(h -> h.accept(this, u));
    }

    /** Ends the session and unbinds the device token. */
    public void logout() {
        Store store = server.store();
        String sid = cookie(SESSION_COOKIE);
        if (sid != null) {
            store.sessions().remove(sid);
        }
        if (token() != null) {
            store.tokens().remove(token());
        }
        ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
        userResolved = true;
        currentUser = null;
    }

    // ---- URLs

    /** Scheme, host and port the client used, e.g. "http://127.0.0.1:8080". */
    public String origin() {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + server.getPort();
        }
        return "http://" + host;
    }

    /** The API root as the client reached it, ending in "/", e.g. "http://127.0.0.1:8080/i2/". */
    public String apiRoot() {
        return origin() + "/" + (lang.isEmpty() ? "" : lang + "/") + "i2/";
    }

    /** Absolute API URL for a relative path (no leading "/"), always with json=1, plus the given name/value pairs. */
    public String apiUrl(String relPath, Map<String, ?> query) {
        StringBuilder sb = new StringBuilder(apiRoot()).append(relPath).append("?json=1");
        if (query != null) {
            for (Map.Entry<String, ?> e : query.entrySet()) {
                Object v = e.getValue();
                if (v instanceof List) {
                    for (Object o : (List<?>) v) {
                        sb.append('&').append(encode(e.getKey())).append('=').append(encode(String.valueOf(o)));
                    }
                } else if (v != null) {
                    sb.append('&').append(encode(e.getKey())).append('=').append(encode(String.valueOf(v)));
                }
            }
        }
        return sb.toString();
    }

    public String apiUrl(String relPath) {
        return apiUrl(relPath, null);
    }

    // ---- answers

    public boolean answered() {
        return answered;
    }

    /** Answers with Jackson JSON (null fields left out). */
    public void json(Object body) throws IOException {
        send(200, "application/json; charset=utf-8", server.json().writeValueAsBytes(body));
    }

    /** Answers {"status":"ok"} plus the given key/value pairs. */
    public void ok(Object... kv) throws IOException {
        json(Json.obj(Json.with(kv, "status", "ok")));
    }

    /** Answers {"status":"error","message":message} (HTTP 200: a business failure). */
    public void error(String message) throws IOException {
        json(Json.obj("status", "error", "message", message));
    }

    public void html(String html) throws IOException {
        send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public void send(int code, String contentType, byte[] body) throws IOException {
        answered = true;
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public void redirect(String location) throws IOException {
        answered = true;
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }
}
