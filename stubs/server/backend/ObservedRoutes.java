package backend;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Observed ads and saved searches (E27–E34, E36, E37): kept per owner, "dev:TOKEN" while anonymous and
 * "user:ID" once logged in; a device's anonymous ones are merged into the user at login.
 */
public final class ObservedRoutes implements Area {

    /** The ads an owner observes, newest first (table "observedAds", key = owner). */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ObservedAds {
        public List<String> ids = new ArrayList<>();
    }

    /** A saved search (table "savedSearches", key = id). */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SavedSearch {
        public String id;
        public String owner;
        /** Canonical criteria (see {@link AdSearch#criteria}). */
        public Map<String, Object> criteria = new TreeMap<>();
        /** Ads with a greater id are "new". */
        public long minId;
        public boolean alarm;
        public long created;
    }

    @Override
    public void register(BackendServer server, Router r) {
        r.get("/observed/addad/", req -> changeAd(req, true));
        r.get("/observed/removead/", req -> changeAd(req, false));
        r.get("/observed/getads/", this::ads);
        r.get("/ajax/observed/getobservedadslist/", req -> req.json(adsAnswer(req)));
        r.get("/observed/removeallads/", req -> {
            observed(req.server.store(), req.owner()).ids.clear();
            req.json(adsAnswer(req));
        });
        r.get("/observed/addsearch/", this::addSearch);
        r.get("/observed/removesearch/", this::removeSearch);
        r.get("/observed/getsearches/", this::searches);
        r.get("/observed/removeallsearches/", req -> {
            searches(req.server.store()).values().removeIf(s -> s.owner.equals(req.owner()));
            req.json(searchesAnswer(req, new ArrayList<>()));
        });
        r.post("/ajax/observed/changealarm/", this::alarm);
        server.loginHooks().add(ObservedRoutes::merge);
    }

    static Map<String, SavedSearch> searches(Store store) {
        return store.table("savedSearches", SavedSearch.class);
    }

    static ObservedAds observed(Store store, String owner) {
        return store.table("observedAds", ObservedAds.class).computeIfAbsent(owner, k -> new ObservedAds());
    }

    private static List<SavedSearch> searchesOf(Req req) {
        List<SavedSearch> out = new ArrayList<>();
        String owner = req.owner();
        for (SavedSearch s : searches(req.server.store()).values()) {
            if (s.owner.equals(owner)) {
                out.add(0, s);
            }
        }
        return out;
    }

    private static SavedSearch find(Req req, AdSearch search) {
        for (SavedSearch s : searchesOf(req)) {
            if (new TreeMap<>(s.criteria).equals(search.criteria)) {
                return s;
            }
        }
        return null;
    }

    /** E3: whether the caller keeps a saved search with these criteria. */
    static boolean isObserved(Req req, AdSearch search) {
        return find(req, search) != null;
    }

    /** E1 opened from a saved search (observed=1): its ads seen so far are no longer new. */
    static void searchOpened(Req req, AdSearch search) {
        if ("1".equals(req.param("observed"))) {
            SavedSearch s = find(req, search);
            if (s != null) {
                s.minId = maxAdId(req.server.store());
            }
        }
    }

    private static long maxAdId(Store store) {
        long max = 0;
        for (Store.Ad ad : store.ads().values()) {
            max = Math.max(max, ad.id);
        }
        return max;
    }

    private static Map<String, Object> counts(Req req) {
        int ads = observed(req.server.store(), req.owner()).ids.size();
        return Json.obj("ads", ads, "searches", searchesOf(req).size());
    }

    private static Map<String, Object> adsAnswer(Req req) {
        return Json.obj("status", "ok", "ads", new ArrayList<>(observed(req.server.store(), req.owner()).ids),
            "is_logged", req.user() != null, "counts", counts(req));
    }

    private static Map<String, Object> searchesAnswer(Req req, List<Object> searches) {
        return Json.obj("status", "ok", "searches", searches, "is_logged", req.user() != null, "counts", counts(req));
    }

