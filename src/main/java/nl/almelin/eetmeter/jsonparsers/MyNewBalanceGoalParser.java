/*
 * Reads one goal reply into a MyNewBalanceGoal kept as response.item, creating the response on
 * first use; Id is required and Goal is optional.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceGoal;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNewBalanceGoalParser extends JSONParser<MyNewBalanceGoal> {

    @Override
    public void parseJSON(JSONObject json, DataStore store) throws JSONException {
        // getString throws JSONException when Id is absent, and because this runs first, response
        // is left as it was; a missing Goal only becomes null.
        String id = json.getString("Id");
        Log.d("JSON", String.format("Parsing MyNewBalanceGoal: %s", id));

        if (response == null) {
            response = new ServerResponse<MyNewBalanceGoal>(ServerResponse.ServerResponseType.MyNewBalanceGoal);
        }

        MyNewBalanceGoal myNewBalanceGoal = new MyNewBalanceGoal();

        myNewBalanceGoal.goalId = id;
        myNewBalanceGoal.goal = stringValue(json, "Goal");

        response.item = myNewBalanceGoal;
    }

}
