/*
 * Generic collection helpers: one finds map or set keys missing from a list, the other collects
 * items that match any of a list of removal keys through a caller-supplied predicate.
 */
package pl.velvolin.helpers;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class MapUtils {

    /**
     * Not java.util.Comparator: a two-type equality predicate, letting items be matched against
     * keys of a different type.
     */
    public static interface Comparator<T, X> {
        public boolean equals(T t1, X t2);
    }

    public static <T> ArrayList<T> getKeysListWhichAreNotOnTheList(Map<T, ?> map, ArrayList<T> listOfKeys) {
        return getKeysListWhichAreNotOnTheList(map.keySet(), listOfKeys);
    }

    /**
     * The result follows the set's iteration order; each contains call scans the list, so cost
     * grows with keys times list size.
     */
    public static <T> ArrayList<T> getKeysListWhichAreNotOnTheList(Set<T> keys, ArrayList<T> listOfKeys) {
        ArrayList<T> keysNotOnTheList = new ArrayList<>();

        for(T key : keys) {
            if (!listOfKeys.contains(key)) {
                keysNotOnTheList.add(key);
            }
        }

        return keysNotOnTheList;
    }

    /**
     * Neither input list is modified. Matches are grouped by the order of the removal keys, and an
     * item matching two keys is added twice.
     */
    public static <T, X> ArrayList<T> getListOfRemovedItems(ArrayList<T> allItems, ArrayList<X> pathsThatNeedToBeRemoved, Comparator<T, X> comparator) {
        ArrayList<T> listOfRemovedItems = new ArrayList<>();

        for (X path : pathsThatNeedToBeRemoved) {
            for (int i = 0; i < allItems.size(); i++) {
                T photo = allItems.get(i);
                if(comparator.equals(photo, path)) {
                    listOfRemovedItems.add(photo);
                }
            }
        }

        return listOfRemovedItems;
    }

}
