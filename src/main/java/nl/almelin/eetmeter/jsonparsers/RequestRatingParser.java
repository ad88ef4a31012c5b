/*
 * Reads the single Request flag of a rating-request reply into a RequestRatingReply and sets
 * response to a new ServerResponse holding it. The store argument is not used.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dataobjects.RequestRatingReply;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRatingParser extends JSONParser<RequestRatingReply>
{

    @Override
    public void parseJSON(JSONObject json, DataStore store) throws JSONException
    {
        RequestRatingReply requestRatingReply = new RequestRatingReply();

        Log.d("JSON", "Parsing request rating reply");

        requestRatingReply.request = booleanValue(json, "Request");

        // response is assigned only after the flag has been read, so a read that throws leaves the
        // previous response in place.
        response = new ServerResponse<RequestRatingReply>(ServerResponseType.RequestRatingReply, requestRatingReply);
    }
}
