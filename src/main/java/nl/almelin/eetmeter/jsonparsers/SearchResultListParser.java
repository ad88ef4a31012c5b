/*
 * Parses a search reply whose top level is a JSON array rather than an object, so the string
 * overload does the work. Each array element becomes a SearchResultItem, added in order to the
 * items of a new ServerResponse tagged SearchResultList.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dataobjects.SearchResultItem;
import nl.almelin.eetmeter.dataobjects.SearchResultItemType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultListParser extends JSONParser<SearchResultItem>
{
    @Override
    public void parseJSON(String jsonString, DataStore store) throws JSONException
    {
        Log.d("JSON", "Parsing SearchResultList");

        // Throws JSONException if the text is not an array, and this happens before response is
        // replaced, so the previous response stays.
        JSONArray jsonArray = new JSONArray(jsonString);

        response = new ServerResponse<SearchResultItem>(ServerResponseType.SearchResultList);

        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject json = jsonArray.getJSONObject(i);
            SearchResultItem searchResultItem = new SearchResultItem();

            // getString makes Id required: an element without it throws and stops the loop, with
            // earlier items already in response.
            searchResultItem.entityId = json.getString("Id");
            searchResultItem.productName = stringValue(json, "ProductName");
            searchResultItem.brandName = stringValue(json, "BrandName");
            searchResultItem.type = SearchResultItemType.fromValue(intValue(json, "Type"));

            searchResultItem.synonymId = stringValue(json, "SynonymId");

            response.items.add(searchResultItem);
        }
    }

    @Override
    public void parseJSON(JSONObject json, DataStore store) throws JSONException
    {
    }
}
