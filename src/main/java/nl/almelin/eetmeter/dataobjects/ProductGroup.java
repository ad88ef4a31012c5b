/*
 * A named product group with its id and a list of units, which starts empty.
 */
package nl.almelin.eetmeter.dataobjects;

import java.util.ArrayList;
import java.util.List;

/**
 * ProductGroup
 */
public class ProductGroup extends DataObject {

    public String productGroupID;

    public String name;

    public List<ProductGroupUnit> units = new ArrayList<>();

}
