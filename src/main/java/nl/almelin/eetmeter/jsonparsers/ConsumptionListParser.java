/*
 * Replaces all local consumptions in the StartDate to EndDate range with those in the Items array.
 * It deletes the range first, then hands each item to one shared ConsumptionParser, which looks it
 * up, updates it and stores it. The response carries only the ConsumptionList type.
 */
package nl.almelin.eetmeter.jsonparsers;

import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.Consumption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumptionListParser extends JSONParser<Consumption>
{
    public void parseJSON(JSONObject parent, DataStore dataStore) throws JSONException
    {
        ConsumptionParser consumptionParser = new ConsumptionParser();

        Log.d("JSON", "Parsing ConsumpionList");

        Date start = DateUtilities.parseDate(stringValue(parent, "StartDate"));
        Date end = DateUtilities.parseDate(stringValue(parent, "EndDate"));

        // Deleting before parsing means consumptions removed on the server disappear locally,
        // while every returned item is stored again by the inner parser.
        dataStore.deleteConsumptions(start, end);

        JSONArray array = parent.getJSONArray("Items");

        for (int i = 0; i < array.length(); i++)
        {
            JSONObject o = array.getJSONObject(i);

            // Main parser
            consumptionParser.parseJSON(o, dataStore);
        }

        response = new ServerResponse<Consumption>(ServerResponse.ServerResponseType.ConsumptionList);
    }
}
