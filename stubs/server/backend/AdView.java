/*
 * Turns a stored ad into the map the app reads as one ad. ad() joins data from several sources:
 * the owner from the store, the place from the catalog, price labels from priceLabels, parameter
 * rows from params and paramValue, and photo URLs from photos and photoUrl. Price text comes from
 * a "price" list param or, failing that, a "salary" map, with amounts run through money for
 * space-grouped thousands. Titles, descriptions, labels and values pass through html, which
 * escapes them first. Map fields are added only when the catalog knows the ad's place. dateLabel
 * chooses "today" or "yesterday" against the current system clock.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Renders stored ads as the JSON the app's Ad / AdList classes read. */
public final class AdView {
    private AdView() {
    }

    public static final String PHOTO_SIZE = "644x461";

    /** The single-ad URL (E4). */
    public static String adUrl(Req req, long id) {
        return req.apiUrl("ad/" + id + "/");
    }

    /** The user's ads URL (E5). */
    public static String userAdsUrl(Req req, long userId) {
        return req.apiUrl("ads/", Json.obj("search[user_id]", userId));
    }

    /** A photo file URL: .../files/photos/KEY_SLOT_SIZE[_revN].jpg (served for any size token). */
    public static String photoUrl(Req req, String key, String slot, int rev, String size) {
        return req.origin() + "/files/photos/" + key + "_" + slot + "_" + size + (rev > 0 ? "_rev" + rev : "") + ".jpg";
    }

    /** PhotoSet JSON of a photo bucket: [{"1": url}, ...] in display order; empty when none. */
    public static List<Object> photos(Req req, String riakKey) {
        List<Object> out = new ArrayList<>();
        Store.Photos p = riakKey == null ? null : req.server.store().photos().get(riakKey);
        if (p != null) {
            for (String slot : p.ordered()) {
                out.add(Json.obj(slot, photoUrl(req, p.key, slot, p.revs.getOrDefault(slot, 0), PHOTO_SIZE)));
            }
        }
        return out;
    }

    /** One ad as the app's Ad class reads it. */
    public static Map<String, Object> ad(Req req, Store.Ad ad) {
        Catalog cat = req.server.catalog();
        Store.User owner = req.server.store().user(ad.userId);
        boolean hidden = owner == null || owner.hideUserAds;
        Catalog.Place place = cat.place(ad.regionId, ad.cityId, ad.districtId);
        String[] price = priceLabels(ad);
        Map<String, Object> m = Json.obj(
            "id", String.valueOf(ad.id),
            "url", adUrl(req, ad.id),
            "preview_url", adUrl(req, ad.id),
            "title", html(ad.title),
            "created", dateLabel(ad.time()),
            "description", html(ad.description).replace("\n", "<br/>"),
            "highlighted", ad.highlighted,
            "urgent", ad.urgent,
            "topAd", ad.topAd,
            "subtitle", subtitle(cat, ad),
            "business", "business".equals(ad.privateBusiness),
            "hide_user_ads_button", hidden,
            "has_phone", notEmpty(ad.phone),
            "has_email", ad.contactForm,
            "has_gg", notEmpty(ad.gg),
            "has_skype", notEmpty(ad.skype),
            "city_label", cat.placeLabel(ad.regionId, ad.cityId, ad.districtId),
            "person", ad.person,
            "user_label", owner == null ? ad.person : owner.name,
            "user_ads_id", String.valueOf(ad.userId),
            "user_id", String.valueOf(ad.userId),
            "numeric_user_id", String.valueOf(ad.userId),
            "user_ads_url", hidden ? null : userAdsUrl(req, ad.userId),
            "list_label", price[0],
            "list_label_ad", price[0],
            "list_label_small", price[1],
            "photos", photos(req, ad.riakKey),
            "params", params(cat, ad));
        for (String k : new String[] {"apply_btn_label", "apply_url", "external_partner_code", "external_contact_url"}) {
            m.put(k, ad.props.get(k)); // apply button and partner link, when the ad has them (nulls are not written)
        }
        if (place != null) {
            m.put("map_zoom", ad.districtId != null ? 13 : ad.cityId != null ? 11 : 8);
            m.put("map_lat", place.lat);
            m.put("map_lon", place.lon);
            m.put("map_radius", ad.districtId != null ? 1.0 : 3.0);
            m.put("map_show_detailed", false);
        }
        return m;
    }

