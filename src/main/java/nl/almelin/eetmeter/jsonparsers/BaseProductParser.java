/*
 * Builds a BaseProduct from its id, its name, a nested Products array and a Synonyms array. Each
 * product is handed to ProductParser and each synonym to BaseProductSynonymParser, both through
 * their one-argument parseJSON overloads that return the parsed object. The response is created
 * afresh on each call, so results from earlier calls are dropped.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dataobjects.BaseProduct;
import nl.almelin.eetmeter.dataobjects.BaseProductSynonym;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseProductParser extends JSONParser<BaseProduct> {

    @Override
    public void parseJSON(JSONObject jsonObject, DataStore dataStore) throws JSONException {
        response = new ServerResponse<>();
        response.responseType = ServerResponseType.BaseProduct;
        response.item = new BaseProduct();

        /// Parse base product data
        response.item.entityId = stringValue(jsonObject, "Id");
        response.item.baseProductName = stringValue(jsonObject, "Name");

        /// Parse products
        ProductParser productParser = new ProductParser();
        // Both arrays are required: getJSONArray throws if Products or Synonyms is absent, and
        // since response was assigned above it then holds a partly filled BaseProduct.
        JSONArray productArray = jsonObject.getJSONArray("Products");

        for(int i = 0; i < productArray.length(); i++) {
            // Products are appended in the same order as in the JSON array.
            response.item.products.add(productParser.parseJSON(productArray.getJSONObject(i)));
        }

        /// Parse synonyms
        BaseProductSynonymParser baseProductSynonymParser = new BaseProductSynonymParser();
        JSONArray baseProductSynonymsArray = jsonObject.getJSONArray("Synonyms");

        for(int i = 0; i < baseProductSynonymsArray.length(); i++) {
            BaseProductSynonym baseProductSynonym = baseProductSynonymParser.parseJSON(baseProductSynonymsArray.getJSONObject(i));

            response.item.synonyms.add(baseProductSynonym);
        }
    }

}
