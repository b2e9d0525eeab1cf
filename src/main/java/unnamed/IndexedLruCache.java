/*
 * Adds a HashMap index over the nodes of LinkedEntryMap, so get and contains look up keys without
 * walking the links.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class IndexedLruCache<K, V> extends LinkedEntryMap<K, V> {

    public HashMap<K, Node<K, V>> index = new HashMap<>();

    @Override
    public Node<K, V> get(K n) {
        return index.get(n);
    }

    public boolean contains(K n) {
        return index.containsKey(n);
    }

    @Override
    public V putIfAbsent(K n, V v) {
        Node<K, V> item = get(n);
        if (item != null) {
            return item.value;
        }
        // The node returned by put is what gets indexed; an existing key returns its current value
        // unchanged.
        index.put(n, put(n, v));
        return null;
    }

    @Override
    public V remove(K n) {
        // The key is dropped from both the linked structure and the index.
        V ret = super.remove(n);
        index.remove(n);
        return ret;
    }

    public Map.Entry<K, V> getEntry(K n) {
        // Returns the node's previous link, not the node itself, and null for an absent key.
        return contains(n) ? index.get(n).previous : null;
    }
}
