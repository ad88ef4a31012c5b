/*
 * Reads the overview reply, its Html text, measurement date and week start, into a
 * MyNewBalanceOverview kept as response.item, creating the response on first use.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceOverview;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNewBalanceOverviewParser extends JSONParser<MyNewBalanceOverview> {

    @Override
    public void parseJSON(JSONObject json, DataStore store) throws JSONException {
        Log.d("JSON", "Parsing MyNewBalanceOverview");

        if (response == null) {
            response = new ServerResponse<MyNewBalanceOverview>(ServerResponse.ServerResponseType.MyNewBalanceOverview);
        }

        MyNewBalanceOverview myNewBalanceOverview = new MyNewBalanceOverview();

        // A missing Html or MeasurementDate becomes null, and the date string then goes through
        // parseToIntDate. A missing StartOfWeek becomes 0, but a non-numeric one makes getInt
        // throw JSONException.
        myNewBalanceOverview.html = stringValue(json, "Html");
        myNewBalanceOverview.measurementDate = DateUtilities.parseToIntDate(stringValue(json, "MeasurementDate"));
        myNewBalanceOverview.startOfWeek = intValue(json, "StartOfWeek");

        response.item = myNewBalanceOverview;
    }

}
