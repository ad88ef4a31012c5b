/*
 * Builds a BrandProduct from its identifying strings, a nested Product object parsed by
 * ProductParser, a flag saying whether the values refer to the prepared product, a long run of
 * nutrient amounts and an input-tip type. Every call replaces the inherited response with a new
 * BrandProduct response. The nutrient keys are Dutch names copied one to one into fields of the
 * same spelling, and the DataStore is not used.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dataobjects.BrandProduct;
import nl.almelin.eetmeter.dataobjects.ConsumptionInputTipType;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandProductParser extends JSONParser<BrandProduct> {

    public BrandProductParser() {
        super();
    }

    @Override
    public void parseJSON(JSONObject jsonObject, DataStore dataStore) throws JSONException {
        ProductParser productParser = new ProductParser();

        // The response is assigned before any key is read, so a JSONException partway through
        // leaves a partly filled BrandProduct in response.
        response = new ServerResponse<>();
        response.responseType = ServerResponseType.BrandProduct;
        response.item = new BrandProduct();
        response.item.entityId = stringValue(jsonObject, "Id");
        response.item.productName = stringValue(jsonObject, "ProductName");
        response.item.brandName = stringValue(jsonObject, "BrandName");
        response.item.ean = stringValue(jsonObject, "Ean");
        response.item.productName = stringValue(jsonObject, "ProductName");
        response.item.productId = stringValue(jsonObject, "ProductId");
        // Product must be present as a JSON object, because getJSONObject throws JSONException
        // otherwise; the nested parse uses ProductParser's one-argument overload that returns the
        // product.
        response.item.product = productParser.parseJSON(jsonObject.getJSONObject("Product"));
        response.item.nutritionalValuesBasedOnPreparedProduct = booleanValue(jsonObject, "NutritionalValuesBasedOnPreparedProduct");

        // Each nutrient is read through the helper without a default, one key per field, with the
        // key matching the field name apart from its first letter.
        response.item.eiwit = doubleValue(jsonObject, "Eiwit");
        response.item.energie = doubleValue(jsonObject, "Energie");
        response.item.koolhydraten = doubleValue(jsonObject, "Koolhydraten");
        response.item.verzadigdVet = doubleValue(jsonObject, "VerzadigdVet");
        response.item.vet = doubleValue(jsonObject, "Vet");
        response.item.vezels = doubleValue(jsonObject, "Vezels");
        response.item.zout = doubleValue(jsonObject, "Zout");
        response.item.alcohol = doubleValue(jsonObject, "Alcohol");
        response.item.calcium = doubleValue(jsonObject, "Calcium");
        response.item.foliumzuur = doubleValue(jsonObject, "Foliumzuur");
        response.item.ijzer = doubleValue(jsonObject, "IJzer");
        response.item.kalium = doubleValue(jsonObject, "Kalium");
        response.item.magnesium = doubleValue(jsonObject, "Magnesium");
        response.item.natrium = doubleValue(jsonObject, "Natrium");
        response.item.nicotinezuur = doubleValue(jsonObject, "Nicotinezuur");
        response.item.selenium = doubleValue(jsonObject, "Selenium");
        response.item.vitamineA = doubleValue(jsonObject, "VitamineA");
        response.item.vitamineB1 = doubleValue(jsonObject, "VitamineB1");
        response.item.vitamineB12 = doubleValue(jsonObject, "VitamineB12");
        response.item.vitamineB2 = doubleValue(jsonObject, "VitamineB2");
        response.item.vitamineB6 = doubleValue(jsonObject, "VitamineB6");
        response.item.vitamineC = doubleValue(jsonObject, "VitamineC");
        response.item.vitamineD = doubleValue(jsonObject, "VitamineD");
        response.item.vitamineE = doubleValue(jsonObject, "VitamineE");
        response.item.water = doubleValue(jsonObject, "Water");
        response.item.zink = doubleValue(jsonObject, "Zink");
        response.item.jodium = doubleValue(jsonObject, "Jodium");
        response.item.fosfor = doubleValue(jsonObject, "Fosfor");
        response.item.suikers = doubleValue(jsonObject, "Suikers");
        // The tip type is converted from its integer code by ConsumptionInputTipType.fromIntValue.
        response.item.consumptionInputTipType = ConsumptionInputTipType.fromIntValue(intValue(jsonObject, "ConsumptionInputTipType"));
    }

}
