/*
 * Turns the Items array of a unit-list reply into Unit objects, kept in array order. It then sets
 * response to a new ServerResponse tagged UnitList that holds that list.
 */
package nl.almelin.eetmeter.jsonparsers;

import java.util.ArrayList;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dataobjects.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitListParser extends JSONParser<Unit>{
	
	public UnitListParser()
	{
	}

	@Override
	public void parseJSON(JSONObject json, DataStore store) throws JSONException {
		Log.d("JSON", "Parsing UnitList");

		JSONArray jsonArray = json.getJSONArray("Items");
		ArrayList<Unit> unitList = new ArrayList<Unit>();
		for (int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject jsonUnit = jsonArray.getJSONObject(i);
			Unit unit = new Unit();
			// Id is read with getString, so an element without it throws JSONException and no
			// response is set.
			unit.unitID = jsonUnit.getString("Id");
			unit.unitName = stringValue(jsonUnit, "UnitName");
			// optDouble yields NaN instead of throwing when GramsPerUnit is missing or not a
			// number.
			unit.gramsPerUnit = jsonUnit.optDouble("GramsPerUnit");
			unitList.add(unit);
		}

		response = new ServerResponse<Unit>(ServerResponseType.UnitList,unitList);
	}
}
