package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Posting and editing ads: E55 the adding form (new, or an owner's ad at /adding/edit/{id}/), E56 posting it
 * (validated against the category's parameter definitions), E57 its preview, E58-E61 the photo bucket (upload,
 * remove, rotate, order). Photos live in store().photos() with their files under store().files().
 */
public final class PostingRoutes implements Area {

    /** Active ads one user may have in one top category; the next one is answered "limited". */
    public static final int ACTIVE_LIMIT = 5;
    static final int MIN_TITLE = 5, MAX_TITLE = 70, MIN_DESC = 20, MAX_DESC = 4000;
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern KEY = Pattern.compile("^[0-9a-f]+$");

    @Override
    public void register(BackendServer server, Router r) {
        r.get("/adding/", req -> req.json(form(req, null)));
        r.get("/adding/edit/{id}/", req -> {
            Store.Ad ad = owned(req);
            req.json(ad == null ? Json.obj("status", "error", "message", "You can't edit this ad") : form(req, ad));
        });
        r.post("/adding/preview/", req -> post(req, null, true));
        r.post("/adding/", req -> post(req, null, false));
        r.post("/adding/edit/{id}/", req -> {
            Store.Ad ad = owned(req);
            if (ad == null) {
                req.error("You can't edit this ad");
            } else {
                post(req, ad, false);
            }
        });
        r.post("/ajax/upload/upload/", this::upload);
        r.post("/ajax/upload/remove/", this::remove);
        r.post("/ajax/upload/rotate/", this::rotate);
        r.post("/ajax/upload/order/", this::order);
    }

    /** The ad of the path's id when the caller owns it, else null. */
    private static Store.Ad owned(Req req) {
        Store.Ad ad = req.server.store().ad(req.pathVar("id"));
        Store.User u = req.user();
        return ad == null || u == null || ad.userId != u.id ? null : ad;
    }

    // ---- E55

    private static Map<String, Object> form(Req req, Store.Ad ad) {
        Store.User u = req.user();
        Catalog cat = req.server.catalog();
        Map<String, Object> data;
        Map<String, Object> disabled = new LinkedHashMap<>();
        if (ad == null) {
            data = Json.obj("person", u == null ? null : u.name, "email", u == null ? null : u.email,
                "phone", u == null ? null : u.phone, "gg", u == null ? null : u.gg, "skype", u == null ? null : u.skype);
            if (u != null && u.cityId != null && cat.cities.containsKey(u.cityId)) {
                data.put("city_id", u.cityId);
                data.put("region_id", cat.cities.get(u.cityId).regionId);
                data.put("district_id", u.districtId);
                data.put("city_label", cat.placeLabel(null, u.cityId, u.districtId));
            }
        } else {
            List<Integer> order = new ArrayList<>();
            Store.Photos p = ad.riakKey == null ? null : req.server.store().photos().get(ad.riakKey);
            if (p != null) {
                p.ordered().forEach(s -> order.add(Integer.valueOf(s)));
            }
            data = Json.obj("id", String.valueOf(ad.id), "category_id", ad.categoryId, "title", ad.title,
                "description", ad.description, "params", ad.params, "private_business", ad.privateBusiness,
                "offer_seek", ad.offerSeek, "person", ad.person, "email", ad.email, "phone", ad.phone, "gg", ad.gg,
                "skype", ad.skype, "city_id", ad.cityId, "district_id", ad.districtId, "region_id", ad.regionId,
                "city_label", cat.placeLabel(ad.regionId, ad.cityId, ad.districtId),
                "riak_key", p == null ? null : p.key, "slots", p == null ? null : AdView.photos(req, p.key), "slots_order", order);
        }
        if (u != null) {
            disabled.put("email", "");
        }
        String category = ad == null ? null : ad.categoryId;
        return Json.obj("status", "ok", "data", data, "form", Json.obj(
            "is_email_readonly", u != null, "is_accept_hidden", ad != null, "is_newsletter_hidden", false,
            "is_category_readonly", false, "max_photos", maxPhotos(cat, category), "is_sms_number_disabled", false,
            "is_gg_disabled", false, "is_account_restricted", false, "is_private_business_hidden", false,
            "is_private_business_readonly", false, "is_location_readonly", false,
            "attributes_disabled", disabled, "attributes_hidden", new LinkedHashMap<>()));
    }

    static int maxPhotos(Catalog cat, String categoryId) {
        JsonNode c = cat.category(categoryId);
        return c == null ? 8 : c.path("max_photos").asInt(8);
    }

    // ---- E56, E57

    /** Reads the form into ad (a new one when null), checks it, and stores it unless preview. */
    private void post(Req req, Store.Ad existing, boolean preview) throws Exception {
        Store store = req.server.store();
        Catalog cat = req.server.catalog();
        Store.User u = req.user();
        Map<String, Object> errors = new LinkedHashMap<>();
        Store.Ad ad = new Store.Ad();
        ad.categoryId = field(req, "category_id");
        ad.title = field(req, "title");
        ad.description = field(req, "description");
        ad.person = field(req, "person");
        ad.email = u != null ? u.email : field(req, "email");
        ad.phone = field(req, "phone");
        ad.gg = field(req, "gg");
        ad.skype = field(req, "skype");
        ad.privateBusiness = field(req, "private_business");
        ad.offerSeek = field(req, "offer_seek");
        ad.currency = field(req, "currency");
        ad.contactForm = !"1".equals(field(req, "contactform"));
        ad.riakKey = field(req, "riak_key");

        if (ad.categoryId == null || !cat.isLeafCategory(ad.categoryId)) {
            errors.put("category_id", "Choose a category");
        }
        length(errors, "title", ad.title, MIN_TITLE, MAX_TITLE);
        length(errors, "description", ad.description, MIN_DESC, MAX_DESC);
        length(errors, "person", ad.person, 2, 50);
        Catalog.Place city = cat.cities.get(String.valueOf(field(req, "city_id")));
        if (city == null) {
            errors.put("city_id", "Choose a location");
        } else {
            ad.cityId = city.id;
            ad.regionId = city.regionId;
            Catalog.Place district = cat.districts.get(String.valueOf(field(req, "district_id")));
            ad.districtId = district != null && city.id.equals(district.cityId) ? district.id : null;
        }
        if (ad.email == null || !EMAIL.matcher(ad.email).matches()) {
            errors.put("email", "Enter a valid e-mail address");
        }
        if (existing == null && !"1".equals(field(req, "accept"))) {
            errors.put("accept", "Accept the rules");
        }
        if (ad.privateBusiness != null && !cat.valueLabels("private_business", null).containsKey(ad.privateBusiness)) {
            errors.put("private_business", "Choose a value");
        }
        if (ad.riakKey != null && !store.photos().containsKey(ad.riakKey)) {
            errors.put("riak_key", "Unknown photos");
        }
        if (!errors.containsKey("category_id")) {
            readParams(req, cat, ad, errors);
        }
        if (!errors.isEmpty()) {
            req.json(Json.obj("status", "error", "formErrors", errors, "is_logged", u != null));
            return;
        }
        if (preview) {
            req.json(Json.obj("status", "ok", "ad", AdView.ad(req, ad), "is_logged", u != null));
            return;
        }

        Store.User owner = u;
        if (existing == null && owner == null) {
            owner = store.userByEmail(ad.email);
            if (owner == null) {
                owner = new Store.User();
                owner.id = store.nextId("users");
                owner.email = ad.email;
                owner.name = ad.person;
                owner.phone = ad.phone;
                owner.hasPassword = false;
                owner.created = System.currentTimeMillis();
                store.users().put(String.valueOf(owner.id), owner);
            }
        }
        if (existing == null) {
            String top = top(cat, ad.categoryId);
            long active = 0;
            for (Store.Ad a : store.ads().values()) {
                if (a.userId == owner.id && a.isActive() && top.equals(top(cat, a.categoryId))) {
                    active++;
                }
            }
            if (active >= ACTIVE_LIMIT) {
                req.json(Json.obj("status", "limited", "is_logged", u != null,
                    "dataUrl", req.apiRoot() + "limit/?category=" + top,
                    "status_details", "You already have " + active + " active ads in " + cat.categoryName(top)
                        + ". End one of them to post another."));
                return;
            }
            ad.id = store.nextId("ads");
            ad.userId = owner.id;
            ad.created = System.currentTimeMillis();
            ad.status = u != null ? "active" : "waiting";
        } else {
            // the stored ad takes the new values; its id, owner, status, dates and counters stay
            ad.id = existing.id;
            ad.userId = existing.userId;
            ad.created = existing.created;
            ad.refreshed = existing.refreshed;
            ad.status = existing.status;
            ad.views = existing.views;
            ad.phoneViews = existing.phoneViews;
            ad.highlighted = existing.highlighted;
            ad.urgent = existing.urgent;
            ad.topAd = existing.topAd;
            ad.props = existing.props;
            if (ad.riakKey == null) {
                ad.riakKey = existing.riakKey;
            }
        }
        store.ads().put(String.valueOf(ad.id), ad);

        String code = field(req, "payment_code");
        Map<String, Object> links = null;
        if (code != null && cat.promotions.get("prices").has(code)) {
            ad.props.put("payment_code", code);
            links = Json.obj("payment", req.apiRoot() + "payment/?id=" + ad.id + "&code=" + Req.encode(code));
        }
        req.json(Json.obj("status", "ok", "id", String.valueOf(ad.id), "is_logged", u != null, "links", links));
    }

    /** The value of form field data[name], null when absent or blank. */
    private static String field(Req req, String name) {
        String v = req.param("data[" + name + "]");
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    private static void length(Map<String, Object> errors, String key, String v, int min, int max) {
        if (v == null) {
            errors.put(key, "This field is required");
        } else if (v.length() < min) {
            errors.put(key, "Enter at least " + min + " characters");
        } else if (v.length() > max) {
            errors.put(key, "Enter at most " + max + " characters");
        }
    }

    static String top(Catalog cat, String categoryId) {
        String top = categoryId;
        while (cat.parentCategory(top) != null) {
            top = cat.parentCategory(top);
        }
        return top;
    }

    /**
     * The category's parameters from data[post_key] (one value), data[post_key][] (several), data[post_key][from|to]
     * (a range) or data[post_key][0..2] (a price: kind, amount, arranged), checked against their definitions.
     */
    private static void readParams(Req req, Catalog cat, Store.Ad ad, Map<String, Object> errors) {
        for (JsonNode p : cat.paramsFor(ad.categoryId)) {
            if (!p.path("has_adding_form").asBoolean(true)) {
                continue;
            }
            String key = p.get("key").asText();
            String pk = p.path("post_key").asText(key);
            String type = p.get("type").asText();
            JsonNode v = p.path("validators");
            Object value = null;
            String single = field(req, pk);
            List<String> many = new ArrayList<>();
            for (String s : req.all("data[" + pk + "]")) {
                if (!s.trim().isEmpty()) {
                    many.add(s.trim());
                }
            }
            if (type.equals("price")) {
                String kind = field(req, pk + "][0");
                String amount = field(req, pk + "][1");
                if (kind != null && !cat.valueLabels(key, ad.categoryId).containsKey(kind)) {
                    errors.put(pk, "Choose a price type");
                    continue;
                }
                if ("price".equals(kind) && (amount == null || AdSearch.parseNumber(amount) == null || AdSearch.parseNumber(amount) <= 0)) {
                    errors.put(pk, "Enter the price");
                    continue;
                }
                if (kind != null) {
                    String flag = field(req, pk + "][2");
                    value = Json.list(kind, "price".equals(kind) ? amount.replace(" ", "") : "", flag == null ? "0" : flag);
                }
            } else if (field(req, pk + "][from") != null || field(req, pk + "][to") != null) {
                Map<String, Object> range = Json.obj("from", field(req, pk + "][from"), "to", field(req, pk + "][to"));
                for (Object o : range.values()) {
                    String bad = number(p, String.valueOf(o));
                    if (bad != null) {
                        errors.put(pk, bad);
                    }
                }
                // the app sends a one-value input with ranges as [from] alone: that is its value
                value = !type.equals("salary") && range.size() == 1 && range.containsKey("from") ? range.get("from") : range;
            } else if (!many.isEmpty()) {
                Map<String, String> labels = cat.valueLabels(key, ad.categoryId);
                for (String s : many) {
                    String bad = !labels.isEmpty() ? (labels.containsKey(s) ? null : "Choose a value") : number(p, s);
                    if (bad != null) {
                        errors.put(pk, bad);
                    }
                }
                value = single != null && many.size() == 1 ? single : new ArrayList<Object>(many);
            }
            if (value == null && "1".equals(v.path("required").asText())) {
                errors.put(pk, "This field is required");
            } else if (value != null && !errors.containsKey(pk)) {
                ad.params.put(key, value);
            }
        }
    }

    /** The error of a value of a numeric parameter outside its min/max, or null. */
    private static String number(JsonNode p, String s) {
        if (!p.path("is_numeric").asBoolean()) {
            return null;
        }
        Double d = AdSearch.parseNumber(s);
        JsonNode v = p.path("validators");
        if (d == null) {
            return "Enter a number";
        }
        if (v.has("min") && d < v.get("min").asDouble()) {
            return "Enter at least " + v.get("min").asText();
        }
        if (v.has("max") && d > v.get("max").asDouble()) {
            return "Enter at most " + v.get("max").asText();
        }
        return null;
    }

    // ---- E58-E61

    /** E58: stores the file in the given slot or the next free one of the bucket (a new bucket when no key). */
    private void upload(Req req) throws Exception {
        Store store = req.server.store();
        Req.Part file = req.files.get("file");
        BufferedImage image = file == null ? null : ImageIO.read(new ByteArrayInputStream(file.data));
        if (image == null) {
            req.error("The file is not a picture");
            return;
        }
        String key = req.param("riak_key", null);
        Store.Ad ad = store.ad(req.param("ad_id"));
        if (key == null && ad != null && ad.riakKey != null) {
            key = ad.riakKey;
        }
        Store.Photos p = key == null ? null : store.photos().get(key);
        if (key != null && p == null && !KEY.matcher(key).matches()) {
            req.error("Unknown photos");
            return;
        }
        if (p == null) {
            p = new Store.Photos();
            p.key = key != null ? key : UUID.randomUUID().toString().replace("-", "");
            store.photos().put(p.key, p);
        }
        String slot = req.param("slot", null);
        int max = maxPhotos(req.server.catalog(), req.param("category", ad == null ? null : ad.categoryId));
        if (slot == null) {
            if (p.slots.size() >= max) {
                req.error("You can add at most " + max + " photos");
                return;
            }
            int n = 1;
            while (p.slots.containsKey(String.valueOf(n))) {
                n++;
            }
            slot = String.valueOf(n);
        }
        String name = "photos/" + p.key + "_" + slot + ".jpg";
        Path path = store.files().resolve(name);
        Files.createDirectories(path.getParent());
        Files.write(path, file.data);
        p.slots.put(slot, name);
        if (!p.order.contains(slot)) {
            p.order.add(slot);
        }
        // a replaced picture gets a new revision, so its URLs change
        int rev = p.revs.containsKey(slot) ? p.revs.get(slot) + 1 : 0;
        p.revs.put(slot, rev);
        req.json(Json.obj("status", "ok", "riak_key", p.key, "slot", slot,
            "url", AdView.photoUrl(req, p.key, slot, rev, AdView.PHOTO_SIZE),
            "url_thumb", AdView.photoUrl(req, p.key, slot, rev, "94x72"),
            "url_biggest", AdView.photoUrl(req, p.key, slot, rev, "1000x700")));
    }

    private static Store.Photos bucket(Req req) {
        Store.Photos p = req.server.store().photos().get(req.param("riak_key", ""));
        if (p == null) {
            throw new HttpError(404, "unknown photos");
        }
        return p;
    }

    /** E59. */
    private void remove(Req req) throws Exception {
        Store.Photos p = bucket(req);
        String name = p.slots.remove(req.param("slot", ""));
        if (name == null) {
            req.error("No such photo");
            return;
        }
        Files.deleteIfExists(req.server.store().files().resolve(name));
        p.order.remove(req.param("slot"));
        req.ok();
    }

    /** E60: turns the stored picture clockwise by the given degrees (a multiple of 90); its URLs get a new revision. */
    private void rotate(Req req) throws Exception {
        Store.Photos p = bucket(req);
        String slot = req.param("slot", "");
        int degrees = ((req.intParam("rotation", 0) % 360) + 360) % 360;
        if (!p.slots.containsKey(slot) || degrees % 90 != 0) {
            req.error("Can't rotate this photo");
            return;
        }
        Path path = req.server.store().files().resolve(p.slots.get(slot));
        BufferedImage in = ImageIO.read(path.toFile());
        boolean turned = degrees == 90 || degrees == 270;
        int w = turned ? in.getHeight() : in.getWidth(), h = turned ? in.getWidth() : in.getHeight();
        AffineTransform t = new AffineTransform();
        t.translate(w / 2.0, h / 2.0);
        t.rotate(Math.toRadians(degrees));
        t.translate(-in.getWidth() / 2.0, -in.getHeight() / 2.0);
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = out.createGraphics();
        g.drawImage(in, t, null);
        g.dispose();
        ImageIO.write(out, "jpg", path.toFile());
        p.revs.merge(slot, 1, Integer::sum);
        req.ok();
    }

    /** E61: failures are HTTP errors (the app ignores the status when posting). */
    private void order(Req req) throws Exception {
        Store.Photos p = bucket(req);
        List<String> slots = req.all("slots");
        if (!p.slots.keySet().containsAll(slots)) {
            throw new HttpError(400, "unknown slot");
        }
        p.order = new ArrayList<>(slots);
        req.ok();
    }
}
