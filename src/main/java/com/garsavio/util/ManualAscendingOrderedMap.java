/*
 * Stores values under caller keys but orders them by a separate integer the caller supplies. A
 * TreeMap holds OrderableKey wrappers that compare only on that integer. getSortedKeys walks the
 * tree to return caller keys in ascending order, and the other lookups scan those wrappers
 * linearly. addWithOrder rejects a duplicate key or order, so both stay unique.
 */
package com.garsavio.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class ManualAscendingOrderedMap {

    TreeMap entries = new TreeMap();

    private List getOrders() {
        List orders = new ArrayList();
        Iterator iter = entries.keySet().iterator();
        while (iter.hasNext()) {
            OrderableKey key = (OrderableKey) iter.next();
            orders.add(key.getOrder());
        }
        return orders;
    }

    public void addWithOrder(int order, Object key, Object value) {
        // Both checks rebuild lists from the whole tree, so each insert takes linear time.
        if (getSortedKeys().contains(key)) {
            throw new IllegalArgumentException("Key already exists.");
        }

        // Required because the TreeMap treats two wrappers with equal order as the same key and
        // would replace the earlier value.
        if (getOrders().contains(order)) {
            throw new IllegalArgumentException("Order already exists.");
        }

        OrderableKey orderedKey = new OrderableKey(order, key);
        entries.put(orderedKey, value);
    }

    public boolean containsKey(Object key) {
        return this.getSortedKeys().contains(key);
    }

    public boolean containsValue(Object value) {
        return entries.values().contains(value);
    }

    public List getSortedKeys(){
        ArrayList list = new ArrayList();
        Iterator iter = entries.keySet().iterator();
        while (iter.hasNext()) {
            OrderableKey key = (OrderableKey) iter.next();
            list.add(key.getKey());
        }
        return list;
    }

    /**
     * Matches with equals on each wrapped key in ascending order; returns null when nothing
     * matches.
     */
    public Object getValue(Object searchKey){
        Iterator iter = entries.keySet().iterator();

        while (iter.hasNext()) {
            OrderableKey key = (OrderableKey) iter.next();

            if(key.getKey().equals(searchKey)){
                return entries.get(key);
            }
        }

        return null;
    }

    public static class OrderableKey implements Comparable {

        private int order;
        private Object key;

        public OrderableKey(int order, Object key) {
            this.order = order;
            this.key = key;
        }

        /**
         * Double.compare on two ints gives plain numeric order, so order 2 sorts before 10.
         */
        public int compareTo(OrderableKey o) {
            return Double.compare(this.getOrder(), o.getOrder());
        }

        @Override
        public int compareTo(Object other) {
            return compareTo((OrderableKey) other);
        }

        public Object getKey() {
            return this.key;
        }

        public int getOrder() {
            return this.order;
        }
    }
}
