package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Small builders for JSON answers (ordered maps and lists that Jackson writes). */
public final class Json {
    private Json() {
    }

    /** {k1: v1, k2: v2, ...}; null values are kept out. */
    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put(String.valueOf(kv[i]), kv[i + 1]);
            }
        }
        return m;
    }

    public static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** kv with the pairs of first put in front. */
    static Object[] with(Object[] kv, Object... first) {
        Object[] out = Arrays.copyOf(first, first.length + kv.length);
        System.arraycopy(kv, 0, out, first.length, kv.length);
        return out;
    }
}
