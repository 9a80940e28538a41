package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;

/** Reference data: E14 categories, E15 startup counters, E16 parameters, E17 promotions, E18 prices, E19 reasons. */
public final class DefinitionsRoutes implements Area {

    @Override
    public void register(BackendServer server, Router r) {
        r.get("/definitions/categories/", req -> req.json(req.server.catalog().categories));
        r.get("/definitions/startup", this::startup);
        r.get("/definitions/parameters/", req -> req.json(req.server.catalog().parameters));
        r.get("/definitions/promotions/", req -> {
            JsonNode p = req.server.catalog().promotions;
            req.json(Json.obj("version", p.get("version"), "groups", p.get("groups")));
        });
        r.get("/ajax/adding/price/", this::prices);
        r.any("/definitions/reasonsforterminationad/", req -> req.json(req.server.catalog().reasons.get("termination")));
    }

    /** E15: active ads per category (with those below it) in the given place; unread badge; the user's id. */
    private void startup(Req req) throws Exception {
        Map<String, java.util.List<String>> place = new LinkedHashMap<>();
        for (String k : new String[] {"search[city_id]", "search[region_id]", "search[district_id]", "search[dist]"}) {
            if (req.params.containsKey(k)) {
                place.put(k, req.params.get(k));
            }
        }
        AdSearch s = new AdSearch(req.server.catalog(), place);
        Map<String, Integer> direct = new LinkedHashMap<>();
        for (Store.Ad ad : s.run(req.server.store())) {
            direct.merge(ad.categoryId, 1, Integer::sum);
        }
        Map<String, String> counters = new LinkedHashMap<>();
        Catalog cat = req.server.catalog();
        for (String id : cat.categoryIds()) {
            int n = 0;
            for (String c : cat.categoryAndDescendants(id)) {
                n += direct.getOrDefault(c, 0);
            }
            counters.put(id, String.valueOf(n));
        }
        Store.User u = req.user();
        req.json(Json.obj(
            "version", Json.obj("locations", 1, "categoryTree", 1, "parameters", cat.parameters.get("version").asInt()),
            "user_id", u == null ? null : String.valueOf(u.id),
            "adscounters", counters,
            "badge", u == null ? 0 : req.server.count("unreadedAnswers", u)));
    }

    /**
     * E18: price of each promotion for the ad's category: the base price times the factor of its top category,
     * plus half again for ads priced above 100 000.
     */
    private void prices(Req req) throws Exception {
        Catalog cat = req.server.catalog();
        JsonNode promos = cat.promotions;
        String category = req.param("categoryID", "");
        String top = category;
        while (cat.parentCategory(top) != null) {
            top = cat.parentCategory(top);
        }
        BigDecimal factor = new BigDecimal(promos.get("category_factor").path(top).asText("1"));
        Double adPrice = AdSearch.parseNumber(req.param("price"));
        if (adPrice != null && adPrice > 100000) {
            factor = factor.multiply(new BigDecimal("1.5"));
        }
        BigDecimal f = factor;
        Map<String, Object> out = new LinkedHashMap<>();
        promos.get("prices").fields().forEachRemaining(e -> {
            BigDecimal p = new BigDecimal(e.getValue().asText()).multiply(f).setScale(2, RoundingMode.HALF_UP);
            out.put(e.getKey(), Json.obj("price", p.toPlainString(), "label", p.toPlainString().replace('.', ',') + " zł"));
        });
        req.json(out);
    }
}
