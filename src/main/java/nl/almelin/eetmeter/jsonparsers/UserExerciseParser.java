/*
 * Turns one user-exercise JSON object into a UserExercise, converting ActivityDate to the integer
 * date form. The result becomes the item of this parser's ServerResponse, tagged UserExercise.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dataobjects.UserExercise;

import org.json.JSONException;
import org.json.JSONObject;

public class UserExerciseParser extends JSONParser<UserExercise>
{

	@Override
	public void parseJSON(JSONObject json, DataStore store) throws JSONException 
	{
		// Id is read first and with getString, so an object without it throws before response is
		// created or touched.
		String id = json.getString("Id");
		Log.d("JSON",String.format("Parsing UserExercise: %s",id));
		
		// The response is kept across calls on one parser, so a caller that parses several objects
		// must take each item before the next call.
		if (response == null)
			response = new ServerResponse<UserExercise>(ServerResponseType.UserExercise);
		
		UserExercise userExercise = new UserExercise();
		userExercise.setUserExerciseID(id);

		userExercise.setDate(DateUtilities.parseToIntDate(
				stringValue(json, "ActivityDate")));

		userExercise.setIsDaily(booleanValue(json,"IsDaily"));
		userExercise.setQualifiesForNorm(booleanValue(json,"QualifiesForNorm"));
		userExercise.setExerciseID(stringValue(json,"ActivityId"));
		userExercise.setExerciseName(stringValue(json,"ActivityName"));
		userExercise.setBurnedCalories(doubleValue(json,"BurnedCalories"));
		userExercise.setDurationInMinutes(intValue(json,"DurationInMinutes"));
		userExercise.setDisclaimerType(intValue(json, "DisclaimerType"));
		
		response.item = userExercise;
	}

}
