/*
 * Copies one daily consumption from server JSON into a local DailyConsumption, found by its Id or
 * created with it, and saves it with insertOrReplace. Compared with consumption parsing it reads
 * no date, no daily flag and no nutrient values. The response is created on first use only and
 * never gets an item, so a reused instance keeps a single response.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.DailyConsumption;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyConsumptionParser extends JSONParser<DailyConsumption>
{
    public void parseJSON(JSONObject parent, DataStore dataStore) throws JSONException
    {
        // A missing Id throws JSONException here, before any store lookup or write.
        Log.d("JSON", String.format("Parsing DailyConsumption: %s", parent.getString("Id")));

        if (response == null)
        {
            response = new ServerResponse<DailyConsumption>(ServerResponse.ServerResponseType.DailyConsumption);
        }

        String dailyConsumptionID = parent.getString("Id");

        // Looking up by the server Id updates an existing row instead of adding a second one with
        // the same Id.
        DailyConsumption localDailyConsumption = dataStore.dailyConsumption(dailyConsumptionID);

        if (localDailyConsumption == null)
        {
            localDailyConsumption = new DailyConsumption();

            localDailyConsumption.setDailyConsumptionID(dailyConsumptionID);
        }

        // Clearing both flags marks the record as in step with the server.
        localDailyConsumption.setNeedsToBeDeleted(false);
        localDailyConsumption.setNeedsToBeSynced(false);
        localDailyConsumption.setAmount(doubleValue(parent, "Amount"));
        localDailyConsumption.setPeriod(intValue(parent, "Period"));
        localDailyConsumption.setBrandProductID(stringValue(parent, "BrandProductId"));
        localDailyConsumption.setOwnProductUnitID(stringValue(parent, "OwnProductUnitId"));
        localDailyConsumption.setProductUnitID(stringValue(parent, "ProductUnitId"));
        localDailyConsumption.setBrandName(stringValue(parent, "BrandName"));
        localDailyConsumption.setPreparationMethodName(stringValue(parent, "PreparationMethodName"));
        localDailyConsumption.setProductName(stringValue(parent, "ProductName"));
        localDailyConsumption.setUnitName(stringValue(parent, "UnitName"));
        localDailyConsumption.setBaseProductSynonymID(stringValue(parent, "BaseProductSynonymId"));

        dataStore.getSession().getDailyConsumptionDao().insertOrReplace(localDailyConsumption);
    }
}
