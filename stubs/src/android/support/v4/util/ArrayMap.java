// Stand-in for the support library's ArrayMap (not served): a LinkedHashMap (android.util.ArrayMap is final) with keyAt(int) in insertion order.
package android.support.v4.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ArrayMap<K, V> extends LinkedHashMap<K, V> {

    public K keyAt(int index) {
        // Insertion order here; the library's ArrayMap orders keys by hash.
        return new ArrayList<>(keySet()).get(index);
    }
}