    /** [list label, small label] of an ad's price or salary ("" when it has none). */
    public static String[] priceLabels(Store.Ad ad) {
        String symbol = "EUR".equals(ad.currency) ? "€" : "zł";
        Object p = ad.params.get("price");
        if (p instanceof List && !((List<?>) p).isEmpty()) {
            List<?> l = (List<?>) p;
            String kind = String.valueOf(l.get(0));
            switch (kind) {
                case "price":
                    String amount = l.size() > 1 ? String.valueOf(l.get(1)) : "";
                    boolean arranged = l.size() > 2 && ("1".equals(String.valueOf(l.get(2))) || "arranged".equals(String.valueOf(l.get(2))));
                    return new String[] {money(amount) + " " + symbol, arranged ? "to arrange" : null};
                case "free":
                    return new String[] {"Free", null};
                case "exchange":
                    return new String[] {"Exchange", null};
                default:
                    return new String[] {"To arrange", null};
            }
        }
        Object s = ad.params.get("salary");
        if (s instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) s;
            String from = m.get("from") == null ? "" : money(String.valueOf(m.get("from")));
            String to = m.get("to") == null ? "" : money(String.valueOf(m.get("to")));
            String label = from.isEmpty() ? to : to.isEmpty() ? from : from + " - " + to;
            return new String[] {label.isEmpty() ? "" : label + " " + symbol, null};
        }
        return new String[] {"", null};
    }

    /** "12 500" from "12500" (a plain number keeps its text otherwise). */
    public static String money(String amount) {
        Double d = AdSearch.parseNumber(amount);
        if (d == null) {
            return amount == null ? "" : amount;
        }
        String s = String.format(Locale.ROOT, "%,d", Math.round(d)).replace(',', ' ');
        long cents = Math.round(d * 100) % 100;
        return cents == 0 ? s : s + "," + String.format(Locale.ROOT, "%02d", cents);
    }

    /** [[label, value], ...] of the ad's parameters (HTML). */
    public static List<String[]> params(Catalog cat, Store.Ad ad) {
        List<String[]> out = new ArrayList<>();
        if (ad.privateBusiness != null) {
            String label = cat.valueLabels("private_business", ad.categoryId).get(ad.privateBusiness);
            out.add(new String[] {"Offer from", html(label != null ? label : ad.privateBusiness)});
        }
        for (JsonNode p : cat.paramsFor(ad.categoryId)) {
            String v = paramValue(cat, ad, p);
            if (v != null && !v.isEmpty()) {
                out.add(new String[] {html(p.get("label").asText()), html(v)});
            }
        }
        return out;
    }

    /** Display text of one parameter of an ad, or null. */
    public static String paramValue(Catalog cat, Store.Ad ad, JsonNode p) {
        String key = p.get("key").asText();
        if (!ad.params.containsKey(key)) {
            return null;
        }
        String type = p.get("type").asText();
        if (type.equals("price") || type.equals("salary")) {
            String[] labels = priceLabels(ad);
            return key.equals("price") || type.equals("salary") ? labels[0] : null;
        }
        Map<String, String> labels = cat.valueLabels(key, ad.categoryId);
        List<String> shown = new ArrayList<>();
        for (String v : AdSearch.valuesOf(ad, key)) {
            String l = labels.get(v);
            if (l == null && p.path("is_numeric").asBoolean() && AdSearch.parseNumber(v) != null && !key.equals("year")) {
                l = money(v);
            }
            shown.add(l != null ? l : v);
        }
        String suffix = p.path("suffix").asText("");
        return String.join(", ", shown) + (suffix.isEmpty() || shown.isEmpty() ? "" : " " + suffix);
    }

    /** Short chips for list rows: up to three parameter values other than the price. */
    private static List<String> subtitle(Catalog cat, Store.Ad ad) {
        List<String> out = new ArrayList<>();
        for (JsonNode p : cat.paramsFor(ad.categoryId)) {
            String type = p.get("type").asText();
            if (out.size() < 3 && !type.equals("price") && !type.equals("salary")) {
                String v = paramValue(cat, ad, p);
                if (v != null && !v.isEmpty()) {
                    out.add(html(v));
                }
            }
        }
        return out;
    }

    /** "today 14:05", "yesterday 09:12" or "12 Mar". */
    public static String dateLabel(long time) {
        Calendar now = Calendar.getInstance();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(time);
        String hm = new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date(time));
        if (sameDay(now, at)) {
            return "today " + hm;
        }
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(now, at)) {
            return "yesterday " + hm;
        }
        return new SimpleDateFormat("d MMM", Locale.ENGLISH).format(new Date(time));
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static String html(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
