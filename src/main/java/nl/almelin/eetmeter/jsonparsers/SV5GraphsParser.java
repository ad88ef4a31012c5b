/*
 * Copies the two HTML fragments and the consumption date of an SV5 graphs reply into an SV5Graphs.
 * That object becomes the item of this parser's ServerResponse, tagged SV5Graphs.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dataobjects.SV5Graphs;

import org.json.JSONException;
import org.json.JSONObject;

public class SV5GraphsParser extends JSONParser<SV5Graphs>
{

	@Override
	public void parseJSON(JSONObject json, DataStore store) throws JSONException 
	{
		Log.d("JSON","Parsing SV5 graphs");
		// Created only on the first call; later calls on the same parser keep this response and
		// overwrite its item.
		if (response == null)
			response = new ServerResponse<SV5Graphs>(ServerResponseType.SV5Graphs);

		SV5Graphs graphs = new SV5Graphs();
		graphs.otherHtml = stringValue(json, "OtherHtml");
		graphs.summaryHtml = stringValue(json, "SummaryHtml");
		graphs.consumptionDate = dateValue(json, "ConsumptionDate");
		
		response.item = graphs;
	}


}
