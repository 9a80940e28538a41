package com.garsavio.util;

/**
 * Compares by order number only, so two keys with equal orders count as the same TreeMap key.
 */
public class ManualAscendingOrderedMap$OrderableKey implements Comparable {

    private int order;
    private Object key;

    public ManualAscendingOrderedMap$OrderableKey(int order, Object key) {
        this.order = order;
        this.key = key;
    }

    public int compareTo(ManualAscendingOrderedMap$OrderableKey o) {
        return Double.compare(this.getOrder(), o.getOrder());
    }

    @Override
    public int compareTo(Object other) {
        return compareTo((ManualAscendingOrderedMap$OrderableKey) other);
    }

    public Object getKey() {
        return this.key;
    }

    public int getOrder() {
        return this.order;
    }
}
