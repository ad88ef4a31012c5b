/*
 * Wraps the Html field of an SV5 advice reply in an Sv5Advice and makes it the item of this
 * parser's ServerResponse, tagged SV5Advice.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dataobjects.Sv5Advice;

import org.json.JSONException;
import org.json.JSONObject;

public class SV5AdviceParser extends JSONParser<Sv5Advice>
{

	@Override
	public void parseJSON(JSONObject json, DataStore store) throws JSONException 
	{
		Log.d("JSON","Parsing SV5 Advice");
		// The response is created only once per parser, so a second call reuses it and replaces
		// its item.
		if (response == null)
			response = new ServerResponse<Sv5Advice>(ServerResponseType.SV5Advice);

		Sv5Advice advice = new Sv5Advice();
		advice.html = stringValue(json, "Html");

		response.item = advice;
	}


}
