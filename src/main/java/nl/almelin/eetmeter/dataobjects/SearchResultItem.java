/*
 * A search hit with its synonym id, result type, brand and product name.
 */
package nl.almelin.eetmeter.dataobjects;

/**
 * SearchResultItem
 *
 */
public class SearchResultItem extends Entity {

    public String synonymId;

    public SearchResultItemType type;

    public String brandName;
    public String productName;
}
