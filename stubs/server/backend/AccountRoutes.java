package backend;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Accounts and login: E38 e-mail login, E39–E41 external logins, E42 logout, E43 register, E44 new password,
 * E45 account menu counters (403 without login), E46 push id binding, E47 web login page.
 */
public final class AccountRoutes implements Area {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    /** Where the web login page ends; LoginWebFragment watches for this host. */
    static final String WEB_LOGIN_END = "http://localhost/";

    /** A push registration id bound to a device token and (when logged) a user (table "gcm", key = registration id). */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GcmBinding {
        public String token;
        public Long userId;
    }

    @Override
    public void register(BackendServer server, Router r) {
        r.post("/ajax/account/", this::login);
        r.post("/ajax/account/facebooklogin/", req -> external(req, "facebook", req.formParam("token", ""), null));
        r.post("/ajax/account/googlelogin/", req -> external(req, "google", req.param("code", ""), null));
        r.post("/ajax/account/allegro/", req -> external(req, "allegro", req.param("login[allegro_login]", ""),
            req.param("login[allegro_password]", "")));
        r.get("/ajax/account/logout/", req -> {
            req.logout();
            req.ok();
        });
        r.post("/ajax/account/register/", this::register);
        r.post("/ajax/account/password/", this::newPassword);
        r.get("/account/menu/", this::menu);
        r.get("/token/bindandroid/", this::bindPush);
        r.any("/account/weblogin/", this::webLogin);
    }

    /** Checks an e-mail login; the user or null, filling errors (keys login, password) when refused. */
    static Store.User check(Store store, String email, String password, Map<String, Object> errors) {
        if (email.isEmpty()) {
            errors.put("login", "Enter your e-mail address");
        }
        if (password.isEmpty()) {
            errors.put("password", "Enter your password");
        }
        if (!errors.isEmpty()) {
            return null;
        }
        Store.User u = store.userByEmail(email);
        if (u == null || u.password == null || !u.password.equals(Store.hash(password))) {
            errors.put("password", "Wrong e-mail address or password");
            return null;
        }
        return u;
    }

    private static Map<String, Object> answer(Map<String, Object> errors) {
        return errors.isEmpty() ? Json.obj("status", "ok")
            : Json.obj("status", "error", "formErrors", errors, "error", errors.values().iterator().next());
    }

    /** E38. */
    private void login(Req req) throws Exception {
        Map<String, Object> errors = new LinkedHashMap<>();
        Store.User u = check(req.server.store(), req.param("login[email]", "").trim(), req.param("login[password]", ""), errors);
        if (u != null) {
            req.login(u);
        }
        req.json(answer(errors));
    }

    /**
     * E39–E41: no outside service can be asked here, so the token, code or partner login is taken as an
     * identity of its own: the first use creates a user without a password; a partner login keeps its password.
     */
    private void external(Req req, String kind, String id, String password) throws Exception {
        Map<String, Object> errors = new LinkedHashMap<>();
        String key = kind.equals("allegro") ? "allegro_login" : "permission";
        if (id.trim().isEmpty()) {
            errors.put(key, "Login was not confirmed");
        } else if (password != null && password.isEmpty()) {
            errors.put("password", "Enter your password");
        }
        if (errors.isEmpty()) {
            Store store = req.server.store();
            String identity = kind + ":" + id.trim();
            Store.User u = null;
            for (Store.User x : store.users().values()) {
                if (!x.deleted && identity.equals(x.external)) {
                    u = x;
                }
            }
            if (u == null) {
                u = new Store.User();
                u.id = store.nextId("users");
                u.external = identity;
                u.name = kind.substring(0, 1).toUpperCase() + kind.substring(1) + " user " + u.id;
                u.hasPassword = false;
                u.password = password == null ? null : Store.hash(password);
                u.created = System.currentTimeMillis();
                store.users().put(String.valueOf(u.id), u);
            } else if (password != null && !Store.hash(password).equals(u.password)) {
                errors.put(key, "Wrong login or password");
                u = null;
            }
            if (u != null) {
                req.login(u);
            }
        }
        req.json(answer(errors));
    }

    /** Password rules shared by register and new password (keys password, password2). */
    private static void checkPasswords(String p1, String p2, Map<String, Object> errors) {
        if (p1.length() < 6) {
            errors.put("password", "The password must have at least 6 characters");
        } else if (!p1.equals(p2)) {
            errors.put("password2", "The passwords differ");
        }
    }

