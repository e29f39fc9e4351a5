/*
 * Treats a map of keys to lists as a multi-map. removeFirstValue returns null for an absent key,
 * and otherwise takes the head of the key's list and removes the key once its list becomes empty.
 */
package app.compose;

import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

public abstract class MultiValueMapsKt {
    private static final Object NULL_SENTINEL = new Object();
    private static final Object REMOVED_SENTINEL = new Object();

    public static final Object removeFirstValue(Map map, Object key) {
        Object result = null;
        List values = (List) map.get(key);
        if (values != null) {
            result = CollectionsKt.removeFirst(values);
            if (values.isEmpty()) {
                map.remove(key);
            }
        }

        return result;
    }
}
