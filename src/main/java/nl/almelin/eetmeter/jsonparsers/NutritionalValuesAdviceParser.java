/*
 * Wraps the "Html" string of a JSON object in a NutritionalValuesAdvice and stores it as the
 * response's single item.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.NutritionalValuesAdvice;

import org.json.JSONException;
import org.json.JSONObject;

public class NutritionalValuesAdviceParser extends JSONParser<NutritionalValuesAdvice> {

  public void parseJSON(JSONObject jsonObj, DataStore dataStore)
      throws JSONException {
    Log.d("JSON", "Parsing SV5 Advice");
    // The response is made on the first call only; a second call overwrites its item.
    if (response == null) {
      response = new ServerResponse<>(ServerResponse.ServerResponseType.NutritionalValuesAdvice);
    }
    NutritionalValuesAdvice newItem = new NutritionalValuesAdvice();
    newItem.html = stringValue(jsonObj, "Html");

    response.item = newItem;
  }

}
