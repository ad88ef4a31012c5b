/*
 * Reads the "Items" array into NutrientsSettingsItem objects, each holding a key, an isSet flag
 * and a sort order that defaults to 0, and collects them in a fresh response list.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.NutrientsSettingsItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NutrientsSettingsItemListParser extends JSONParser<NutrientsSettingsItem> {

  public void parseJSON(JSONObject jsonObj, DataStore dataStore)
      throws JSONException {
    Log.d("JSON", "Parsing NutrientsSettings");
    JSONArray arr = jsonObj.getJSONArray("Items");
    // The response is rebuilt on every call, so items from an earlier call are dropped. It is
    // created only after getJSONArray succeeds, so the old response stays in place when "Items" is
    // missing.
    response = new ServerResponse<>(ServerResponse.ServerResponseType.NutrientsSettingsItemList);
    for (int i = 0; i < arr.length(); i++) {
      NutrientsSettingsItem newItem = new NutrientsSettingsItem();

      Log.d("JSON", "Parsing NutrientsSettingsItem");
      JSONObject ingrObj = arr.getJSONObject(i);
      newItem.key = stringValue(ingrObj, "Key");
      newItem.isSet = booleanValue(ingrObj, "IsSet");
      newItem.sortOrder = intValue(ingrObj, "SortOrder", 0);

      response.items.add(newItem);
    }
  }

}
