/*
 * Saves one own product from JSON into the local database. It looks up the product by "Id" in the
 * data store, reusing the stored record or creating a new one, then overwrites its fields from the
 * JSON. It writes the product with insertOrReplace and then writes each "Units" entry as an
 * OwnProductUnit linked to it.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.OwnProduct;
import nl.almelin.eetmeter.dao.OwnProductUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnProductParser extends JSONParser<OwnProduct> {

  public void parseJSON(JSONObject jsonObj, DataStore dataStore) throws JSONException {
    // getString throws JSONException when "Id" is missing, so nothing is looked up or stored for
    // such an object.
    String ownProductId = jsonObj.getString("Id");
    Log.d("JSON", String.format("Parsing OwnProduct: %s", ownProductId));
    if (response == null) {
      // The response is created only on the first call, so repeated calls from
      // OwnProductListParser share one response.
      response = new ServerResponse<>(ServerResponse.ServerResponseType.OwnProduct);
    }

    OwnProduct newItem = dataStore.ownProduct(ownProductId);

    // When no product with this id is stored, a new one is created with the JSON id as its product
    // id. An existing record keeps its identity and only has its fields overwritten.
    if (newItem == null) {
      newItem = new OwnProduct();
      newItem.setProductID(jsonObj.getString("Id"));
    }

    // Both flags are cleared on every save from JSON, so an existing record that was marked for
    // deletion or sync loses that mark here.
    newItem.setNeedsToBeDeleted(false);
    newItem.setNeedsToBeSynced(false);
    newItem.setBaseProductId(stringValue(jsonObj, "BaseProductId"));
    newItem.setIsShareable(booleanValue(jsonObj, "IsShareable"));
    newItem.setProductName(jsonObj.getString("ProductName"));
    newItem.setProductGroupId(stringValue(jsonObj, "ProductGroupId"));

    newItem.setEiwit(doubleValue(jsonObj, "Eiwit"));
    newItem.setEnergie(doubleValue(jsonObj, "Energie"));
    newItem.setKoolhydraten(doubleValue(jsonObj, "Koolhydraten"));
    newItem.setVerzadigdVet(doubleValue(jsonObj, "VerzadigdVet"));
    newItem.setVet(doubleValue(jsonObj, "Vet"));
    newItem.setVezels(doubleValue(jsonObj, "Vezels"));

    newItem.setAlcohol(doubleValue(jsonObj, "Alcohol"));
    newItem.setCalcium(doubleValue(jsonObj, "Calcium"));
    newItem.setFoliumzuur(doubleValue(jsonObj, "Foliumzuur"));
    newItem.setIjzer(doubleValue(jsonObj, "IJzer"));
    newItem.setJodium(doubleValue(jsonObj, "Jodium"));
    newItem.setKalium(doubleValue(jsonObj, "Kalium"));
    newItem.setMagnesium(doubleValue(jsonObj, "Magnesium"));
    newItem.setNatrium(doubleValue(jsonObj, "Natrium"));
    newItem.setNicotinezuur(doubleValue(jsonObj, "Nicotinezuur"));
    newItem.setSelenium(doubleValue(jsonObj, "Selenium"));
    newItem.setVitamineA(doubleValue(jsonObj, "VitamineA"));
    newItem.setVitamineB1(doubleValue(jsonObj, "VitamineB1"));
    newItem.setVitamineB2(doubleValue(jsonObj, "VitamineB2"));
    newItem.setVitamineB6(doubleValue(jsonObj, "VitamineB6"));
    newItem.setVitamineB12(doubleValue(jsonObj, "VitamineB12"));
    newItem.setVitamineC(doubleValue(jsonObj, "VitamineC"));
    newItem.setVitamineD(doubleValue(jsonObj, "VitamineD"));
    newItem.setVitamineE(doubleValue(jsonObj, "VitamineE"));
    newItem.setWater(doubleValue(jsonObj, "Water"));
    newItem.setZink(doubleValue(jsonObj, "Zink"));
    newItem.setZout(doubleValue(jsonObj, "Zout"));
    newItem.setFosfor(doubleValue(jsonObj, "Fosfor"));
    newItem.setSuikers(doubleValue(jsonObj, "Suikers"));

    // The product is written before its units, and each unit reads newItem.getId() only after this
    // call.
    dataStore.getSession().getOwnProductDao().insertOrReplace(newItem);

    JSONArray unitArr = jsonObj.getJSONArray("Units");

    // Nothing here removes units already stored for the product; each JSON unit is inserted or
    // replaced one at a time.
    for (int j = 0; j < unitArr.length(); j++) {
      JSONObject unitObj = unitArr.getJSONObject(j);
      OwnProductUnit unit = new OwnProductUnit();
      unit.setProductId(newItem.getId());
      unit.setProductUnitID(unitObj.getString("Id"));
      unit.setUnitID(unitObj.getString("UnitId"));
      // optInt returns 0 when "GramsPerUnit" is missing and truncates a fraction, for example 12.5
      // becomes 12.
      unit.setGramsPerUnit(unitObj.optInt("GramsPerUnit"));
      unit.setUnitName(stringValue(unitObj, "UnitName"));
      dataStore.getSession().getOwnProductUnitDao().insertOrReplace(unit);
    }
  }

}
