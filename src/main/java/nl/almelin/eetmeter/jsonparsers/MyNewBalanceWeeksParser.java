/*
 * Reads the "Items" array and appends one MyNewBalanceWeek per element to the response list. Each
 * week carries a measurement date converted by DateUtilities.parseToIntDate and a start-of-week
 * value read as an int.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceWeek;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNewBalanceWeeksParser extends JSONParser<MyNewBalanceWeek> {

  public void parseJSON(JSONObject jsonObj, DataStore dataStore)
      throws JSONException {
    Log.d("JSON", "Parsing MyNewBalanceWeeks");
    // Only the first call on an instance creates the response; later calls add to the same list.
    if (response == null) {
      response = new ServerResponse<>(ServerResponse.ServerResponseType.MyNewBalanceWeeks);
    }
    JSONArray arr = jsonObj.getJSONArray("Items");
    for (int i = 0; i < arr.length(); i++) {
      MyNewBalanceWeek newItem = new MyNewBalanceWeek();

      Log.d("JSON", "Parsing MyNewBalanceWeek");
      JSONObject subObj = arr.getJSONObject(i);

      newItem.measurementDate = DateUtilities.parseToIntDate(stringValue(subObj, "MeasurementDate"));
      // StartOfWeek is read as an int directly and does not go through the date conversion used
      // for MeasurementDate.
      newItem.startOfWeek = intValue(subObj, "StartOfWeek");

      response.items.add(newItem);
    }
  }

}