    /** E43: stores a new user (not logged in). */
    private void register(Req req) throws Exception {
        Store store = req.server.store();
        String email = req.param("register[email]", "").trim();
        String p1 = req.param("register[password]", "");
        Map<String, Object> errors = new LinkedHashMap<>();
        if (!EMAIL.matcher(email).matches()) {
            errors.put("email", "Enter a valid e-mail address");
        } else if (store.userByEmail(email) != null) {
            errors.put("email", "This e-mail address is already registered");
        }
        checkPasswords(p1, req.param("register[password2]", ""), errors);
        if (!"1".equals(req.param("register[rules]"))) {
            errors.put("rules", "Accept the rules to register");
        }
        if (errors.isEmpty()) {
            Store.User u = new Store.User();
            u.id = store.nextId("users");
            u.email = email;
            u.name = email.substring(0, email.indexOf('@'));
            u.password = Store.hash(p1);
            u.newsletter = "1".equals(req.param("register[newsletter]"));
            u.created = System.currentTimeMillis();
            store.users().put(String.valueOf(u.id), u);
        }
        req.json(answer(errors));
    }

    /** E44: sets a new password for a registered e-mail (no mail can be sent here, so it applies at once). */
    private void newPassword(Req req) throws Exception {
        Store.User u = req.server.store().userByEmail(req.param("register[email]", "").trim());
        String p1 = req.param("register[password]", "");
        Map<String, Object> errors = new LinkedHashMap<>();
        if (u == null) {
            errors.put("email", "No account with this e-mail address");
        }
        checkPasswords(p1, req.param("register[password2]", ""), errors);
        if (errors.isEmpty()) {
            u.password = Store.hash(p1);
            u.hasPassword = true;
        }
        req.json(answer(errors));
    }

    /** E45: counters of the logged user (403 when none; `alog` logs in first). */
    private void menu(Req req) throws Exception {
        Store.User u = req.requireUser();
        Map<String, Integer> byStatus = new LinkedHashMap<>();
        for (Store.Ad ad : req.server.store().ads().values()) {
            if (ad.userId == u.id) {
                byStatus.merge(ad.status, 1, Integer::sum);
            }
        }
        BackendServer s = req.server;
        req.json(Json.obj(
            "activeAds", byStatus.getOrDefault("active", 0),
            "archiveAds", byStatus.getOrDefault("archive", 0),
            "moderatedAds", byStatus.getOrDefault("moderated", 0),
            "waitingAds", byStatus.getOrDefault("waiting", 0),
            "messagesIn", s.count("messagesIn", u),
            "messagesOut", s.count("messagesOut", u),
            "messagesArchive", s.count("messagesArchive", u),
            "unreadedAnswers", s.count("unreadedAnswers", u),
            "login", u.name != null ? u.name : u.email,
            "user_id", String.valueOf(u.id)));
    }

    /** E46: binds a push registration id to the device token and its user. */
    private void bindPush(Req req) throws Exception {
        String device = req.param("device", "");
        if (device.isEmpty()) {
            req.error("No device id");
            return;
        }
        GcmBinding b = new GcmBinding();
        b.token = req.token();
        Store.User u = req.user();
        b.userId = u == null ? null : u.id;
        req.server.store().table("gcm", GcmBinding.class).put(device, b);
        req.ok();
    }

    /**
     * E47: an HTML login form; a good login binds the page's `token` and ends at http://localhost/success?user_id=N,
     * a refused one at http://localhost/error?msg=... (the app's web login screen watches for these).
     */
    private void webLogin(Req req) throws Exception {
        if (req.method.equals("POST")) {
            Map<String, Object> errors = new LinkedHashMap<>();
            Store.User u = check(req.server.store(), req.param("login[email]", "").trim(), req.param("login[password]", ""), errors);
            if (u == null) {
                req.redirect(WEB_LOGIN_END + "error?msg=" + Req.encode(String.valueOf(errors.values().iterator().next())));
            } else {
                req.login(u);
                req.redirect(WEB_LOGIN_END + "success?user_id=" + u.id);
            }
            return;
        }
        req.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Log in</title></head><body>"
            + "<form method=\"post\" action=\"" + req.apiRoot() + "account/weblogin/?token=" + AdView.html(Req.encode(req.token() == null ? "" : req.token())) + "\">"
            + "<p><input name=\"login[email]\" type=\"email\" placeholder=\"E-mail\"></p>"
            + "<p><input name=\"login[password]\" type=\"password\" placeholder=\"Password\"></p>"
            + "<p><button type=\"submit\">Log in</button></p></form></body></html>");
    }
}
