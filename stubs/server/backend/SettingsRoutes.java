package backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

/**
 * The account's settings (E77–E93) and its invoice-data page (E94 `myaccount/settings_invoice`), all for the logged
 * user (403 without one). Each setting is kept on the user: the profile in its fields, the rest in its props
 * (mail flags, messenger and SMS numbers, invoice data, the pending messenger code and the delete hash).
 */
public final class SettingsRoutes implements Area {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9][0-9 -]{5,19}$");
    private static final Pattern SKYPE = Pattern.compile("^[a-zA-Z][a-zA-Z0-9.,_-]{4,31}$");
    private static final Pattern DIGITS = Pattern.compile("^[0-9]{3,15}$");
    private static final String[] INVOICE = {"name", "address", "nip"};

    @Override
    public void register(BackendServer server, Router r) {
        r.get("/myaccount/settings/", this::menu);
        r.get("/myaccount/settings_personal/", this::personal);
        r.post("/ajax/myaccount/settings_personal/", this::savePersonal);
        r.get("/myaccount/settings_password/", req -> {
            Store.User u = req.requireUser();
            req.json(Json.obj("has_password", u.hasPassword, "has_rules", !u.hasPassword));
        });
        r.post("/myaccount/settings_password/", this::password);
        r.post("/myaccount/settings_changeemail/", this::email);
        r.get("/myaccount/settings_notifications/", req -> {
            Store.User u = req.requireUser();
            req.json(Json.obj("newsletter", u.newsletter, "notifications", flag(u, "notifications"), "alarms", flag(u, "alarms")));
        });
        r.post("/myaccount/settings_notifications/", req -> {
            Store.User u = req.requireUser();
            u.newsletter = "1".equals(req.param("newsletter"));
            u.props.put("notifications", "1".equals(req.param("notifications")) ? "1" : "0");
            u.props.put("alarms", "1".equals(req.param("alarms")) ? "1" : "0");
            req.ok();
        });
        r.get("/ajax/myaccount/settings_gg/", req -> {
            Store.User u = req.requireUser();
            req.json(Json.obj("gg-uid", u.props.get("gg_uid"), "is_notification_enabled", u.props.containsKey("gg_uid") ? "1" : "0"));
        });
        r.post("/ajax/myaccount/ggauth/", this::messengerCode);
        r.post("/ajax/myaccount/settings_gg/", this::saveMessenger);
        r.get("/ajax/myaccount/notificationremove/", req -> {
            req.requireUser().props.remove("gg_uid");
            req.ok();
        });
        r.get("/ajax/myaccount/settings_sms/", req -> req.json(Json.obj("phone", req.requireUser().props.get("sms_phone"))));
        r.post("/ajax/myaccount/settings_sms/", req -> {
            Store.User u = req.requireUser();
            String phone = req.param("sms[phone]", "").trim();
            if (!phone.matches("[0-9]{9}")) {
                req.error("Enter a phone number of nine digits");
                return;
            }
            u.props.put("sms_phone", phone);
            req.ok();
        });
        r.get("/ajax/myaccount/removesmsnotifications/", req -> {
            req.requireUser().props.remove("sms_phone");
            req.ok();
        });
        r.get("/myaccount/settings_delete/", req -> {
            Map<String, String> props = req.requireUser().props;
            req.json(Json.obj("removehash", props.computeIfAbsent("removehash", k -> UUID.randomUUID().toString().replace("-", ""))));
        });
        r.post("/ajax/myaccount/settings_delete/", this::delete);
        r.any("/myaccount/settings_invoice/", this::invoice);
    }

    /** "1"/absent prop as a flag; mails about messages and ads are on until the user turns them off. */
    private static boolean flag(Store.User u, String name) {
        return !"0".equals(u.props.get(name));
    }

    /** E77: the entries this account allows. Changing the e-mail needs a password account; mails need an address. */
    private void menu(Req req) throws Exception {
        Store.User u = req.requireUser();
        req.json(Json.obj("settings_personal", true, "settings_password", true, "settings_changeemail", u.hasPassword,
            "settings_notifications", u.email != null, "settings_invoice", true, "settings_gg", true, "settings_sms", true,
            "settings_delete", true));
    }

    /** E78. */
    private void personal(Req req) throws Exception {
        Store.User u = req.requireUser();
        req.json(Json.obj("has_gg", true, "gg", u.gg, "has_hide_user_ads", true,
            "autocomplete_disabled", "1".equals(u.props.get("autocomplete_disabled")), "city_id", u.cityId,
            "district_id", u.districtId, "hide_user_ads", u.hideUserAds,
            "location_label", req.server.catalog().placeLabel(null, u.cityId, u.districtId), "person", u.name,
            "phone", u.phone, "skype", u.skype));
    }

    /** E79: checks the profile; an empty city clears the stored location (the form sends the one it shows). */
    private void savePersonal(Req req) throws Exception {
        Store.User u = req.requireUser();
        Catalog cat = req.server.catalog();
        String person = req.param("default[person]", "").trim();
        String phone = req.param("default[phone]", "").trim();
        String skype = req.param("default[skype]", "").trim();
        String gg = req.param("default[gg]", "").trim();
        String city = req.param("default[city_id]", "");
        String district = req.param("default[district_id]", "");
        Map<String, Object> errors = new LinkedHashMap<>();
        if (person.length() < 2 || person.length() > 50) {
            errors.put("person", "Enter a contact person of 2 to 50 characters");
        }
        if (!phone.isEmpty() && !PHONE.matcher(phone).matches()) {
            errors.put("phone", "Enter a valid phone number");
        }
        if (!skype.isEmpty() && !SKYPE.matcher(skype).matches()) {
            errors.put("skype", "Enter a valid Skype name");
        }
        if (!gg.isEmpty() && !DIGITS.matcher(gg).matches()) {
            errors.put("gg", "Enter a valid messenger number");
        }
        if (!city.isEmpty() && !cat.cities.containsKey(city)) {
            errors.put("city_id", "Choose a location from the list");
        } else if (!district.isEmpty() && (!cat.districts.containsKey(district) || !city.equals(cat.districts.get(district).cityId))) {
            errors.put("district_id", "Choose a district of the city");
        }
        if (errors.isEmpty()) {
            u.name = person;
            u.phone = phone.isEmpty() ? null : phone;
            u.skype = skype.isEmpty() ? null : skype;
            u.gg = gg.isEmpty() ? null : gg;
            u.cityId = city.isEmpty() ? null : city;
            u.districtId = district.isEmpty() ? null : district;
            u.props.put("autocomplete_disabled", "on".equals(req.param("default[autocomplete_disabled]")) ? "1" : "0");
            u.hideUserAds = "on".equals(req.param("default[hide_user_ads]"));
        }
        req.json(answer(errors));
    }

    private static Map<String, Object> answer(Map<String, Object> errors) {
        return errors.isEmpty() ? Json.obj("status", "ok")
            : Json.obj("status", "error", "formErrors", errors, "error", errors.values().iterator().next());
    }

    /** E81: a new password (or a first one for an external login, which then accepts the rules too). */
    private void password(Req req) throws Exception {
        Store.User u = req.requireUser();
        String p1 = req.param("password[password]", "");
        Map<String, Object> errors = new LinkedHashMap<>();
        if (p1.length() < 6) {
            errors.put("password", "The password must have at least 6 characters");
        } else if (u.password != null && u.password.equals(Store.hash(p1))) {
            errors.put("password", "The new password must differ from the current one");
        } else if (!p1.equals(req.param("password[password2]", ""))) {
            errors.put("password2", "The passwords differ");
        }
        if (!u.hasPassword && !"on".equals(req.param("password[rules]"))) {
            errors.put("rules", "Accept the rules");
        }
        if (errors.isEmpty()) {
            u.password = Store.hash(p1);
            u.hasPassword = true;
        }
        req.json(answer(errors));
    }

    /** E82: no mail can be sent here, so a valid, unused address applies at once. */
    private void email(Req req) throws Exception {
        Store.User u = req.requireUser();
        String email = req.param("changeemail[email]", "").trim();
        Map<String, Object> errors = new LinkedHashMap<>();
        Store.User holder = req.server.store().userByEmail(email);
        if (!EMAIL.matcher(email).matches()) {
            errors.put("email", "Enter a valid e-mail address");
        } else if (holder != null) {
            errors.put("email", holder == u ? "This is your current address" : "This e-mail address is already registered");
        } else {
            u.email = email;
        }
        req.json(answer(errors));
    }

    /** E86: a code for the number; no messenger can carry it here, so it is kept on the user and logged. */
    private void messengerCode(Req req) throws Exception {
        Store.User u = req.requireUser();
        String uid = req.param("gg-uid", "").trim();
        if (!DIGITS.matcher(uid).matches()) {
            req.error("Enter a valid messenger number");
            return;
        }
        String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
        u.props.put("gg_code", uid + ":" + code);
        System.out.println("backend: messenger code for " + uid + ": " + code);
        req.ok();
    }

    /** E87: the number and the code sent to it turn the notifications on. */
    private void saveMessenger(Req req) throws Exception {
        Store.User u = req.requireUser();
        String uid = req.param("gg[gg-uid]", "").trim();
        String code = req.param("gg[gg-auth-code]", "").trim();
        String sent = u.props.getOrDefault("gg_code", ":");
        Map<String, Object> errors = new LinkedHashMap<>();
        if (!sent.startsWith(uid + ":")) {
            errors.put("communicator", "Ask for a verification code for this number first");
        } else if (!sent.equals(uid + ":" + code)) {
            errors.put("gg-auth-code", "Wrong verification code");
        } else {
            u.props.remove("gg_code");
            u.props.put("gg_uid", uid);
        }
        req.json(answer(errors));
    }

    /** E93: with the hash of E92, the user, their ads and sessions go. */
    private void delete(Req req) throws Exception {
        Store.User u = req.requireUser();
        String hash = u.props.get("removehash");
        if (!"1".equals(req.param("delete[accept]")) || hash == null || !hash.equals(req.param("removehash"))) {
            req.error("The deletion was not confirmed");
            return;
        }
        Store store = req.server.store();
        store.ads().values().removeIf(a -> a.userId == u.id);
        store.sessions().values().removeIf(id -> id == u.id);
        store.tokens().values().removeIf(id -> id == u.id);
        u.deleted = true;
        u.props.remove("removehash");
        req.ok();
    }

    /** E94 invoice data: the stored data in a form; posting the form stores it. */
    private void invoice(Req req) throws Exception {
        Store.User u = req.requireUser();
        StringBuilder fields = new StringBuilder();
        for (String f : INVOICE) {
            if (req.method.equals("POST")) {
                u.props.put("invoice_" + f, req.param("invoice[" + f + "]", "").trim());
            }
            fields.append("<p><label>").append(f).append(" <input name=\"invoice[").append(f).append("]\" value=\"")
                .append(AdView.html(u.props.getOrDefault("invoice_" + f, ""))).append("\"></label></p>");
        }
        req.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Invoice data</title></head><body>"
            + "<h1>Invoice data</h1>" + (req.method.equals("POST") ? "<p>Saved.</p>" : "")
            + "<form method=\"post\" action=\"" + req.apiRoot() + "myaccount/settings_invoice/?token="
            + AdView.html(Req.encode(req.token() == null ? "" : req.token())) + "\">" + fields
            + "<p><button type=\"submit\">Save</button></p></form></body></html>");
    }
}
