/*
 * Builds a CombinedProductWithValues from one combined product's JSON, with per-item display names
 * and nutrient values, without touching the DataStore. Each entry of Items becomes a
 * CombinedProductItemWithValues appended to the product's item list. Optional reference ids are
 * set only when present and not null.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dataobjects.CombinedProductItemWithValues;
import nl.almelin.eetmeter.dataobjects.CombinedProductWithValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CombinedProductWithValuesParser extends JSONParser<CombinedProductWithValues> {

    @Override
    public void parseJSON(JSONObject jsonObject, DataStore dataStore) throws JSONException {
        CombinedProductWithValues combinedProductWithValues = new CombinedProductWithValues();
        String productID = jsonObject.getString("Id");
        Log.d("JSON", String.format("Parsing CombinedProductWithValues: %s", productID));

        // The response and its item are assigned only on the first call of an instance; on later
        // calls the new CombinedProductWithValues is filled but not placed in response.
        if (this.response == null) {
            this.response = new ServerResponse<>(ServerResponseType.CombinedProductWithValues);
            this.response.item = combinedProductWithValues;
        }

        combinedProductWithValues.setCombinedProductID(productID);
        combinedProductWithValues.setProductName(jsonObject.getString("Name"));
        combinedProductWithValues.setNumberOfPortions(jsonObject.getInt("NumberOfPortions"));

        JSONArray itemsJSONArray = jsonObject.getJSONArray("Items");

        for (int i = 0; i < itemsJSONArray.length(); i++) {
            JSONObject jsonItem = itemsJSONArray.getJSONObject(i);
            CombinedProductItemWithValues item = new CombinedProductItemWithValues();
            // The item is added before its fields are set, so a JSONException from a later getter
            // leaves a partly filled item in the list.
            combinedProductWithValues.getCombinedProductItems().add(item);
            item.setCombinedProductItemID(jsonItem.getString("Id"));
            // optDouble yields NaN for a missing or non-numeric Amount instead of throwing.
            item.setAmount(jsonItem.optDouble("Amount"));
            // The name fields use strict getString, so each item must carry BrandName,
            // PreparationMethodName, ProductName and UnitName or the whole parse throws.
            item.setBrandName(jsonItem.getString("BrandName"));
            item.setPreparationMethodName(jsonItem.getString("PreparationMethodName"));
            item.setProductName(jsonItem.getString("ProductName"));
            item.setUnitName(jsonItem.getString("UnitName"));

            // Unlike CombinedProductParser, a missing or null id leaves the setter uncalled, so
            // the field keeps whatever value the new item started with.
            if (!jsonItem.isNull("BrandProductId")) {
                item.setBrandProductID(jsonItem.getString("BrandProductId"));
            }

            if (!jsonItem.isNull("OwnProductUnitId")) {
                item.setOwnProductUnitID(jsonItem.getString("OwnProductUnitId"));
            }

            if (!jsonItem.isNull("ProductUnitId")) {
                item.setProductUnitID(jsonItem.getString("ProductUnitId"));
            }

            if (!jsonItem.isNull("BaseProductSynonymId")) {
                item.setBaseProductSynonymID(jsonItem.getString("BaseProductSynonymId"));
            }

            // Seven nutrient values are read per item, each through the helper without a default.
            item.setEnergie(doubleValue(jsonItem, "Energie"));
            item.setKoolhydraten(doubleValue(jsonItem, "Koolhydraten"));
            item.setEiwit(doubleValue(jsonItem, "Eiwit"));
            item.setVerzadigdVet(doubleValue(jsonItem, "VerzadigdVet"));
            item.setVet(doubleValue(jsonItem, "Vet"));
            item.setVezels(doubleValue(jsonItem, "Vezels"));
            item.setZout(doubleValue(jsonItem, "Zout"));
        }
    }

}
