/*
 * Handles the server reply after daily consumptions are added to the diary. It replaces local
 * consumptions in the StartDate to EndDate range with the returned Items, and gathers them, plus
 * creation counts and failed product names, into a DailyConsumptionsAddToDateReply. A shared
 * ConsumptionParser stores each item, and its response.item is read right after each call to
 * collect that consumption.
 */
package nl.almelin.eetmeter.jsonparsers;

import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.Consumption;
import nl.almelin.eetmeter.dao.DailyConsumptionsAddToDateReply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyConsumptionsAddToDateReplyParser extends JSONParser<DailyConsumptionsAddToDateReply>
{
    public void parseJSON(JSONObject parent, DataStore dataStore) throws JSONException
    {
        // Setup holder for response object
        response = new ServerResponse<DailyConsumptionsAddToDateReply>(ServerResponse.ServerResponseType.DailyConsumptionsAddToDateReply);

        response.item = new DailyConsumptionsAddToDateReply();

        ConsumptionParser consumptionParser = new ConsumptionParser();

        Log.d("JSON", "Parsing DailyConsumptionsAddToDiaryResult");

        Date start = DateUtilities.parseDate(stringValue(parent, "StartDate"));
        Date end = DateUtilities.parseDate(stringValue(parent, "EndDate"));

        // Consumptions in the range are removed first, so the range holds only the returned items
        // once the loop ends.
        dataStore.deleteConsumptions(start, end);

        JSONArray array = parent.getJSONArray("Items");

        for (int i = 0; i < array.length(); i++)
        {
            JSONObject o = array.getJSONObject(i);

            // Main parser
            consumptionParser.parseJSON(o, dataStore);

            ((DailyConsumptionsAddToDateReply) response.item).items.add((Consumption) consumptionParser.response.item);
        }

        // The counts and FailedProducts are optional: any exception here is swallowed, and the
        // already parsed items are kept. For example, if ConsumptionsCreated is present but
        // ConsumptionsFailed is missing, only the created count is set and FailedProducts is never
        // read.
        try
        {
            ((DailyConsumptionsAddToDateReply) response.item).consumptionsCreated = parent.getInt("ConsumptionsCreated");
            ((DailyConsumptionsAddToDateReply) response.item).consumptionsFailed = parent.getInt("ConsumptionsFailed");

            array = parent.getJSONArray("FailedProducts");

            for (int i = 0; i < array.length(); i++)
            {
                ((DailyConsumptionsAddToDateReply) response.item).failedProducts.add(array.getString(i));
            }
        }
        catch (Exception e)
        {
        }
    }
}
