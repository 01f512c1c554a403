package eb.tresos.xfrm.api.auxiliary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps each key to a list of values. Keys keep their insertion order, and a null key is accepted.
 */
public class MultiMap<K, V> {

    // ========================================================================

    private final Map<K, List<V>> map = new LinkedHashMap<>();

    // ========================================================================

    /**
     * Appends the value to the values of the key, even when it is there already.
     */
    public void put(K key, V value) {

        this.map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    /**
     * An unknown key gives an empty list, so callers can iterate the result unchecked.
     */
    public List<V> get(K key) {

        return this.map.getOrDefault(key, Collections.emptyList());
    }

    public boolean containsKey(K key) {

        return this.map.containsKey(key);
    }

    public Set<K> keySet() {

        return this.map.keySet();
    }
}
