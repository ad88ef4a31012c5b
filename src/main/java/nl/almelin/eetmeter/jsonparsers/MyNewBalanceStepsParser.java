/*
 * Reads the "Items" array of a JSON object and appends one MyNewBalanceConfigurationStep per
 * element to the response's item list. Each element's "Date" string is converted by
 * DateUtilities.parseToIntDate, and its id, flags, counts, sort order, step id and title are
 * copied as they are.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceConfigurationStep;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNewBalanceStepsParser extends JSONParser<MyNewBalanceConfigurationStep> {

  public void parseJSON(JSONObject jsonObj, DataStore dataStore)
      throws JSONException {
    Log.d("JSON", "Parsing MyNewBalanceSteps");
    // The response is created only when absent, so calling parseJSON twice on the same instance
    // appends the second batch after the first instead of replacing it.
    if (response == null) {
      response = new ServerResponse<>(ServerResponse.ServerResponseType.MyNewBalanceSteps);
    }
    // getJSONArray throws JSONException when "Items" is missing or not an array; an empty array
    // adds nothing to the list.
    JSONArray arr = jsonObj.getJSONArray("Items");
    for (int i = 0; i < arr.length(); i++) {
      MyNewBalanceConfigurationStep newItem = new MyNewBalanceConfigurationStep();

      Log.d("JSON", "Parsing MyNewBalanceStep");
      JSONObject subObj = arr.getJSONObject(i);

      newItem.date = DateUtilities.parseToIntDate(stringValue(subObj, "Date"));
      newItem.entityId = stringValue(subObj, "Id");
      newItem.isActive = booleanValue(subObj, "IsActive");
      newItem.isHabit = booleanValue(subObj, "IsHabit");
      newItem.numberOfCompanions = intValue(subObj, "NumberOfCompanions");
      newItem.numberOfWeeks = intValue(subObj, "NumberOfWeeks");
      newItem.sortOrder = intValue(subObj, "SortOrder");
      newItem.stepId = stringValue(subObj, "StepId");
      newItem.title = stringValue(subObj, "Title");

      response.items.add(newItem);
    }
  }

}
