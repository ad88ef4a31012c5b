/*
 * Replaces the locally stored combined products with the server's list. It deletes all stored
 * combined products first, then lets one CombinedProductParser write each entry of Items into the
 * DataStore. The response carries only the CombinedProductList type and no items.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dao.CombinedProduct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CombinedProductListParser extends JSONParser<CombinedProduct> {

    @Override
    public void parseJSON(JSONObject jsonObject, DataStore dataStore) throws JSONException {
        Log.d("JSON", "Parsing CombinedProductList");
        CombinedProductParser combinedProductParser = new CombinedProductParser();
        // Because the delete runs before parsing, a missing Items key or a failing entry leaves
        // the store holding only the entries written so far.
        dataStore.deleteAllCombinedProducts();

        JSONArray combinedProductJSONArray = jsonObject.getJSONArray("Items");
        for (int i = 0; i < combinedProductJSONArray.length(); i++) {
            JSONObject combinedProductObject = combinedProductJSONArray.getJSONObject(i);
            combinedProductParser.parseJSON(combinedProductObject, dataStore);
        }

        this.response = new ServerResponse<>(ServerResponseType.CombinedProductList);
    }

}
