/*
 * Writes exercise-day data for a date range into the DataStore rather than into the response. The
 * StartDate–EndDate range goes to createUserExerciseDays first. After that, each element of Items
 * sets one day's activity flag through setUserExerciseDay. The response is tagged
 * UserExerciseDaysResponse and carries no items, so the parsed values exist only in the store.
 */
package nl.almelin.eetmeter.jsonparsers;

import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dao.UserExerciseDay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserExerciseDayListParser extends JSONParser<UserExerciseDay>
{

    @Override
    public void parseJSON(JSONObject json, DataStore store) throws JSONException
    {
        Log.d("JSON", "Parsing UserExerciseDayList");
        Date startDate = DateUtilities.parseDate(stringValue(json, "StartDate"));
        Date endDate = DateUtilities.parseDate(stringValue(json, "EndDate"));
        store.createUserExerciseDays(startDate, endDate, false);
        response = new ServerResponse<UserExerciseDay>(ServerResponseType.UserExerciseDaysResponse);

        JSONArray jsonArray = json.getJSONArray("Items");
        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject jsonUserExerciseDay = jsonArray.getJSONObject(i);
            Date day = DateUtilities.parseDate(stringValue(jsonUserExerciseDay, "Day"));
            // HasActivities is read with false as the third argument to booleanValue.
            boolean hasActivities = booleanValue(jsonUserExerciseDay, "HasActivities", false);
            store.setUserExerciseDay(day, hasActivities);
        }
    }

}
