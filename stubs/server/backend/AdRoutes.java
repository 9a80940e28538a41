package backend;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Around one ad: E9/E10 abuse reasons and reports (reasons and text limits from reasons.json), and the driving
 * route the ad's map asks for (stands in for the outside directions service the app names; the app reaches it at
 * &lt;domain&gt;maps/api/directions/json).
 */
public final class AdRoutes implements Area {

    /** Assumed average driving speed of a computed route. */
    static final double KMH = 60;
    /** Points of a computed route's line. */
    static final int ROUTE_POINTS = 20;

    /** A report of an abusive ad (table "abuseReports", key = id). */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AbuseReport {
        public long id;
        public long adId;
        public String reason;
        public String text;
        /** "user:ID" or "dev:TOKEN" of the reporter. */
        public String reporter;
        public long created;
    }

    @Override
    public void register(BackendServer server, Router r) {
        r.get("/ajax/ad/abuse/{id}", this::abuseForm);
        r.post("/ajax/ad/abuse/{id}/", this::report);
        r.site("/maps/api/directions/json", this::directions);
    }

    public static Map<String, AbuseReport> reports(Store store) {
        return store.table("abuseReports", AbuseReport.class);
    }

    private static Store.Ad ad(Req req) {
        Store.Ad ad = req.server.store().ad(req.pathVar("id"));
        if (ad == null) {
            throw new HttpError(404, "no such ad");
        }
        return ad;
    }

    /** E9: the reasons to pick from and the text limits. */
    private void abuseForm(Req req) throws Exception {
        ad(req);
        JsonNode form = req.server.catalog().reasons.get("abuse_form");
        req.json(Json.obj("status", "ok", "reasons", req.server.catalog().reasons.get("abuse"),
            "maxtext", form.get("maxtext").asInt(), "mintext", form.get("mintext").asInt(),
            "label", form.get("label").asText(), "text_hint", form.get("text_hint").asText()));
    }

    /** E10: a known reason, and a text within the limits when the reason asks for one (or one is given). */
    private void report(Req req) throws Exception {
        Store.Ad ad = ad(req);
        String key = req.param("report[reason]", "");
        String text = req.param("report[text]", "").trim();
        JsonNode form = req.server.catalog().reasons.get("abuse_form");
        JsonNode reason = null;
        for (JsonNode r : req.server.catalog().reasons.get("abuse")) {
            if (r.get("key").asText().equals(key)) {
                reason = r;
            }
        }
        Map<String, String> errors = new LinkedHashMap<>();
        if (reason == null) {
            errors.put("reason", "Choose a reason");
        } else if (text.isEmpty() && reason.path("description_required").asBoolean()) {
            errors.put("text", "Describe the problem");
        } else if (!text.isEmpty() && (text.length() < form.get("mintext").asInt() || text.length() > form.get("maxtext").asInt())) {
            errors.put("text", "The description must have " + form.get("mintext").asInt() + " to " + form.get("maxtext").asInt() + " characters");
        }
        if (!errors.isEmpty()) {
            req.json(Json.obj("status", "error", "formErrors", errors));
            return;
        }
        AbuseReport rep = new AbuseReport();
        rep.id = req.server.store().nextId("abuseReport");
        rep.adId = ad.id;
        rep.reason = key;
        rep.text = text;
        rep.reporter = req.owner();
        rep.created = System.currentTimeMillis();
        reports(req.server.store()).put(String.valueOf(rep.id), rep);
        req.json(Json.obj("status", "ok", "message", "Thank you, the ad has been reported"));
    }

    /** A straight route between origin and destination ("lat,lon" each): length, time at {@link #KMH}, line. */
    private void directions(Req req) throws Exception {
        double[] from = latLon(req.param("origin"));
        double[] to = latLon(req.param("destination"));
        if (from == null || to == null) {
            req.json(Json.obj("status", "INVALID_REQUEST", "routes", new ArrayList<>()));
            return;
        }
        double km = Catalog.km(from[0], from[1], to[0], to[1]);
        long meters = Math.round(km * 1000);
        long seconds = Math.round(km / KMH * 3600);
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= ROUTE_POINTS; i++) {
            double f = (double) i / ROUTE_POINTS;
            points.add(new double[] {from[0] + (to[0] - from[0]) * f, from[1] + (to[1] - from[1]) * f});
        }
        Map<String, Object> leg = Json.obj(
            "distance", Json.obj("text", meters < 1000 ? meters + " m" : Math.round(km) + " km", "value", meters),
            "duration", Json.obj("text", durationText(seconds), "value", seconds));
        req.json(Json.obj("status", "OK", "routes", Json.list(Json.obj(
            "legs", Json.list(leg), "overview_polyline", Json.obj("points", encodePolyline(points))))));
    }

    private static double[] latLon(String s) {
        try {
            String[] p = s.split(",");
            return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        return minutes < 60 ? minutes + " min" : minutes / 60 + " h " + minutes % 60 + " min";
    }

    /** The encoded polyline format (1e-5 degree steps, 5-bit chunks) the app decodes. */
    static String encodePolyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLon = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lon = Math.round(p[1] * 1e5);
            encode(sb, lat - lastLat);
            encode(sb, lon - lastLon);
            lastLat = lat;
            lastLon = lon;
        }
        return sb.toString();
    }

    private static void encode(StringBuilder sb, long delta) {
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
