/*
 * Converts a product JSON object into a Product with its nutrient values, preparation method,
 * units and preparation variants. The DataStore overload only wraps the JSON-only overload in a
 * Product-typed response. The JSON-only overload does the work, returns the Product and parses the
 * product nested in each preparation variant through a fresh ProductParser. ProductUnitParser
 * builds the units, and each unit is linked back to its product.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.ConsumptionInputTipType;
import nl.almelin.eetmeter.dataobjects.PreparationVariant;
import nl.almelin.eetmeter.dataobjects.Product;
import nl.almelin.eetmeter.dataobjects.ProductUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductParser extends JSONParser<Product> {

  public void parseJSON(JSONObject jsonObj, DataStore dataStore)
      throws JSONException {
    // The response is recreated on each call, so an instance holds only the last product parsed.
    response = new ServerResponse<>();
    response.responseType = ServerResponse.ServerResponseType.Product;
    response.item = parseJSON(jsonObj);
  }

  /**
   * This overload touches no parser state, so it can run on any instance, including the one used
   * for nested variants, without changing their response.
   */
  public Product parseJSON(JSONObject obj) throws JSONException {
    Product newItem = new Product();
    newItem.entityId = stringValue(obj, "Id");

    newItem.baseProductID = stringValue(obj, "BaseProductId");
    newItem.baseProductName = stringValue(obj, "BaseProductName");
    newItem.productName = stringValue(obj, "ProductName");
    // getJSONObject throws JSONException when "PreparationMethod" is absent or not an object, so
    // every product, including nested variant products, must carry one.
    JSONObject prepObj = obj.getJSONObject("PreparationMethod");
    if (prepObj != null) {
      newItem.preparationMethodID = stringValue(prepObj, "Id");
      newItem.preparationMethodName = stringValue(prepObj, "Name");
    }
    newItem.eiwit = doubleValue(obj, "Eiwit");
    newItem.energie = doubleValue(obj, "Energie");
    newItem.koolhydraten = doubleValue(obj, "Koolhydraten");
    newItem.verzadigdVet = doubleValue(obj, "VerzadigdVet");
    newItem.vet = doubleValue(obj, "Vet");
    newItem.vezels = doubleValue(obj, "Vezels");
    newItem.zout = doubleValue(obj, "Zout");

    newItem.alcohol = doubleValue(obj, "Alcohol");
    newItem.calcium = doubleValue(obj, "Calcium");
    newItem.foliumzuur = doubleValue(obj, "Foliumzuur");
    newItem.ijzer = doubleValue(obj, "IJzer");
    newItem.kalium = doubleValue(obj, "Kalium");
    newItem.magnesium = doubleValue(obj, "Magnesium");
    newItem.natrium = doubleValue(obj, "Natrium");
    newItem.nicotinezuur = doubleValue(obj, "Nicotinezuur");
    newItem.selenium = doubleValue(obj, "Selenium");
    newItem.vitamineA = doubleValue(obj, "VitamineA");
    newItem.vitamineB1 = doubleValue(obj, "VitamineB1");
    newItem.vitamineB12 = doubleValue(obj, "VitamineB12");
    newItem.vitamineB2 = doubleValue(obj, "VitamineB2");
    newItem.vitamineB6 = doubleValue(obj, "VitamineB6");
    newItem.vitamineC = doubleValue(obj, "VitamineC");
    newItem.vitamineD = doubleValue(obj, "VitamineD");
    newItem.vitamineE = doubleValue(obj, "VitamineE");
    newItem.water = doubleValue(obj, "Water");
    newItem.zink = doubleValue(obj, "Zink");
    newItem.jodium = doubleValue(obj, "Jodium");
    newItem.fosfor = doubleValue(obj, "Fosfor");
    newItem.suikers = doubleValue(obj, "Suikers");

    // The correction factor is stored as read; this parser applies it to none of the nutrient
    // values.
    newItem.preparedToRawCorrectionFactor = doubleValue(obj, "PreparedToRawCorrectionFactor");

    newItem.consumptionInputTipType = ConsumptionInputTipType.fromIntValue(intValue(obj, "ConsumptionInputTipType"));

    ProductUnitParser unitParser = new ProductUnitParser();
    JSONArray unitArr = obj.getJSONArray("Units");
    for (int j = 0; j < unitArr.length(); j++) {
      ProductUnit newUnit = unitParser.parseJSON(unitArr.getJSONObject(j));
      // Each unit keeps a back reference to its product, so the product and its units refer to
      // each other.
      newUnit.product = newItem;
      newItem.productUnits.add(newUnit);
    }

    // Like "Units", "PreparationVariants" must be present or getJSONArray throws. Each variant's
    // "Product" is parsed recursively, so a variant product with its own variants is handled the
    // same way and the nesting depth follows the JSON.
    JSONArray variants = obj.getJSONArray("PreparationVariants");
    ProductParser prodParser = new ProductParser();
    for (int i = 0; i < variants.length(); i++) {
    	JSONObject objI = variants.getJSONObject(i);
      PreparationVariant pv = new PreparationVariant();
      pv.entityId = stringValue(objI, "Id");
      pv.name = stringValue(objI, "Name");
      JSONObject productJsonObj = objI.getJSONObject("Product");
      pv.product = prodParser.parseJSON(productJsonObj);
      newItem.preparationVariants.add(pv);
    }

    return newItem;
  }

}
