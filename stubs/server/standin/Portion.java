package standin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a product reference of the app (the ids of a consumption, daily consumption, favourite, dish
 * item or recipe ingredient) stands for: the names to show, the grams of one unit and the nutrients
 * per 100 g. The app's precedence is kept: brand product, then own product unit, then product unit
 * (optionally under a synonym of its base product).
 */
public class Portion {

    /**
     * Preparation methods the app does not show (ServiceClient.isHiddenPreparationMethod).
     */
    private static final Set<String> HIDDEN_PREPARATION_METHODS = new HashSet<>(Arrays.asList(
            "Gebruiksklaar", "Niet van toepassing", "N.v.t."));

    public String productName;
    public String brandName;
    public String preparationMethodName;
    public String unitName;
    public double gramsPerUnit;
    /**
     * Nutrient values per 100 g under the keys of Catalogue.NUTRIENT_KEYS.
     */
    public JSONObject per100g;

    /**
     * Reads ProductUnitId, BrandProductId, OwnProductUnitId and BaseProductSynonymId from a record
     * or request body (any spelling of "Id"/"ID"). Null when the product is not known.
     */
    public static Portion of(State state, Account account, JSONObject reference) throws JSONException {
        return of(state, account,
                Json.str(reference, "ProductUnitId"),
                Json.str(reference, "BrandProductId"),
                Json.str(reference, "OwnProductUnitId"),
                Json.str(reference, "BaseProductSynonymId"));
    }

    public static Portion of(State state, Account account, String productUnitId, String brandProductId,
                             String ownProductUnitId, String baseProductSynonymId) throws JSONException {
        Catalogue catalogue = state.catalogue;

        if (brandProductId != null) {
            JSONObject brand = catalogue.brandProducts.get(brandProductId);
            if (brand == null) {
                return null;
            }
            Portion p = new Portion();
            p.productName = brand.getString("ProductName");
            p.brandName = brand.getString("BrandName");
            p.per100g = brand.getJSONObject("Nutrients");
            // A unit of the product the brand belongs to; without one ("?" in the app) a gram.
            JSONObject unit = productUnitId == null ? null : catalogue.productUnits.get(productUnitId);
            JSONObject unitOwner = unit == null ? null : catalogue.unitProduct.get(productUnitId);
            if (unit != null && unitOwner.getString("Id").equals(brand.getString("ProductId"))) {
                p.unitName = unit.getString("UnitName");
                p.gramsPerUnit = unit.getDouble("GramsPerUnit");
            } else {
                p.unitName = "gram";
                p.gramsPerUnit = 1;
            }
            return p;
        }

        if (ownProductUnitId != null) {
            for (JSONObject ownProduct : account.ownProducts.values()) {
                JSONArray units = ownProduct.optJSONArray("Units");
                for (int i = 0; units != null && i < units.length(); i++) {
                    JSONObject unit = units.getJSONObject(i);
                    if (ownProductUnitId.equals(Json.str(unit, "Id"))) {
                        Portion p = new Portion();
                        p.productName = Json.str(ownProduct, "ProductName");
                        p.per100g = ownProduct;
                        p.unitName = Json.str(unit, "UnitName");
                        Double grams = Json.dbl(unit, "GramsPerUnit");
                        if (grams == null || p.unitName == null) {
                            JSONObject groupUnit = catalogue.groupUnit(Json.str(ownProduct, "ProductGroupId"), Json.str(unit, "UnitId"));
                            if (groupUnit != null) {
                                grams = grams == null ? groupUnit.getDouble("GramsPerUnit") : grams;
                                p.unitName = p.unitName == null ? groupUnit.getString("UnitName") : p.unitName;
                            }
                        }
                        p.gramsPerUnit = grams == null ? 1 : grams;
                        return p;
                    }
                }
            }
            return null;
        }

        if (productUnitId != null) {
            JSONObject unit = catalogue.productUnits.get(productUnitId);
            if (unit == null) {
                return null;
            }
            JSONObject product = catalogue.unitProduct.get(productUnitId);
            JSONObject base = catalogue.productBase.get(product.getString("Id"));
            Portion p = new Portion();
            p.productName = base.getString("Name");
            if (baseProductSynonymId != null && catalogue.synonymBase.get(baseProductSynonymId) == base) {
                p.productName = catalogue.synonyms.get(baseProductSynonymId).getString("Name");
            }
            p.preparationMethodName = product.getJSONObject("PreparationMethod").getString("Name");
            p.unitName = unit.getString("UnitName");
            p.gramsPerUnit = unit.getDouble("GramsPerUnit");
            p.per100g = product.getJSONObject("Nutrients");
            return p;
        }

        return null;
    }

    /**
     * The amount of a nutrient in amount units: value per 100 g × amount × grams per unit / 100.
     */
    public double value(String nutrientKey, double amount) {
        double per100 = Json.dbl(per100g, nutrientKey, 0);
        return Json.round(per100 * amount * gramsPerUnit / 100.0);
    }

    /**
     * ProductName, BrandName, PreparationMethodName and UnitName, as the consumption, daily
     * consumption and favourite parsers read them.
     */
    public void putNames(JSONObject o) throws JSONException {
        o.put("ProductName", Json.orNull(productName));
        o.put("BrandName", Json.orNull(brandName));
        o.put("PreparationMethodName", Json.orNull(preparationMethodName));
        o.put("UnitName", Json.orNull(unitName));
    }

    /**
     * The nutrients of a consumption (Energie in kcal, the others in grams) for amount units.
     */
    public void putNutrients(JSONObject o, double amount) throws JSONException {
        for (String key : Catalogue.CONSUMPTION_NUTRIENT_KEYS) {
            o.put(key, value(key, amount));
        }
    }

    /**
     * The name with the preparation when the app would show it, e.g. "Kippenei, gebakken".
     */
    public String displayName() {
        if (preparationMethodName == null || HIDDEN_PREPARATION_METHODS.contains(preparationMethodName)) {
            return productName;
        }
        return productName + ", " + preparationMethodName.toLowerCase();
    }
}
