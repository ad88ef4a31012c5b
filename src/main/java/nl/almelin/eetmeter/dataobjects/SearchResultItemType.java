/*
 * Defines the kinds of search result. Each kind is a distinct power of two, and All is 63, the sum
 * 1+2+4+8+16+32 of the other six.
 */
package nl.almelin.eetmeter.dataobjects;

import java.util.HashMap;
import java.util.Map;

public enum SearchResultItemType {
    SearchResultItemTypeBaseProduct(1),
    SearchResultItemTypeSynonym(2),
    SearchResultItemTypeBrandProduct(4),
    SearchResultItemTypeOwnProduct(8),
    SearchResultItemTypeOwnDish(16),
    SearchResultItemTypeRecipe(32),
    SearchResultItemTypeAll(63);

    private final int value;
    SearchResultItemType(int value) { this.value = value; }
    public int getValue() {return value;}

    /**
     * The lookup is exact only: a combined value such as 3 is not in the table, so the map lookup
     * returns null.
     */
    public static SearchResultItemType fromValue(int value) {
        return Cache.CACHE.get(value);
    }

    // Lookup table from value to type
    private static class Cache {
        private static Map<Integer, SearchResultItemType> CACHE = new HashMap<>();

        static {
            for (SearchResultItemType type : SearchResultItemType.values()) {
                CACHE.put(type.value, type);
            }
        }
    }

}
