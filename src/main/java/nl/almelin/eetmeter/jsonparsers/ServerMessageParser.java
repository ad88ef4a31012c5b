/*
 * Turns a server message reply into a ServerError built from its Message field. It sets response
 * to a new ServerResponse tagged Error that holds it; the store argument is not used.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dataobjects.ServerError;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerMessageParser extends JSONParser<ServerError>
{

	@Override
	public void parseJSON(JSONObject json, DataStore store) throws JSONException 
	{
		Log.d("JSON", "Parsing ServerMessage");
		ServerError error = new ServerError(stringValue(json, "Message"));
		
		response = new ServerResponse<ServerError>(ServerResponseType.Error, error);
	}


}
