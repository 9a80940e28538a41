/*
 * Turns the app's search parameters into filters, then picks, sorts and counts stored ads. The
 * constructor fills typed fields such as query, place, user, order and currency, plus two private
 * maps. One map holds the accepted values for each free parameter; the other holds from/to bounds.
 * The same input also goes into the sorted, public `criteria` map, which `matches` never reads.
 * `matches` applies every filter to one ad without looking at its status. `run` keeps the active
 * ads that match and sorts them with `comparator`.
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The one search engine (ads list, next page, totals, user's ads, category counters, observed searches):
 * criteria read from the app's search params (search[q], search[category_id], search[city_id], search[region_id],
 * search[district_id], search[dist], search[user_id], search[order], search[KEY], search[KEY][n],
 * search[KEY:from|to], bare currency and min_id); matching over stored ads; sorting; paging.
 */
public final class AdSearch {

    public static final int PAGE_SIZE = 10;
    /**
     * Group 1 is the key, group 2 an optional part after a colon, and group 3 an optional,
     * possibly empty index. For example, "search[price:from]" gives key price and sub from.
     * "search[color][]" gives key color with group 3 empty, so the key counts as multi.
     */
    private static final Pattern SEARCH = Pattern.compile("^search\\[([^\\]\\[:]+)(?::([^\\]]+))?\\](?:\\[(\\d*)\\])?$");
    /** Names that shape the answer but not the set of ads. */
    private static final List<String> PRESENTATION = Arrays.asList("view", "order", "description");

    private final Catalog catalog;
    /** Canonical criteria: bare key → value, list of values, or "KEY:from"/"KEY:to" → value (sorted by key). */
    public final Map<String, Object> criteria = new TreeMap<>();
    public String query;
    public boolean inDescription;
    public String category;
    public String regionId;
    public String cityId;
    public String districtId;
    /**
     * Radius in km around the chosen city; 0 turns it off.
     */
    public double dist;
    public String userId;
    /**
     * Read as "key:direction"; when the direction is missing, `comparator` sorts descending.
     */
    public String order = "created_at:desc";
    public String view;
    public String currency;
    public long minId;
    /**
     * For each free parameter key, the accepted values; an ad passes when any one of its values is
     * among them.
     */
    private final Map<String, List<String>> values = new LinkedHashMap<>();
    /**
     * For each key, [from, to]; either end may stay null.
     */
    private final Map<String, String[]> ranges = new LinkedHashMap<>();

