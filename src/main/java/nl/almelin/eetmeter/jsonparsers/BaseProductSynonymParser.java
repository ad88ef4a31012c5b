/*
 * Reads a synonym's Id and Name into a new BaseProductSynonym; the inherited two-argument
 * parseJSON does nothing, so callers such as BaseProductParser use the one-argument overload that
 * returns the object directly.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.dataobjects.BaseProductSynonym;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseProductSynonymParser extends JSONParser<BaseProductSynonym> {

    @Override
    public void parseJSON(JSONObject jsonObject, DataStore dataStore) throws JSONException {
    }

    public BaseProductSynonym parseJSON(JSONObject jsonObject) throws JSONException {
        BaseProductSynonym baseProductSynonym = new BaseProductSynonym();

        baseProductSynonym.entityId = stringValue(jsonObject, "Id");
        baseProductSynonym.name = stringValue(jsonObject, "Name");

        return baseProductSynonym;
    }
}
