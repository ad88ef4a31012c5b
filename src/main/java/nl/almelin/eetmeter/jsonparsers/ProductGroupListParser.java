/*
 * Builds a list of ProductGroup objects from the "Items" array, each with its id, its name and the
 * ProductGroupUnit entries read from its own "Units" array. The whole list is passed to a
 * ProductGroupList-typed response.
 */
package nl.almelin.eetmeter.jsonparsers;

import java.util.ArrayList;
import java.util.List;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.ProductGroup;
import nl.almelin.eetmeter.dataobjects.ProductGroupUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductGroupListParser extends JSONParser<ProductGroup> {

  public void parseJSON(JSONObject jsonObj, DataStore dataStore)
      throws JSONException {
    Log.d("JSON", "Parsing ProductGroupList");
    ArrayList<ProductGroup> productGroupList = new ArrayList<>();
    JSONArray arr = jsonObj.getJSONArray("Items");
    for (int i = 0; i < arr.length(); i++) {
      ProductGroup newItem = new ProductGroup();
      JSONObject ingrObj = arr.getJSONObject(i);
      newItem.productGroupID = stringValue(ingrObj, "Id");
      newItem.name = stringValue(ingrObj, "Name");

      // getJSONArray throws JSONException when a group lacks "Units". That aborts the whole list,
      // because the response is built only after the loop.
      JSONArray unitArr = ingrObj.getJSONArray("Units");
      for (int j = 0; j < unitArr.length(); j++) {
        JSONObject unitObj = unitArr.getJSONObject(j);
        ProductGroupUnit newUnit = new ProductGroupUnit();
        newUnit.unitID = stringValue(unitObj, "Id");
        newUnit.unitName = stringValue(unitObj, "UnitName");
        // optDouble gives NaN when "GramsPerUnit" is missing, unlike the 0 that optInt gives for
        // own product units.
        newUnit.gramsPerUnit = unitObj.optDouble("GramsPerUnit");
        newItem.units.add(newUnit);
      }

      productGroupList.add(newItem);
    }
    response = new ServerResponse<>(ServerResponse.ServerResponseType.ProductGroupList, productGroupList);
  }

}