    /** Reads the criteria from request params (name → values, bracket names as sent). */
    public AdSearch(Catalog catalog, Map<String, List<String>> params) {
        this.catalog = catalog;
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            String name = e.getKey();
            List<String> vals = new ArrayList<>();
            for (String v : e.getValue()) {
                // Blank values are dropped after trimming, and a name whose values are all blank
                // is skipped entirely.
                if (v != null && !v.trim().isEmpty()) {
                    vals.add(v.trim());
                }
            }
            if (vals.isEmpty()) {
                continue;
            }
            // Scalar fields take only the first value; the rest are used only by the
            // free-parameter branch.
            String first = vals.get(0);
            if (name.equals("currency")) {
                currency = first;
                criteria.put("currency", first);
                continue;
            }
            if (name.equals("min_id")) {
                // An unparsable min_id becomes 0, which turns the filter off; min_id never enters
                // `criteria`.
                minId = parseLong(first);
                continue;
            }
            Matcher m = SEARCH.matcher(name);
            if (!m.matches()) {
                // Names other than currency, min_id and the search[...] form are ignored.
                continue;
            }
            String key = m.group(1);
            String sub = m.group(2);
            boolean multi = m.group(3) != null;
            if (sub != null) {
                if (!sub.equals("from") && !sub.equals("to")) {
                    continue;
                }
                // A second "from" or "to" for the same key overwrites the first.
                ranges.computeIfAbsent(key, k -> new String[2])[sub.equals("from") ? 0 : 1] = first;
                criteria.put(key + ":" + sub, first);
                continue;
            }
            switch (key) {
                case "q":
                    query = first;
                    break;
                case "description":
                    inDescription = !first.equals("0") && !first.equals("false");
                    break;
                case "category_id":
                    // "0" means "no filter" for category, region, city and district, so the field
                    // stays null.
                    category = first.equals("0") ? null : first;
                    break;
                case "region_id":
                    regionId = first.equals("0") ? null : first;
                    break;
                case "city_id":
                    cityId = first.equals("0") ? null : first;
                    break;
                case "district_id":
                    districtId = first.equals("0") ? null : first;
                    break;
                case "dist":
                    dist = parseDouble(first);
                    break;
                case "user_id":
                    userId = first;
                    break;
                case "order":
                    order = first;
                    break;
                case "view":
                    view = first;
                    break;
                default:
                    // Repeated names under the same key append to its list rather than replace it.
                    values.computeIfAbsent(key, k -> new ArrayList<>()).addAll(vals);
            }
            // Presentation keys and "0" values stay out of `criteria`. A multi or multi-valued key
            // is stored as a list copy, for example search[color][]=red and blue gives color →
            // [red, blue]. Named fields keep no list in `values`, so `vals` is used for them
            // instead.
            if (!PRESENTATION.contains(key) && !first.equals("0")) {
                if (multi || values.containsKey(key) && values.get(key).size() > 1) {
                    criteria.put(key, new ArrayList<>(values.getOrDefault(key, vals)));
                } else {
                    criteria.put(key, first);
                }
            }
        }
        // "description" is a presentation key and so is skipped above; it enters `criteria` only
        // together with a query.
        if (query != null && inDescription) {
            criteria.put("description", "1");
        }
        // A radius means nothing without a city, so it is cleared from both the field and
        // `criteria`.
        if (cityId == null) {
            criteria.remove("dist");
            dist = 0;
        }
    }

    /** Whether an ad meets every criterion (its status is not looked at). */
    public boolean matches(Store.Ad ad) {
        // A category also matches ads filed under any of its descendant categories.
        if (category != null && !catalog.categoryAndDescendants(category).contains(ad.categoryId)) {
            return false;
        }
        if (userId != null && !userId.equals(String.valueOf(ad.userId))) {
            return false;
        }
        // With minId set, only ads with a larger id pass, e.g. minId 40 drops ad 40 and keeps ad
        // 41.
        if (minId > 0 && ad.id <= minId) {
            return false;
        }
        // Ads that have no currency pass any currency filter.
        if (currency != null && ad.currency != null && !currency.equals(ad.currency)) {
            return false;
        }
        if (query != null) {
            // Every whitespace-separated word of the query must occur somewhere in the title, or
            // in the description when `inDescription` is set. Words match as substrings and
            // without regard to case.
            String text = (ad.title + " " + (inDescription ? ad.description : "")).toLowerCase(Locale.ROOT);
            for (String word : query.toLowerCase(Locale.ROOT).split("\\s+")) {
                if (!text.contains(word)) {
                    return false;
                }
            }
        }
        if (!matchesPlace(ad)) {
            return false;
        }
        // Each free parameter needs at least one of the ad's values to be among the accepted ones.
        for (Map.Entry<String, List<String>> e : values.entrySet()) {
            List<String> have = valuesOf(ad, e.getKey());
            if (have.stream().noneMatch(e.getValue()::contains)) {
                return false;
            }
        }
        for (Map.Entry<String, String[]> e : ranges.entrySet()) {
            if (!inRange(ad, e.getKey(), e.getValue()[0], e.getValue()[1])) {
                return false;
            }
        }
        return true;
    }

    /**
     * District takes precedence over city, and city over region. With no place set, every ad
     * passes.
     */
    private boolean matchesPlace(Store.Ad ad) {
        if (districtId != null) {
            return districtId.equals(ad.districtId);
        }
        if (cityId != null) {
            Catalog.Place city = catalog.cities.get(cityId);
            Catalog.Place at = catalog.place(ad.regionId, ad.cityId, ad.districtId);
            // The radius is used only when both places resolve and the ad has a city. For example,
            // with dist 10, an ad in another city 8 km away passes. Otherwise only an exact city
            // match passes.
            if (dist > 0 && city != null && at != null && ad.cityId != null) {
                return cityId.equals(ad.cityId) || Catalog.km(city.lat, city.lon, at.lat, at.lon) <= dist;
            }
            return cityId.equals(ad.cityId);
        }
        return regionId == null || regionId.equals(ad.regionId);
    }

    /** The ad's value(s) of a parameter key ("private_business" and "offer_seek" are the ad's own fields). */
    public static List<String> valuesOf(Store.Ad ad, String key) {
        // List and map values are flattened to strings. A scalar is split on ";", so "a;b" gives
        // [a, b].
        Object v = key.equals("private_business") ? ad.privateBusiness : key.equals("offer_seek") ? ad.offerSeek : ad.params.get(key);
        List<String> out = new ArrayList<>();
        if (v instanceof List) {
            for (Object o : (List<?>) v) {
                out.add(String.valueOf(o));
            }
        } else if (v instanceof Map) {
            for (Object o : ((Map<?, ?>) v).values()) {
                out.add(String.valueOf(o));
            }
        } else if (v != null) {
            out.addAll(Arrays.asList(String.valueOf(v).split(";")));
        }
        return out;
    }

    /**
     * The ad's numeric value of a parameter: price amount (only when its type is "price"), the lower end of a
     * from/to range, or the number itself; null when none.
     */
    public static Double number(Store.Ad ad, String key) {
        Object v = ad.params.get(key);
        if (v instanceof List) {
            List<?> l = (List<?>) v;
            // A price list such as ["price", "1200"] gives 1200. Any other list gives its first
            // element, so ["free"] gives null.
            if (l.size() > 1 && "price".equals(String.valueOf(l.get(0)))) {
                return parseNumber(String.valueOf(l.get(1)));
            }
            return l.isEmpty() ? null : parseNumber(String.valueOf(l.get(0)));
        }
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            // The "from" end is preferred; an open-ended range falls back to its "to" end.
            Object from = m.get("from") != null ? m.get("from") : m.get("to");
            return from == null ? null : parseNumber(String.valueOf(from));
        }
        return v == null ? null : parseNumber(String.valueOf(v));
    }

    private static boolean inRange(Store.Ad ad, String key, String from, String to) {
        Object v = ad.params.get(key);
        // price kinds given as the lower bound (free, exchange, arranged)
        if (from != null && parseNumber(from) == null) {
            return v instanceof List && !((List<?>) v).isEmpty() && from.equals(String.valueOf(((List<?>) v).get(0)));
        }
        Double lo = from == null ? null : parseNumber(from);
        Double hi = to == null ? null : parseNumber(to);
        double adLo;
        double adHi;
        // The ad's range must overlap the asked range. For example, an ad at {from 50, to 80}
        // against 70–100 gives 80 ≥ 70 and 50 ≤ 100, so it matches.
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            Double a = m.get("from") == null ? null : parseNumber(String.valueOf(m.get("from")));
            Double b = m.get("to") == null ? null : parseNumber(String.valueOf(m.get("to")));
            if (a == null && b == null) {
                return false;
            }
            adLo = a != null ? a : b;
            adHi = b != null ? b : a;
        } else {
            Double n = number(ad, key);
            if (n == null) {
                return false;
            }
            adLo = n;
            adHi = n;
        }
        return (lo == null || adHi >= lo) && (hi == null || adLo <= hi);
    }

    /** Matching active ads, sorted: top ads first, then by the order asked. */
    public List<Store.Ad> run(Store store) {
        List<Store.Ad> out = new ArrayList<>();
        for (Store.Ad ad : store.ads().values()) {
            // Status is checked only here, since `matches` ignores it.
            if (ad.isActive() && matches(ad)) {
                out.add(ad);
            }
        }
        out.sort(comparator());
        return out;
    }

    private Comparator<Store.Ad> comparator() {
        String[] o = order.split(":");
        String key = o[0];
        // For example, "price:asc" sorts by number ascending, while "price" alone sorts
        // descending.
        boolean desc = o.length < 2 || o[1].equalsIgnoreCase("desc");
        Comparator<Store.Ad> byTime = Comparator.comparingLong(Store.Ad::time).thenComparingLong(a -> a.id);
        Comparator<Store.Ad> main;
        if (key.equals("created_at") || key.isEmpty()) {
            main = desc ? byTime.reversed() : byTime;
        } else {
            Comparator<Double> numbers = desc ? Comparator.reverseOrder() : Comparator.naturalOrder();
            // Ads without the number sort last in either direction, because `nullsLast` wraps the
            // already reversed comparator. Ties are broken newest first, by time and then by id.
            main = Comparator.comparing((Store.Ad a) -> number(a, key), Comparator.nullsLast(numbers)).thenComparing(byTime.reversed());
        }
        // `!topAd` is false for top ads, and false sorts before true, so top ads come first.
        return Comparator.comparing((Store.Ad a) -> !a.topAd).thenComparing(main);
    }

    /** Count of filters set (category, place, parameters, currency); query, order and view are not counted. */
    public int filterCount() {
        // Place counts as one filter however many place fields are set. Each free parameter or
        // range key counts one more.
        int n = category != null ? 1 : 0;
        n += districtId != null || cityId != null || regionId != null ? 1 : 0;
        n += values.size() + ranges.size() + (currency != null ? 1 : 0);
        return n;
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            // An unparsable value becomes 0 rather than an error.
            return 0;
        }
    }

    static double parseDouble(String s) {
        Double d = parseNumber(s);
        return d == null ? 0 : d;
    }

    static Double parseNumber(String s) {
        if (s == null) {
            return null;
        }
        // Plain and no-break spaces are removed and commas become dots, so "1 200,50" gives
        // 1200.5. "1,200.5" becomes "1.200.5", which fails to parse and gives null.
        String t = s.replace(" ", "").replace("\u00a0", "").replace(',', '.');
        if (t.isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
