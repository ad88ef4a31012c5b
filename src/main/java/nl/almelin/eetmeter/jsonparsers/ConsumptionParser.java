/*
 * Copies one consumption object from server JSON into a local Consumption and stores it with
 * insertOrReplace. The record is found by its Id or created with that Id, then each listed field
 * is overwritten and both pending flags are cleared. The same instance can be reused across items:
 * the response is created only once, and its item points at the latest consumption, which the
 * add-to-date reply parser reads after each call.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.Consumption;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumptionParser extends JSONParser<Consumption>
{
    public void parseJSON(JSONObject parent, DataStore dataStore) throws JSONException
    {
        // getString throws JSONException when Id is missing, so a record without an Id stops
        // parsing before anything is stored.
        Log.d("JSON", String.format("Parsing Consumption: %s", parent.getString("Id")));

        if (response == null)
        {
            response = new ServerResponse<Consumption>(ServerResponse.ServerResponseType.Consumption);
        }

        String consumptionID = parent.getString("Id");

        Consumption localConsumption = dataStore.consumption(consumptionID);

        if (localConsumption == null)
        {
            localConsumption = new Consumption();

            localConsumption.setConsumptionID(consumptionID);
        }

        // Prepare a response
        response.item = localConsumption;

        // Clearing both flags marks the record as matching the server copy.
        localConsumption.setNeedsToBeDeleted(false);
        localConsumption.setNeedsToBeSynced(false);
        localConsumption.setAmount(doubleValue(parent, "Amount"));
        // ConsumptionDate arrives as a string and is stored as an int date through parseToIntDate.
        localConsumption.setDate(DateUtilities.parseToIntDate(stringValue(parent, "ConsumptionDate")));
        localConsumption.setIsDaily(booleanValue(parent, "IsDaily"));
        localConsumption.setPeriod(intValue(parent, "Period"));
        localConsumption.setBrandProductID(stringValue(parent, "BrandProductId"));
        localConsumption.setOwnProductUnitID(stringValue(parent, "OwnProductUnitId"));
        localConsumption.setProductUnitID(stringValue(parent, "ProductUnitId"));
        localConsumption.setBaseProductSynonymID(stringValue(parent, "BaseProductSynonymId"));
        localConsumption.setProductName(stringValue(parent, "ProductName"));
        localConsumption.setUnitName(stringValue(parent, "UnitName"));
        localConsumption.setPreparationMethodName(stringValue(parent, "PreparationMethodName"));
        localConsumption.setBrandName(stringValue(parent, "BrandName"));
        localConsumption.setEnergie(doubleValue(parent, "Energie"));
        localConsumption.setKoolhydraten(doubleValue(parent, "Koolhydraten"));
        localConsumption.setEiwit(doubleValue(parent, "Eiwit"));
        localConsumption.setVerzadigdVet(doubleValue(parent, "VerzadigdVet"));
        localConsumption.setVet(doubleValue(parent, "Vet"));
        localConsumption.setVezels(doubleValue(parent, "Vezels"));
        localConsumption.setZout(doubleValue(parent, "Zout"));

        dataStore.getSession().getConsumptionDao().insertOrReplace(localConsumption);
    }
}
