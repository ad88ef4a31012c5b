/*
 * Synchronises one combined product from JSON into the local database. It loads the stored product
 * by id or creates a new one, updates its name and portion count, resets its delete and sync flags
 * and saves it. Its items are matched by id against the items already stored, then updated or
 * created and saved, and stored items missing from the JSON are deleted. The response records only
 * the CombinedProduct type and is created once per parser instance, so the list parser can reuse
 * one instance.
 */
package nl.almelin.eetmeter.jsonparsers;

import java.util.ArrayList;
import java.util.List;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dao.CombinedProduct;
import nl.almelin.eetmeter.dao.CombinedProductItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CombinedProductParser extends JSONParser<CombinedProduct> {
   @Override
    public void parseJSON(JSONObject jsonObject, DataStore dataStore) throws JSONException {
        String productID = jsonObject.getString("Id");
        Log.d("JSON", String.format("Parsing CombinedProduct: %s", productID));

        if (this.response == null) {
            this.response = new ServerResponse<>(ServerResponseType.CombinedProduct);
        }

        CombinedProduct combinedProduct = dataStore.combinedProduct(productID);

        if (combinedProduct == null) {
            combinedProduct = new CombinedProduct();
            combinedProduct.setCombinedProductID(productID);
        }

        // Both flags are reset to false on every parse, whether the product was loaded or newly
        // created.
        combinedProduct.setNeedsToBeDeleted(false);
        combinedProduct.setNeedsToBeSynced(false);
        combinedProduct.setName(jsonObject.getString("Name"));
        combinedProduct.setNumberOfPortions(jsonObject.getInt("NumberOfPortions"));
        // The product is written before its items, and its getId value is then copied into each
        // item's combinedProductId.
        dataStore.getSession().getCombinedProductDao().insertOrReplace(combinedProduct);

        // Get items already in the database of the combined product
        // so we can check if it already exists
        List<CombinedProductItem> oldItems = new ArrayList<>();

        // The stored items are copied into a separate list so that matching can remove entries
        // from the copy without changing the product's own item list.
        for (int i = 0; i < combinedProduct.getCombinedProductItemList().size(); i++) {
            oldItems.add(combinedProduct.getCombinedProductItemList().get(i));
        }

        JSONArray items = jsonObject.getJSONArray("Items");

        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String combinedProductItemID = item.getString("Id");

            CombinedProductItem combinedProductItem = null;

            // Linear search by item id; a match is removed from oldItems so it is neither matched
            // twice nor deleted later. Example: stored items A and B with JSON items B and C gives
            // B updated, C created and A deleted.
            for (int j = 0; j < oldItems.size(); j++) {
                CombinedProductItem oldItem = oldItems.get(j);
                if (oldItem.getCombinedProductItemID().equals(combinedProductItemID)) {
                    combinedProductItem = oldItem;
                    oldItems.remove(j);
                    break;
                }
            }

            if (combinedProductItem == null) {
                combinedProductItem = new CombinedProductItem();
                // New items are also appended to the product's in-memory item list.
                combinedProduct.getCombinedProductItemList().add(combinedProductItem);
            }

            combinedProductItem.setCombinedProductId(combinedProduct.getId());
            combinedProductItem.setCombinedProductItemID(combinedProductItemID);

            // optDouble returns NaN when Amount is missing or not a number, instead of throwing.
            combinedProductItem.setAmount(item.optDouble("Amount"));
            // Each optional id is set to null when the key is missing or JSON null, so a reference
            // dropped on the server is also cleared on an existing item.
            if (!item.isNull("BrandProductId")) {
                combinedProductItem.setBrandProductID(item.getString("BrandProductId"));
            } else {
                combinedProductItem.setBrandProductID(null);
            }

            if (!item.isNull("OwnProductUnitId")) {
                combinedProductItem.setOwnProductUnitID(item.getString("OwnProductUnitId"));
            } else {
                combinedProductItem.setOwnProductUnitID(null);
            }

            if (!item.isNull("ProductUnitId")) {
                combinedProductItem.setProductUnitID(item.getString("ProductUnitId"));
            } else {
                combinedProductItem.setProductUnitID(null);
            }

            if (!item.isNull("BaseProductSynonymId")) {
                combinedProductItem.setBaseProductSynonymID(item.getString("BaseProductSynonymId"));
            } else {
                combinedProductItem.setBaseProductSynonymID(null);
            }
            dataStore.getSession().getCombinedProductItemDao().insertOrReplace(combinedProductItem);
        }

        // Remove items not in the info
        while (oldItems.size() > 0) {
            // Anything still in oldItems had no matching id in the JSON, so it is deleted from the
            // database.
            CombinedProductItem combinedProductItem = oldItems.get(0);
            oldItems.remove(0);
            dataStore.getSession().getCombinedProductItemDao().delete(combinedProductItem);
        }
    }
}
