package backend;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Locations: E22 regions (+ popular cities), E23 cities of a region, E24 districts of a city, E25/E26 city suggestions. */
public final class LocationRoutes implements Area {

    @Override
    public void register(BackendServer server, Router r) {
        r.get("/ajax/selector/location/", this::regions);
        r.get("/ajax/selector/locationregion/", this::cities);
        r.get("/ajax/selector/locationcity/", this::districts);
        r.get("/ajax/suggest/city/", this::suggest);
    }

    /** E22: regions; browsing (adding empty) puts a "whole country" row with id "0" first. Popular = cities with most ads. */
    private void regions(Req req) throws Exception {
        Catalog cat = req.server.catalog();
        List<Object> regions = new ArrayList<>();
        if (req.param("adding", "").isEmpty() || req.param("adding").equals("0")) {
            regions.add(Json.obj("region_id", "0", "name", "Whole country", "has_cities", false));
        }
        for (Catalog.Place r : cat.regions.values()) {
            regions.add(Json.obj("region_id", r.id, "name", r.name, "has_cities", !r.children.isEmpty()));
        }
        Map<String, Integer> perCity = new LinkedHashMap<>();
        for (Store.Ad ad : req.server.store().ads().values()) {
            if (ad.isActive() && ad.cityId != null && cat.cities.containsKey(ad.cityId)) {
                perCity.merge(ad.cityId, 1, Integer::sum);
            }
        }
        List<Object> popular = new ArrayList<>();
        perCity.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(5).forEach(e -> {
            Catalog.Place c = cat.cities.get(e.getKey());
            Map<String, Object> m = city(cat, c);
            m.put("lat", String.valueOf(c.lat));
            m.put("lon", String.valueOf(c.lon));
            m.put("url", req.apiUrl("ads/", Json.obj("search[city_id]", c.id)));
            m.put("zoom", 11);
            popular.add(m);
        });
        req.json(Json.obj("regions", regions, "popular", popular));
    }

    private static Map<String, Object> city(Catalog cat, Catalog.Place c) {
        return Json.obj("region_id", c.regionId, "city_id", c.id, "name", c.name,
            "detail", cat.regions.get(c.regionId).name, "has_districts", c.children.isEmpty() ? null : "1");
    }

    /** E23. */
    private void cities(Req req) throws Exception {
        Catalog cat = req.server.catalog();
        Catalog.Place region = cat.regions.get(req.param("region_id", ""));
        List<Object> cities = new ArrayList<>();
        if (region != null) {
            for (Catalog.Place c : region.children) {
                cities.add(city(cat, c));
            }
        }
        req.json(Json.obj("cities", cities));
    }

    /** E24. */
    private void districts(Req req) throws Exception {
        Catalog.Place city = req.server.catalog().cities.get(req.param("city_id", ""));
        List<Object> districts = new ArrayList<>();
        if (city != null) {
            for (Catalog.Place d : city.children) {
                districts.add(Json.obj("region_id", d.regionId, "city_id", city.id, "district_id", d.id,
                    "name", d.name, "detail", city.name));
            }
        }
        req.json(Json.obj("districts", districts));
    }

    /**
     * E25: cities and districts whose name starts with q; E26 (suggest=1, lat, lon): cities nearest first, a city with
     * districts as its district nearest to the point, named by the city (the home header shows that name).
     */
    private void suggest(Req req) throws Exception {
        Catalog cat = req.server.catalog();
        List<Catalog.Place> found = new ArrayList<>();
        boolean near = "1".equals(req.param("suggest"));
        if (near) {
            double lat = AdSearch.parseDouble(req.param("lat", "0"));
            double lon = AdSearch.parseDouble(req.param("lon", "0"));
            found.addAll(cat.cities.values());
            found.sort(Comparator.comparingDouble(c -> Catalog.km(lat, lon, c.lat, c.lon)));
            found.replaceAll(c -> c.children.stream().min(Comparator.comparingDouble(d -> Catalog.km(lat, lon, d.lat, d.lon))).orElse(c));
        } else {
            String q = plain(req.param("q", ""));
            if (!q.isEmpty()) {
                for (Catalog.Place c : cat.cities.values()) {
                    if (plain(c.name).startsWith(q)) {
                        found.add(c);
                    }
                    for (Catalog.Place d : c.children) {
                        if (plain(d.name).startsWith(q) || plain(c.name + " " + d.name).startsWith(q)) {
                            found.add(d);
                        }
                    }
                }
            }
        }
        List<Object> out = new ArrayList<>();
        for (Catalog.Place p : found.subList(0, Math.min(10, found.size()))) {
            Catalog.Place city = cat.cities.get(p.cityId);
            out.add(Json.obj(
                "id", city.id,
                "url", req.apiUrl("ads/", Json.obj("search[city_id]", city.id, "search[district_id]", p.districtId)),
                "zoom", p.districtId != null ? 13 : 11,
                "lat", String.valueOf(p.lat),
                "lon", String.valueOf(p.lon),
                "text", p.districtId != null && !near ? city.name + ", " + p.name : city.name,
                "text_small", cat.regions.get(p.regionId).name,
                "name_pl", city.name,
                "region_id", p.regionId,
                "district_id", p.districtId));
        }
        req.json(out);
    }

    /** Lower case without diacritics ("Łódź" → "lodz"). */
    static String plain(String s) {
        String n = Normalizer.normalize(s.trim().toLowerCase(Locale.ROOT).replace('ł', 'l'), Normalizer.Form.NFD);
        return n.replaceAll("\\p{M}", "");
    }
}
