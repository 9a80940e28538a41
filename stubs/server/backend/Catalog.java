package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reference data shipped with the server as resources next to this class: the category tree
 * (categories.json, served as is by /definitions/categories/), the parameter definitions with the categories
 * each applies to, their values and ranges (parameters.json, served as is by /definitions/parameters/), regions,
 * cities and districts with coordinates (locations.json), promotions and prices (promotions.json), termination
 * and abuse reasons (reasons.json). Search, posting and validation read the same data.
 */
public final class Catalog {

    /** A place: a region, a city (regionId set) or a district (cityId set too). */
    public static final class Place {
        public String id;
        public String name;
        public String regionId;
        public String cityId;
        public String districtId;
        public double lat;
        public double lon;
        public final List<Place> children = new ArrayList<>();
    }

    private final ObjectMapper mapper = new ObjectMapper();
    public final JsonNode categories;
    public final JsonNode parameters;
    public final JsonNode promotions;
    public final JsonNode reasons;
    private final Map<String, JsonNode> categoryById = new LinkedHashMap<>();
    private final Map<String, String> parentOf = new LinkedHashMap<>();
    public final Map<String, Place> regions = new LinkedHashMap<>();
    public final Map<String, Place> cities = new LinkedHashMap<>();
    public final Map<String, Place> districts = new LinkedHashMap<>();

    Catalog() {
        categories = load("categories.json");
        parameters = load("parameters.json");
        promotions = load("promotions.json");
        reasons = load("reasons.json");
        index(categories.get("categories"), null);
        for (JsonNode r : load("locations.json").get("regions")) {
            Place region = place(r, null);
            region.regionId = region.id;
            regions.put(region.id, region);
            for (JsonNode c : r.get("cities")) {
                Place city = place(c, region);
                city.cityId = city.id;
                cities.put(city.id, city);
                for (JsonNode d : c.get("districts")) {
                    Place district = place(d, city);
                    district.cityId = city.id;
                    district.districtId = district.id;
                    districts.put(district.id, district);
                }
            }
        }
    }

    private JsonNode load(String name) {
        try (InputStream in = Catalog.class.getResourceAsStream("/backend/" + name)) {
            if (in == null) {
                throw new IOException("resource missing: /backend/" + name);
            }
            return mapper.readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void index(JsonNode list, String parent) {
        for (JsonNode c : list) {
            String id = c.get("id").asText();
            categoryById.put(id, c);
            if (parent != null) {
                parentOf.put(id, parent);
            }
            index(c.get("children"), id);
        }
    }

    private static Place place(JsonNode n, Place parent) {
        Place p = new Place();
        p.id = n.get("id").asText();
        p.name = n.get("name").asText();
        p.lat = n.path("lat").asDouble();
        p.lon = n.path("lon").asDouble();
        if (parent != null) {
            p.regionId = parent.regionId;
            parent.children.add(p);
        }
        return p;
    }

    // ---- categories

    /** The category node (id, name, children, ...) or null. */
    public JsonNode category(String id) {
        return id == null ? null : categoryById.get(id);
    }

    public String categoryName(String id) {
        JsonNode c = category(id);
        return c == null ? null : c.get("name").asText();
    }

    public String parentCategory(String id) {
        return parentOf.get(id);
    }

    /** The category and all below it. */
    public Set<String> categoryAndDescendants(String id) {
        Set<String> out = new LinkedHashSet<>();
        JsonNode c = category(id);
        if (c != null) {
            collect(c, out);
        }
        return out;
    }

    private static void collect(JsonNode c, Set<String> out) {
        out.add(c.get("id").asText());
        for (JsonNode k : c.get("children")) {
            collect(k, out);
        }
    }

    /** Names from the top category down to this one. */
    public List<String> categoryPath(String id) {
        List<String> out = new ArrayList<>();
        for (String c = id; c != null && category(c) != null; c = parentOf.get(c)) {
            out.add(0, categoryName(c));
        }
        return out;
    }

    /** Leaf categories (those an ad is posted in). */
    public boolean isLeafCategory(String id) {
        JsonNode c = category(id);
        return c != null && c.get("children").size() == 0;
    }

    public Iterable<String> categoryIds() {
        return categoryById.keySet();
    }

    // ---- parameters

    /** Parameter definitions ("p" objects) that apply to a category ("0" or "" = no category), in sort order. */
    public List<JsonNode> paramsFor(String categoryId) {
        String c = categoryId == null ? "" : categoryId;
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode p : parameters.get("parameters")) {
            if (p.get("c").has(c)) {
                out.add(p.get("p"));
            }
        }
        out.sort((a, b) -> a.path("sort").asInt(1000) - b.path("sort").asInt(1000));
        return out;
    }

    /** The definition ("p") of a parameter by key or url_key, or null. */
    public JsonNode param(String key) {
        for (JsonNode p : parameters.get("parameters")) {
            JsonNode d = p.get("p");
            if (key.equals(d.get("key").asText()) || key.equals(d.get("url_key").asText())) {
                return d;
            }
        }
        return null;
    }

    /** Option labels of a parameter (value → label) for a category, in their order; empty when none. */
    public Map<String, String> valueLabels(String key, String categoryId) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String list : new String[] {"values", "viewValues"}) {
            for (JsonNode v : parameters.get(list)) {
                if (v.get("k").has(key) && (categoryId == null || v.get("c").has(categoryId))) {
                    JsonNode vals = v.get("v");
                    for (JsonNode k : vals.get("_key")) {
                        out.put(k.asText(), vals.path(k.asText()).asText(k.asText()));
                    }
                    return out;
                }
            }
        }
        return out;
    }

    // ---- locations

    /** The place with this district, city or region id (most precise first), or null. */
    public Place place(String regionId, String cityId, String districtId) {
        if (districtId != null && districts.containsKey(districtId)) {
            return districts.get(districtId);
        }
        if (cityId != null && cities.containsKey(cityId)) {
            return cities.get(cityId);
        }
        return regionId == null ? null : regions.get(regionId);
    }

    /** "City, District" / "City" / "Region" label of a place, or "" when unknown. */
    public String placeLabel(String regionId, String cityId, String districtId) {
        Place city = cityId == null ? null : cities.get(cityId);
        Place district = districtId == null ? null : districts.get(districtId);
        if (city != null) {
            return district != null ? city.name + ", " + district.name : city.name;
        }
        Place region = regionId == null ? null : regions.get(regionId);
        return region == null ? "" : region.name;
    }

    /** Distance in km between two points (haversine). */
    public static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
            + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
