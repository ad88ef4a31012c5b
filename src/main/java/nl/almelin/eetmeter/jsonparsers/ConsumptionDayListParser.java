/*
 * Turns a server reply listing consumption days into local day records, and into a response
 * holding plain ConsumptionDay items. It first has the data store create day records for the whole
 * StartDate to EndDate range with the flag false. It then overwrites each day named in Items with
 * that item's own HasConsumptions value, so days not listed in Items stay false.
 */
package nl.almelin.eetmeter.jsonparsers;

import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.ConsumptionDay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumptionDayListParser extends JSONParser<ConsumptionDay>
{
    public void parseJSON(JSONObject parent, DataStore dataStore) throws JSONException
    {
        Log.d("JSON", "Parsing ConsumpionDayList");

        response = new ServerResponse<ConsumptionDay>(ServerResponse.ServerResponseType.ConsumptionDaysResponse);

        Date start = DateUtilities.parseDate(stringValue(parent, "StartDate"));
        Date end = DateUtilities.parseDate(stringValue(parent, "EndDate"));

        Boolean hasConsumptions = false;

        // Every day in the range is reset to false before the per-item updates, so the values from
        // Items applied afterwards win.
        dataStore.createConsumptionDays(start, end, hasConsumptions);

        JSONArray array = parent.getJSONArray("Items");

        for (int i = 0; i < array.length(); i++)
        {
            JSONObject o = array.getJSONObject(i);

            Date date = DateUtilities.parseDate(stringValue(o, "Day"));

            // hasConsumptions (false) is passed as the fallback value for an item without its own
            // HasConsumptions.
            boolean dayHasConsumptions = booleanValue(o, "HasConsumptions", hasConsumptions);

            dataStore.setConsumptionDay(date, dayHasConsumptions);

            // Prepare a response
            ConsumptionDay jsonConsumptionDay = new ConsumptionDay();
            // The response stores the day as an int date from toIntDate rather than as the Date
            // itself.
            jsonConsumptionDay.setDate(DateUtilities.toIntDate(date));
            jsonConsumptionDay.setHasConsumptions(dayHasConsumptions);
            response.items.add(jsonConsumptionDay);
        }
    }
}
