/*
 * Parses every entry of Items with one reused BmiMeasurementParser, collects the measurements in a
 * BmiMeasurements response and sorts them by date with the largest first.
 */
package nl.almelin.eetmeter.jsonparsers;

import java.util.Collections;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dataobjects.BmiMeasurement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BmiMeasurementListParser extends JSONParser<BmiMeasurement> {
    public BmiMeasurementListParser() {
        super();
    }

    @Override
    public void parseJSON(JSONObject jsonObject, DataStore dataStore) throws JSONException {
        Log.d("JSON", "Parsing BmiMeasurementList");
        response = new ServerResponse<>(ServerResponseType.BmiMeasurements);

        BmiMeasurementParser bmiMeasurementParser = new BmiMeasurementParser();

        // optJSONArray yields null rather than throwing when Items is missing or not an array.
        JSONArray items = jsonObject.optJSONArray("Items");

        for (int i = 0; i < items.length(); i++) {
            JSONObject bmiMeasurementObject =  items.getJSONObject(i);
            // The child parser replaces its own response on every call, so its item is taken out
            // right after each parse, before the next entry overwrites it.
            bmiMeasurementParser.parseJSON(bmiMeasurementObject, dataStore);

            response.items.add(bmiMeasurementParser.response.item);
        }

        // The comparator compares the second argument to the first, reversing the natural order of
        // getDate so that the largest date value comes first.
        Collections.sort(response.items, (bmiMeasurement, t1) -> t1.getDate().compareTo(bmiMeasurement.getDate()));
    }

}
