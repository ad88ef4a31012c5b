/*
 * Maps the two product kinds to the integers 0 and 1 and back again. fromInteger returns Product
 * for any unrecognised value, so fromInteger(7) yields Product rather than an error.
 */
package nl.almelin.eetmeter.dataobjects;

public enum ProductType {
    Product, OwnProduct;

    public int getValue() {
        switch (this) {
            case OwnProduct:
                return 1;
            case Product:
                return 0;
        }
        return 0;
    }

    public static ProductType fromInteger(int value) {
        switch (value) {
            case 0:
                return ProductType.Product;
            case 1:
                return ProductType.OwnProduct;
        }
        return ProductType.Product;
    }
}
