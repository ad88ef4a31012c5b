/*
 * A named preparation variant that points to its own Product.
 */
package nl.almelin.eetmeter.dataobjects;

public class PreparationVariant extends Entity {

    public String name;

    public Product product;
}
