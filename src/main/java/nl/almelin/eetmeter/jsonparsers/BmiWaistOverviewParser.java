/*
 * Copies the GraphHtml and Html strings of a BMI and waist overview into a new BmiWaistOverview,
 * stored as the response item.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dataobjects.BmiWaistOverview;

import org.json.JSONException;
import org.json.JSONObject;

public class BmiWaistOverviewParser extends  JSONParser<BmiWaistOverview> {

    @Override
    public void parseJSON(JSONObject jsonObject, DataStore dataStore) throws JSONException {
        Log.d("JSON", "Parsing BMI Overview");

        // The response is created once per parser instance and reused; later calls only replace
        // its item.
        if (this.response == null) {
            response = new ServerResponse<>(ServerResponseType.BmiOverview);
        }

        BmiWaistOverview bmiWaistOverview = new BmiWaistOverview();
        bmiWaistOverview.graphHtml = stringValue(jsonObject, "GraphHtml");
        bmiWaistOverview.html = stringValue(jsonObject, "Html");
        response.item = bmiWaistOverview;
    }

}
