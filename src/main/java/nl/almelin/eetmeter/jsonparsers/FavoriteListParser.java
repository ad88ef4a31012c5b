package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dataobjects.Favorite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the user's favorites from Items, in server order; the DataStore is not used. The
 * ServiceClient refills its favorites cache from this list.
 */
public class FavoriteListParser extends JSONParser<Favorite> {

    @Override
    public void parseJSON(JSONObject jsonObject, DataStore dataStore) throws JSONException {
        Log.d("JSON", "Parsing FavoriteList");
        // Each call starts a new response, so items from an earlier parse are not kept.
        response = new ServerResponse<>(ServerResponseType.FavoriteList);

        // A single FavoriteParser is reused for every item.
        FavoriteParser favoriteParser = new FavoriteParser();

        // Expects an "Items" array: optJSONArray returns null when the key is missing or is not an
        // array.
        JSONArray items = jsonObject.optJSONArray("Items");

        // Items are added in array order.
        for (int i = 0; i < items.length(); i++) {
            response.items.add(favoriteParser.parseJSON(items.getJSONObject(i)));
        }
    }
}