    /** E27/E28. */
    private void changeAd(Req req, boolean add) throws Exception {
        String id = req.param("id", "");
        List<String> ids = observed(req.server.store(), req.owner()).ids;
        if (add) {
            Store.Ad ad = req.server.store().ad(id);
            if (ad == null || !ad.isActive()) {
                req.json(Json.obj("status", "error", "message", "This ad is no longer available.", "counts", counts(req)));
                return;
            }
            if (!ids.contains(id)) {
                ids.add(0, id);
            }
        } else {
            ids.remove(id);
        }
        req.json(adsAnswer(req));
    }

    /** E29: the observed ads still active, newest observed first, paged. */
    private void ads(Req req) throws Exception {
        List<Store.Ad> ads = new ArrayList<>();
        for (String id : observed(req.server.store(), req.owner()).ids) {
            Store.Ad ad = req.server.store().ad(id);
            if (ad != null && ad.isActive()) {
                ads.add(ad);
            }
        }
        Map<String, Object> list = BrowseRoutes.adList(req, ads, "observed/getads/");
        list.put("view", "list");
        req.json(list);
    }

    /** E32: saves the search (a duplicate is fine); ads up to now are not new. */
    private void addSearch(Req req) throws Exception {
        AdSearch search = new AdSearch(req.server.catalog(), req.params);
        if (find(req, search) == null) {
            SavedSearch s = new SavedSearch();
            s.id = String.valueOf(req.server.store().nextId("savedSearches"));
            s.owner = req.owner();
            s.criteria = new TreeMap<>(search.criteria);
            s.minId = maxAdId(req.server.store());
            s.created = System.currentTimeMillis();
            searches(req.server.store()).put(s.id, s);
        }
        req.json(searchesAnswer(req, new ArrayList<>()));
    }

    /** E33: by id, or by the search params; 404 when there is none (the app ignores the status). */
    private void removeSearch(Req req) throws Exception {
        SavedSearch s = null;
        String id = req.param("id", "");
        if (!id.isEmpty()) {
            s = searches(req.server.store()).get(id);
            if (s != null && !s.owner.equals(req.owner())) {
                s = null;
            }
        } else {
            s = find(req, new AdSearch(req.server.catalog(), req.params));
        }
        if (s == null) {
            throw new HttpError(404, "no such saved search");
        }
        searches(req.server.store()).remove(s.id);
        req.json(searchesAnswer(req, new ArrayList<>()));
    }

    /** E37. */
    private void alarm(Req req) throws Exception {
        SavedSearch s = searches(req.server.store()).get(req.param("id", ""));
        if (s == null || !s.owner.equals(req.owner())) {
            throw new HttpError(404, "no such saved search");
        }
        s.alarm = "1".equals(req.param("action"));
        req.ok();
    }

    /** E34: the caller's saved searches with counts of new and all matching ads. */
    private void searches(Req req) throws Exception {
        List<Object> out = new ArrayList<>();
        for (SavedSearch s : searchesOf(req)) {
            out.add(render(req, s));
        }
        req.json(searchesAnswer(req, out));
    }

