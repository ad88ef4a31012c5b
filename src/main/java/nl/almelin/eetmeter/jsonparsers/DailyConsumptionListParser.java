/*
 * Replaces every local daily consumption with the ones in the Items array. All existing daily
 * consumptions are deleted first, then each item goes through one shared DailyConsumptionParser.
 * The response carries only the DailyConsumptionList type.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.DailyConsumption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyConsumptionListParser extends JSONParser<DailyConsumption>
{
    public void parseJSON(JSONObject parent, DataStore dataStore) throws JSONException
    {
        DailyConsumptionParser dailyConsumptionParser = new DailyConsumptionParser();

        Log.d("JSON", "Parsing DailyConsumpionList");

        // Unlike the dated consumption list, no range is involved: any daily consumption absent
        // from the reply is gone after this call.
        dataStore.deleteAllDailyConsumptions();

        JSONArray array = parent.getJSONArray("Items");

        for (int i = 0; i < array.length(); i++)
        {
            JSONObject o = array.getJSONObject(i);

            // Main parser
            dailyConsumptionParser.parseJSON(o, dataStore);
        }

        response = new ServerResponse<DailyConsumption>(ServerResponse.ServerResponseType.DailyConsumptionList);
    }
}
