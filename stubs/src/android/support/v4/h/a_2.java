// Stand-in for the support library's ArrayMap (not served): a LinkedHashMap (android.util.ArrayMap is final) with b(int) keyAt in insertion order.
package android.support.v4.h;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class a_2<K, V> extends LinkedHashMap<K, V> {

    public K b(int index) {
        return new ArrayList<>(keySet()).get(index);
    }
}
