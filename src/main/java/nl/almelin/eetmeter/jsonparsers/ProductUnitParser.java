/*
 * Turns one product-unit JSON object into a ProductUnit, returned directly or wrapped in a
 * ServerResponse tagged ProductUnit. The store-taking override only wraps what the one-argument
 * method returns, so both paths share the same field mapping.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dataobjects.ProductUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductUnitParser extends JSONParser<ProductUnit>
{
    /**
     * Builds a new ProductUnit on every call and leaves the response field untouched, so it can be
     * used on its own.
     */
    public ProductUnit parseJSON(JSONObject json) throws JSONException
    {
        ProductUnit productUnit = new ProductUnit();

        productUnit.productUnitID = stringValue(json, "Id");
        productUnit.unitID = stringValue(json, "UnitId");
        productUnit.gramsPerUnit = doubleValue(json, "GramsPerUnit");
        productUnit.unitName = stringValue(json, "UnitName");
        productUnit.isObsolete = booleanValue(json, "IsObsolete");

        return productUnit;
    }

    @Override
    public void parseJSON(JSONObject json, DataStore store) throws JSONException
    {
        response = new ServerResponse<ProductUnit>();
        response.responseType = ServerResponseType.ProductUnit;
        response.item = parseJSON(json);
    }
}
