/*
 * Rebuilds the stored own products from the "Items" array. deleteAllOwnProducts runs first, then a
 * single OwnProductParser saves each element.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.OwnProduct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnProductListParser extends JSONParser<OwnProduct> {

  public void parseJSON(JSONObject jsonObj, DataStore dataStore) throws JSONException {
    OwnProductParser parser = new OwnProductParser();
    Log.d("JSON", "Parsing OwnProductList");
    dataStore.deleteAllOwnProducts();
    JSONArray arr = jsonObj.getJSONArray("Items");

    for (int i = 0; i < arr.length(); i++) {
      // The nested parser's response is not used. If any element throws, the loop stops with the
      // earlier elements already saved and response left unset.
      parser.parseJSON(arr.getJSONObject(i), dataStore);
    }
    response = new ServerResponse<>(ServerResponse.ServerResponseType.OwnProductList);
  }

}
