/*
 * Declares three operations: attach a listener, set a query, and run.
 */
package unnamed;

public interface PoiSearchService {
    void setOnPoiSearchListener(com.amap.api.services.poisearch.b.a_2 listener);

    void setQuery(com.amap.api.services.poisearch.b.c query);

    void run();
}
