/*
 * Turns one favorite JSON object into a Favorite. The DataStore overload wraps the result in a
 * Favorite response, while the JSONObject-only overload just returns it, so callers can parse many
 * favorites without touching response.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.Favorite;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteParser extends JSONParser<Favorite> {

    @Override
    public void parseJSON(JSONObject entry, DataStore settings) throws JSONException {
        response = new ServerResponse<>();
        response.responseType = ServerResponse.ServerResponseType.Favorite;
        response.item = parseJSON(entry);
    }

    /**
     * Reads every field through the inherited stringValue and doubleValue helpers. The JSON key Id
     * fills entityId, and each product-related id key fills its own field.
     */
    public Favorite parseJSON(JSONObject entry) throws JSONException {

        Favorite favorite = new Favorite();
        favorite.entityId = stringValue(entry, "Id");
        favorite.amount = doubleValue(entry, "Amount");
        favorite.brandName = stringValue(entry, "BrandName");
        favorite.preparationMethodName = stringValue(entry, "PreparationMethodName");
        favorite.productName = stringValue(entry, "ProductName");
        favorite.unitName = stringValue(entry, "UnitName");
        favorite.productUnitID = stringValue(entry, "ProductUnitId");
        favorite.brandProductID = stringValue(entry, "BrandProductId");
        favorite.ownProductUnitID = stringValue(entry, "OwnProductUnitId");
        favorite.combinedProductID = stringValue(entry, "CombinedProductId");
        favorite.baseProductSynonymID = stringValue(entry, "BaseProductSynonymId");

        return favorite;
    }
}
