package standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's own data, read from catalogue.json on the class path (standin/catalogue.json):
 * units, product groups, base products with their preparation variants and synonyms, brand
 * products, recipes, exercises, applications, FAQ items and the news message. It also builds the
 * product replies in the shape ProductParser, BaseProductParser and BrandProductParser read.
 */
public class Catalogue {

    /**
     * Nutrient keys of ProductParser and BrandProductParser, values per 100 g. A key the catalogue
     * does not give is sent as null.
     */
    public static final String[] NUTRIENT_KEYS = {
            "Energie", "Eiwit", "Koolhydraten", "Suikers", "Vet", "VerzadigdVet", "Vezels", "Zout",
            "Alcohol", "Calcium", "Foliumzuur", "Fosfor", "IJzer", "Jodium", "Kalium", "Magnesium",
            "Natrium", "Nicotinezuur", "Selenium", "VitamineA", "VitamineB1", "VitamineB2", "VitamineB6",
            "VitamineB12", "VitamineC", "VitamineD", "VitamineE", "Water", "Zink"
    };

    /**
     * The nutrients a consumption carries (ConsumptionParser; the app's NutrientType list).
     */
    public static final String[] CONSUMPTION_NUTRIENT_KEYS = {
            "Energie", "Vet", "VerzadigdVet", "Koolhydraten", "Eiwit", "Vezels", "Zout"
    };

    public final List<JSONObject> units = new ArrayList<>();
    public final List<JSONObject> productGroups = new ArrayList<>();
    public final Map<String, JSONObject> baseProducts = new LinkedHashMap<>();
    /**
     * Products (preparation variants) by Id, each with its base product under productBase.
     */
    public final Map<String, JSONObject> products = new LinkedHashMap<>();
    public final Map<String, JSONObject> productBase = new LinkedHashMap<>();
    /**
     * Product units by Id, each with its product under unitProduct.
     */
    public final Map<String, JSONObject> productUnits = new LinkedHashMap<>();
    public final Map<String, JSONObject> unitProduct = new LinkedHashMap<>();
    /**
     * Synonyms by Id, each with its base product under synonymBase.
     */
    public final Map<String, JSONObject> synonyms = new LinkedHashMap<>();
    public final Map<String, JSONObject> synonymBase = new LinkedHashMap<>();
    public final Map<String, JSONObject> brandProducts = new LinkedHashMap<>();
    public final Map<String, JSONObject> recipes = new LinkedHashMap<>();
    public final List<JSONObject> exercises = new ArrayList<>();
    public final List<JSONObject> applications = new ArrayList<>();
    public final List<JSONObject> faq = new ArrayList<>();
    public final JSONObject news;

    // My NewBalance (MnbRoutes)
    /**
     * The small steps a user can choose from (StepId, Title, SortOrder).
     */
    public final List<JSONObject> smallSteps = new ArrayList<>();

    private Catalogue(JSONObject root) throws JSONException {
        addAll(units, root.getJSONArray("Units"));
        addAll(productGroups, root.getJSONArray("ProductGroups"));
        addAll(exercises, root.getJSONArray("Exercises"));
        addAll(applications, root.getJSONArray("Applications"));
        addAll(faq, root.getJSONArray("Faq"));
        news = root.getJSONObject("News");
        addAll(smallSteps, root.getJSONArray("SmallSteps"));

        JSONArray bases = root.getJSONArray("BaseProducts");
        for (int i = 0; i < bases.length(); i++) {
            JSONObject base = bases.getJSONObject(i);
            baseProducts.put(base.getString("Id"), base);

            JSONArray variants = base.getJSONArray("Products");
            for (int j = 0; j < variants.length(); j++) {
                JSONObject product = variants.getJSONObject(j);
                products.put(product.getString("Id"), product);
                productBase.put(product.getString("Id"), base);

                JSONArray productUnitArray = product.getJSONArray("Units");
                for (int k = 0; k < productUnitArray.length(); k++) {
                    JSONObject unit = productUnitArray.getJSONObject(k);
                    productUnits.put(unit.getString("Id"), unit);
                    unitProduct.put(unit.getString("Id"), product);
                }
            }

            JSONArray synonymArray = base.getJSONArray("Synonyms");
            for (int j = 0; j < synonymArray.length(); j++) {
                JSONObject synonym = synonymArray.getJSONObject(j);
                synonyms.put(synonym.getString("Id"), synonym);
                synonymBase.put(synonym.getString("Id"), base);
            }
        }

        JSONArray brands = root.getJSONArray("BrandProducts");
        for (int i = 0; i < brands.length(); i++) {
            JSONObject brand = brands.getJSONObject(i);
            brandProducts.put(brand.getString("Id"), brand);
        }

        JSONArray recipeArray = root.getJSONArray("Recipes");
        for (int i = 0; i < recipeArray.length(); i++) {
            JSONObject recipe = recipeArray.getJSONObject(i);
            recipes.put(recipe.getString("Id"), recipe);
        }
    }