    private static Map<String, Object> render(Req req, SavedSearch s) {
        Catalog cat = req.server.catalog();
        Map<String, List<String>> params = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : s.criteria.entrySet()) {
            String k = e.getKey();
            String name = k.contains(":") || !(e.getValue() instanceof List) ? "search[" + k + "]" : null;
            if (k.equals("currency")) {
                name = "currency";
            }
            if (name != null) {
                params.put(name, Collections.singletonList(String.valueOf(e.getValue())));
            } else {
                List<?> l = (List<?>) e.getValue();
                for (int i = 0; i < l.size(); i++) {
                    params.put("search[" + k + "][" + i + "]", Collections.singletonList(String.valueOf(l.get(i))));
                }
            }
        }
        AdSearch search = new AdSearch(cat, params);
        List<Store.Ad> all = search.run(req.server.store());
        long found = all.stream().filter(a -> a.id > s.minId).count();
        Map<String, Object> link = new LinkedHashMap<>(params);
        link.put("min_id", s.minId);
        link.put("observed", 1);
        Map<String, String> labels = new LinkedHashMap<>();
        List<String> upper = new ArrayList<>();
        String user = (String) s.criteria.get("user_id");
        if (user != null) {
            Store.User u = req.server.store().users().get(user);
            labels.put("User", u == null ? user : AdView.html(u.name));
        } else {
            if (search.query != null) {
                labels.put("Query", AdView.html(search.query));
                upper.add("Query");
            }
            labels.put("Category", search.category == null ? "All categories" : AdView.html(cat.categoryName(search.category)));
            upper.add("Category");
            String place = cat.placeLabel(search.regionId, search.cityId, search.districtId);
            labels.put("Location", place.isEmpty() ? "Whole country" : AdView.html(place) + (search.dist > 0 ? " +" + Math.round(search.dist) + " km" : ""));
            for (Map.Entry<String, Object> e : s.criteria.entrySet()) {
                String key = e.getKey().split(":")[0];
                JsonNode p = cat.param(key);
                if (p != null || key.equals("private_business")) {
                    String label = p == null ? "Offer from" : p.get("label").asText();
                    Map<String, String> names = cat.valueLabels(key, search.category == null ? "0" : search.category);
                    List<String> shown = new ArrayList<>();
                    for (Object v : e.getValue() instanceof List ? (List<?>) e.getValue() : Json.list(e.getValue())) {
                        shown.add(names.getOrDefault(String.valueOf(v), String.valueOf(v)));
                    }
                    String text = String.join(", ", shown);
                    if (e.getKey().endsWith(":from")) {
                        text = "from " + text;
                    } else if (e.getKey().endsWith(":to")) {
                        text = "to " + text;
                    }
                    labels.merge(label, AdView.html(text), (a, b) -> a + " " + b);
                }
            }
        }
        Map<String, Object> paramsJson = new LinkedHashMap<>();
        paramsJson.put("search", s.criteria);
        paramsJson.put("min_id", String.valueOf(s.minId));
        return Json.obj(
            "id", s.id,
            "category", search.category == null ? "0" : search.category,
            "region", search.regionId,
            "city", search.cityId,
            "district", search.districtId,
            "found", found,
            "found_label", found + " new",
            "found_all", (long) all.size(),
            "found_all_label", BrowseRoutes.adsLabel(all.size()),
            "link", req.apiUrl("ads/", link),
            "link_all", req.apiUrl("ads/", params),
            "suggest", new ArrayList<>(),
            "alarm", s.alarm,
            "labels", labels,
            "labels_mobile_upper", upper,
            "labels_mobile", Json.obj("location", Json.obj("name", labels.getOrDefault("Location", ""))),
            "params", paramsJson);
    }

    /** At login: the device's anonymous observed ads and searches become the user's. */
    private static void merge(Req req, Store.User u) {
        if (req.token() == null) {
            return;
        }
        Store store = req.server.store();
        String dev = "dev:" + req.token();
        String user = "user:" + u.id;
        ObservedAds from = store.table("observedAds", ObservedAds.class).remove(dev);
        if (from != null) {
            List<String> ids = observed(store, user).ids;
            for (String id : from.ids) {
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        List<SavedSearch> mine = new ArrayList<>();
        for (SavedSearch s : searches(store).values()) {
            if (s.owner.equals(user)) {
                mine.add(s);
            }
        }
        searches(store).values().removeIf(s -> s.owner.equals(dev)
            && mine.stream().anyMatch(m -> new TreeMap<>(m.criteria).equals(new TreeMap<>(s.criteria))));
        for (SavedSearch s : searches(store).values()) {
            if (s.owner.equals(dev)) {
                s.owner = user;
            }
        }
    }
}
