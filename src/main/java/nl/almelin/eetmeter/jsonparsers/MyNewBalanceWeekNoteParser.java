/*
 * Builds one MyNewBalanceWeekNote from a JSON object, copying its id, week number and note text,
 * and stores it as the response's single item.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceWeekNote;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNewBalanceWeekNoteParser extends JSONParser<MyNewBalanceWeekNote> {

  public void parseJSON(JSONObject jsonObj, DataStore dataStore)
      throws JSONException {
    // getString throws JSONException when "Id" is absent, so a note without an id fails here
    // before the response is touched.
    Log.d("JSON", String.format("Parsing MyNewBalanceWeekNote: %s", jsonObj.getString("Id")));
    if (response == null) {
      response = new ServerResponse<>(ServerResponse.ServerResponseType.MyNewBalanceWeekNote);
    }
    MyNewBalanceWeekNote newItem = new MyNewBalanceWeekNote();
    newItem.weekNoteId = stringValue(jsonObj, "Id");
    newItem.week =  intValue(jsonObj, "Week");
    newItem.note = stringValue(jsonObj, "Note");


    response.item = newItem;
  }

}
