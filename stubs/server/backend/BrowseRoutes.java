package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Browsing and search: E1 ads list, E2 next page, E3 total, E4 single ad, E5 user's ads, E6 phone, E7 views, E8 suggestions. */
public final class BrowseRoutes implements Area {

    /** Params every app request carries; left out of URLs the server hands out (the app adds its own). */
    static final Set<String> STANDARD = new LinkedHashSet<>(Arrays.asList("json", "token", "version", "app_android", "page"));

    @Override
    public void register(BackendServer server, Router r) {
        r.get("/ads/", this::ads);
        r.get("/ajax/ads/total/", this::total);
        r.get("/ad/{id}/", this::single);
        r.get("/ajax/ad/getcontact/", this::phone);
        r.post("/ajax/ad/views/", this::views);
        r.get("/ajax/suggest/index/", this::suggest);
    }

    /** E1/E2/E5: one page of the ads matching the search params. */
    private void ads(Req req) throws Exception {
        AdSearch s = new AdSearch(req.server.catalog(), req.params);
        List<Store.Ad> found = s.run(req.server.store());
        Map<String, Object> list = adList(req, found, "ads/");
        Catalog cat = req.server.catalog();
        list.put("view", s.view != null ? s.view : cat.category(s.category) != null ? cat.category(s.category).path("view").asText("list") : "list");
        String dist = s.dist > 0 ? "+" + Math.round(s.dist) + " km" : null;
        list.put("top_header_labels", Json.obj(
            "query_label", s.query,
            "location_label", nullIfEmpty(cat.placeLabel(s.regionId, s.cityId, s.districtId)),
            "parameters_count", s.filterCount(),
            "dist_label", dist));
        if (s.userId != null) {
            Store.User u = req.server.store().users().get(s.userId);
            if (u == null || u.deleted) {
                throw new HttpError(404, "no such user");
            }
            list.put("user_header_labels", Json.list(u.name != null ? u.name : u.email, adsLabel(found.size())));
        }
        ObservedRoutes.searchOpened(req, s);
        req.json(list);
    }

    /**
     * An AdList page of the given ads: page from the `page` param (1 = first), total, pages and the absolute
     * next-page URL (same params, page + 1, json=1) when more follow. Used by every ad list route.
     */
    public static Map<String, Object> adList(Req req, List<Store.Ad> all, String relPath) {
        int pages = Math.max(1, (all.size() + AdSearch.PAGE_SIZE - 1) / AdSearch.PAGE_SIZE);
        int page = Math.max(1, req.intParam("page", 1));
        int from = Math.min(all.size(), (page - 1) * AdSearch.PAGE_SIZE);
        int to = Math.min(all.size(), from + AdSearch.PAGE_SIZE);
        List<Object> ads = new ArrayList<>();
        for (Store.Ad ad : all.subList(from, to)) {
            ads.add(AdView.ad(req, ad));
        }
        Map<String, Object> query = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : req.params.entrySet()) {
            if (!STANDARD.contains(e.getKey())) {
                query.put(e.getKey(), e.getValue());
            }
        }
        query.put("page", page + 1);
        return Json.obj(
            "ads", ads,
            "next_page_url", to < all.size() ? req.apiUrl(relPath, query) : null,
            "total_ads", all.size(),
            "total_pages", pages,
            "page", page,
            "ads_on_page", AdSearch.PAGE_SIZE);
    }

    static String adsLabel(int n) {
        return n == 1 ? "1 ad" : String.format(Locale.ROOT, "%,d", n).replace(',', ' ') + " ads";
    }

    private static String nullIfEmpty(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    /** E3: count of matching ads; whether the caller observes this search. */
    private void total(Req req) throws Exception {
        AdSearch s = new AdSearch(req.server.catalog(), req.params);
        int n = s.run(req.server.store()).size();
        req.json(Json.obj("total", adsLabel(n), "total_count", n, "is_observed", ObservedRoutes.isObserved(req, s)));
    }

    /** E4: one ad; others than its owner see it only while active. */
    private void single(Req req) throws Exception {
        Store.Ad ad = req.server.store().ad(req.pathVar("id"));
        Store.User u = req.user();
        boolean own = ad != null && u != null && u.id == ad.userId;
        if (ad == null || !ad.isActive() && !own) {
            throw new HttpError(404, "no such ad");
        }
        Map<String, Object> message = null;
        if (!ad.isActive()) {
            message = Json.obj("text", "This ad is not active (" + ad.status + ").",
                "link", AdView.userAdsUrl(req, ad.userId));
        }
        req.json(Json.obj("ad", AdView.ad(req, ad), "message", message));
    }

    /** E6: the ad's phone as tel: URLs; counts a phone view. */
    private void phone(Req req) throws Exception {
        Store.Ad ad = req.server.store().ad(req.param("id"));
        if (ad == null || ad.phone == null || ad.phone.trim().isEmpty()) {
            req.json(Json.obj("status", "error", "message", "No phone number", "limitExceeded", false));
            return;
        }
        ad.phoneViews++;
        List<Object> phones = new ArrayList<>();
        for (String p : ad.phone.split("[,;]")) {
            String number = p.trim().replace(" ", "");
            if (!number.isEmpty()) {
                phones.add(Json.obj("url", "tel:" + number, "uri", number));
            }
        }
        req.json(Json.obj("status", "ok", "urls", Json.obj("phone", phones), "limitExceeded", false));
    }

    /** E7: counts a view of the ad (not by its owner) and answers the count. */
    private void views(Req req) throws Exception {
        Store.Ad ad = req.server.store().ad(req.param("adId"));
        if (ad == null) {
            throw new HttpError(404, "no such ad");
        }
        Store.User u = req.user();
        if (u == null || u.id != ad.userId) {
            ad.views++;
        }
        req.json(Json.obj("views", ad.views));
    }

    /** E8: titles of active ads containing q, and the categories with most such ads. */
    private void suggest(Req req) throws Exception {
        String q = req.param("q", "").trim().toLowerCase(Locale.ROOT);
        Set<String> titles = new LinkedHashSet<>();
        Map<String, Integer> perCategory = new LinkedHashMap<>();
        if (!q.isEmpty()) {
            for (Store.Ad ad : req.server.store().ads().values()) {
                if (ad.isActive() && ad.title.toLowerCase(Locale.ROOT).contains(q)) {
                    titles.add(ad.title.toLowerCase(Locale.ROOT));
                    perCategory.merge(ad.categoryId, 1, Integer::sum);
                }
            }
        }
        List<Object> suggest = new ArrayList<>();
        titles.stream().sorted().limit(10).forEach(t -> suggest.add(Json.obj("q", t)));
        List<Object> categories = new ArrayList<>();
        perCategory.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(3).forEach(e ->
            categories.add(Json.obj("q", q, "category_id", e.getKey(),
                "category_label", String.join(" \\ ", req.server.catalog().categoryPath(e.getKey())))));
        req.json(Json.obj("suggest", suggest, "categories", categories));
    }
}
