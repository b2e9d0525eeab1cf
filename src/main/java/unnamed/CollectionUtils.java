package unnamed;

import java.util.Collection;

/**
 * Static helpers for collections.
 */
public class CollectionUtils {
    /**
     * 集合是否为空
     *
     * @param collection 集合对象
     * @return 如果为 null 或为空返回 true, 否则返回 false
     */
    public static <T> boolean isEmpty(Collection<T> collection) {
        // Null counts as empty, so callers do not need a separate null check.
        return collection == null || collection.isEmpty();
    }
}
