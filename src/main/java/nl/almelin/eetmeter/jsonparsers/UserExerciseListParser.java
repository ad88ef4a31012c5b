/*
 * Parses the user exercises between StartDate and EndDate. Each element of Items goes to one
 * shared UserExerciseParser, and its item is collected into a new ServerResponse tagged
 * UserExerciseList. The range dates are kept on that response as well.
 */
package nl.almelin.eetmeter.jsonparsers;

import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dataobjects.UserExercise;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserExerciseListParser extends JSONParser<UserExercise>
{
    @Override
    public void parseJSON(JSONObject json, DataStore store) throws JSONException
    {
        try
        {

            UserExerciseParser userExerciseParser = new UserExerciseParser();

            Log.d("JSON", "Parsing UserExerciseList");
            Date startDate = DateUtilities.parseDate(stringValue(json, "StartDate"));
            Date endDate = DateUtilities.parseDate(stringValue(json, "EndDate"));

            response = new ServerResponse<UserExercise>(ServerResponseType.UserExerciseList);

            //Store our start date and end date.
            response.startDate = startDate;
            response.endDate = endDate;

            JSONArray jsonArray = json.getJSONArray("Items");

            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonUserExercise = jsonArray.getJSONObject(i);
                userExerciseParser.parseJSON(jsonUserExercise, store);
                // The item must be read right after each parse. The inner parser reuses one
                // response and replaces its item on every call, so it holds only the latest
                // exercise.
                response.items.add(userExerciseParser.response.item);
            }
        }
        catch (Exception e)
        {
            // A JSONException is rethrown. Any other exception ends the method without rethrowing,
            // leaving response with the items added so far.
            if (e instanceof JSONException)
            {
                throw (JSONException) e;
            }
        }
    }
}
