/*
 * Turns one JSON object into a MyNewBalanceStatus and hands it back as the response's single item.
 * The three date strings go through DateUtilities.parseToIntDate to become int dates, while the
 * week number and the two flags are read directly.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceStatus;

import org.json.JSONException;
import org.json.JSONObject;

//(* Status *)
// MyNewBalanceStatus = {CurrentWeek, CurrentWeekHasMeasurement, CurrentWeekMeasurementDate, NextMeasurementDate, PreviousMeasurementDate, UseMyNewBalance}

public class MyNewBalanceStatusParser extends JSONParser<MyNewBalanceStatus> {

  /**
   * dataStore is not used here; nothing is saved, and the result exists only in response.
   */
  public void parseJSON(JSONObject jsonObj, DataStore dataStore)
      throws JSONException {
    Log.d("JSON", "Parsing MyNewBalanceOverview");
    // The response is created only on the first call; later calls on the same instance reuse it
    // and overwrite its item.
    if (response == null) {
      response = new ServerResponse<>(ServerResponse.ServerResponseType.MyNewBalanceStatus);
    }
    MyNewBalanceStatus newItem = new MyNewBalanceStatus();
    newItem.currentWeek = intValue(jsonObj, "CurrentWeek");
    newItem.currentWeekHasMeasurement = booleanValue(jsonObj, "CurrentWeekHasMeasurement");
    newItem.currentWeekMeasurementDate = DateUtilities.parseToIntDate(stringValue(jsonObj, "CurrentWeekMeasurementDate"));
    newItem.nextMeasurementDate = DateUtilities
        .parseToIntDate(stringValue(jsonObj, "NextMeasurementDate"));
    newItem.previousMeasurementDate = DateUtilities.parseToIntDate(stringValue(jsonObj,
        "PreviousMeasurementDate"));
    newItem.useMyNewBalance = booleanValue(jsonObj, "UseMyNewBalance");

    response.item = newItem;
  }

}
