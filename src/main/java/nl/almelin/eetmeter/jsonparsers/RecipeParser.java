/*
 * Builds one Recipe from a JSON object and stores it as the item of a new ServerResponse tagged
 * Recipe. The top-level fields are read first. Then each element of the Ingredients array becomes
 * a RecipeIngredient, appended in array order.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dataobjects.Recipe;
import nl.almelin.eetmeter.dataobjects.RecipeIngredient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeParser extends JSONParser<Recipe>
{

    public RecipeParser()
    {
    }

    @Override
    public void parseJSON(JSONObject json, DataStore store) throws JSONException
    {
        response = new ServerResponse<Recipe>();
        response.responseType = ServerResponseType.Recipe;
        // The Recipe is attached to response before any field is read, so if a later read throws,
        // response already holds a partly filled Recipe.
        response.item = new Recipe();

        response.item.entityId = stringValue(json, "Id");
        response.item.name = stringValue(json, "Title");
        response.item.energy = intValue(json, "Energy");
        response.item.key = stringValue(json, "Key");

        // getJSONArray throws JSONException when Ingredients is absent or not an array, so the
        // whole recipe fails rather than coming back without ingredients.
        JSONArray ingredientsJsonArray = json.getJSONArray("Ingredients");
        for (int i = 0; i < ingredientsJsonArray.length(); i++)
        {
            JSONObject ingredientJSON = ingredientsJsonArray.getJSONObject(i);
            RecipeIngredient ingredient = new RecipeIngredient();
            ingredient.amount = doubleValue(ingredientJSON, "Amount");
            ingredient.name = stringValue(ingredientJSON, "Name");
            ingredient.baseProductSynonymId = stringValue(ingredientJSON, "BaseProductSynonymId");
            ingredient.productUnitId = stringValue(ingredientJSON, "ProductUnitId");
            ingredient.unitName = stringValue(ingredientJSON, "UnitName");
            response.item.ingredients.add(ingredient);
        }
    }
}