    private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
    }

    public static Catalogue load() {
        try (InputStream in = Catalogue.class.getResourceAsStream("catalogue.json")) {
            if (in == null) {
                throw new IllegalStateException("standin/catalogue.json is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return new Catalogue(new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the stand-in catalogue", e);
        }
    }

    public JSONObject brandProductWithEan(String ean) {
        for (JSONObject brand : brandProducts.values()) {
            if (brand.optString("Ean").equals(ean)) {
                return brand;
            }
        }
        return null;
    }

    /**
     * The base product that has the product unit, or null.
     */
    public JSONObject baseProductWithUnit(String productUnitId) {
        JSONObject product = unitProduct.get(productUnitId);
        return product == null ? null : productBase.get(product.optString("Id"));
    }

    /**
     * A unit of a product group (the units an own product may use), or null.
     */
    public JSONObject groupUnit(String productGroupId, String unitId) {
        for (JSONObject group : productGroups) {
            if (productGroupId == null || group.optString("Id").equals(productGroupId)) {
                JSONArray groupUnits = group.optJSONArray("Units");
                for (int i = 0; groupUnits != null && i < groupUnits.length(); i++) {
                    JSONObject unit = groupUnits.optJSONObject(i);
                    if (unit.optString("Id").equals(unitId)) {
                        return unit;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A product (preparation variant) as ProductParser reads it. The catalogue has no nested
     * variants, so PreparationVariants is empty, which also ends ProductParser's recursion.
     */
    public JSONObject productReply(JSONObject product) throws JSONException {
        JSONObject base = productBase.get(product.getString("Id"));
        JSONObject reply = new JSONObject();
        reply.put("Id", product.getString("Id"));
        reply.put("BaseProductId", base.getString("Id"));
        reply.put("BaseProductName", base.getString("Name"));
        // The product carries the name of its base product; the variants differ by preparation.
        reply.put("ProductName", base.getString("Name"));
        JSONObject method = product.getJSONObject("PreparationMethod");
        reply.put("PreparationMethod", new JSONObject().put("Id", method.getString("Id")).put("Name", method.getString("Name")));
        putNutrients(reply, product.getJSONObject("Nutrients"));
        reply.put("PreparedToRawCorrectionFactor", product.optDouble("PreparedToRawCorrectionFactor", 1.0));
        reply.put("ConsumptionInputTipType", product.optInt("ConsumptionInputTipType", 0));

        JSONArray unitArray = new JSONArray();
        JSONArray productUnitArray = product.getJSONArray("Units");
        for (int i = 0; i < productUnitArray.length(); i++) {
            JSONObject unit = productUnitArray.getJSONObject(i);
            unitArray.put(new JSONObject()
                    .put("Id", unit.getString("Id"))
                    .put("UnitId", unit.getString("UnitId"))
                    .put("UnitName", unit.getString("UnitName"))
                    .put("GramsPerUnit", unit.getDouble("GramsPerUnit"))
                    .put("IsObsolete", unit.optBoolean("IsObsolete", false)));
        }
        reply.put("Units", unitArray);
        reply.put("PreparationVariants", new JSONArray());
        return reply;
    }

    /**
     * A base product as BaseProductParser reads it: its variants under Products, and its synonyms.
     */
    public JSONObject baseProductReply(JSONObject base) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("Id", base.getString("Id"));
        reply.put("Name", base.getString("Name"));
        JSONArray productArray = new JSONArray();
        JSONArray variants = base.getJSONArray("Products");
        for (int i = 0; i < variants.length(); i++) {
            productArray.put(productReply(variants.getJSONObject(i)));
        }
        reply.put("Products", productArray);
        JSONArray synonymArray = new JSONArray();
        JSONArray baseSynonyms = base.getJSONArray("Synonyms");
        for (int i = 0; i < baseSynonyms.length(); i++) {
            JSONObject synonym = baseSynonyms.getJSONObject(i);
            synonymArray.put(new JSONObject().put("Id", synonym.getString("Id")).put("Name", synonym.getString("Name")));
        }
        reply.put("Synonyms", synonymArray);
        return reply;
    }

    /**
     * A brand product as BrandProductParser reads it: its own nutrients per 100 g, and the product
     * it is a brand of under Product (whose units the app offers).
     */
    public JSONObject brandProductReply(JSONObject brand) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("Id", brand.getString("Id"));
        reply.put("ProductName", brand.getString("ProductName"));
        reply.put("BrandName", brand.getString("BrandName"));
        reply.put("Ean", Json.orNull(Json.str(brand, "Ean")));
        reply.put("ProductId", brand.getString("ProductId"));
        reply.put("Product", productReply(products.get(brand.getString("ProductId"))));
        reply.put("NutritionalValuesBasedOnPreparedProduct", brand.optBoolean("NutritionalValuesBasedOnPreparedProduct", false));
        putNutrients(reply, brand.getJSONObject("Nutrients"));
        reply.put("ConsumptionInputTipType", brand.optInt("ConsumptionInputTipType", 0));
        return reply;
    }

    private static void putNutrients(JSONObject reply, JSONObject nutrients) throws JSONException {
        for (String key : NUTRIENT_KEYS) {
            reply.put(key, nutrients.has(key) ? nutrients.get(key) : JSONObject.NULL);
        }
    }
}
