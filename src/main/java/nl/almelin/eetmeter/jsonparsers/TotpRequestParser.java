/*
 * Reads the secret key and state of a TOTP request reply into a TotpRequest and sets response to a
 * new ServerResponse tagged TotpRequest that holds it.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dataobjects.TotpRequest;
import nl.almelin.eetmeter.dataobjects.TotpState;

import org.json.JSONException;
import org.json.JSONObject;

public class TotpRequestParser extends JSONParser<TotpRequest>
{

	public TotpRequestParser()
    {
	}

	@Override
	public void parseJSON(JSONObject json, DataStore store) throws JSONException
    {
		TotpRequest totpRequest = new TotpRequest();
		
		Log.d("JSON","Parsing totpRequest");
		
		totpRequest.secretKey = stringValue(json, "SecretKey");
		// The state is read through intValue with 0 as its third argument, and the resulting
		// number is mapped to a TotpState by TotpState.fromId.
		totpRequest.state = TotpState.fromId(intValue(json, "State",0));
		
		response =  new ServerResponse<TotpRequest>(ServerResponseType.TotpRequest,totpRequest);
	}


}
