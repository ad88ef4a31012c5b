package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings area: the user's dishes (combined products: save, delete, the dish with the values of
 * its items, adding a dish to the daily consumptions), own products (save, delete) and the product
 * groups an own product is made in. The daily consumptions, favourites and the barcode lookup are
 * served by FoodRoutes, the snack periods by AccountRoutes.
 */
public class SettingsRoutes {

    /**
     * Delete confirmation types of DeleteConfirmationReplyParser.
     */
    static final int DELETED_OWN_PRODUCT = 4;
    static final int DELETED_COMBINED_PRODUCT = 5;

    /**
     * The keys of a dish item's product reference.
     */
    private static final String[] ITEM_IDS = {"ProductUnitId", "BrandProductId", "OwnProductUnitId", "BaseProductSynonymId"};

    static void register(StandInServer server) {
        server.route("PUT", "combinedproduct", SettingsRoutes::saveCombinedProduct);
        server.route("DELETE", "combinedproduct/([^/]+)", SettingsRoutes::deleteCombinedProduct);
        server.route("GET", "combinedproduct/([^/]+)", SettingsRoutes::combinedProductWithValues);
        server.route("POST", "combinedproduct/([^/]+)/addtodailyconsumptions", SettingsRoutes::addCombinedProductToDailyConsumptions);
        server.route("PUT", "ownproduct", SettingsRoutes::saveOwnProduct);
        server.route("DELETE", "ownproduct/([^/]+)", SettingsRoutes::deleteOwnProduct);
        server.route("GET", "productgroup", call -> call.replyItems(call.state.catalogue.productGroups));
    }

    // ***** Dishes *****

    /**
     * PUT combinedproduct with JSONRenderer.render(CombinedProduct) (sent by the sync queue and by
     * the ingredient screens): the dish replaces the stored one with the same Id, items and all.
     * The reply is the dish as stored (CombinedProductParser).
     */
    private static void saveCombinedProduct(Call call) throws JSONException {
        JSONObject body = call.body();
        String id = Json.str(body, "Id");
        JSONObject dish = new JSONObject();
        dish.put("Id", id != null ? id : State.newId());
        dish.put("Name", Json.str(body, "Name") != null ? Json.str(body, "Name") : "");
        dish.put("NumberOfPortions", Math.max(1, Json.integer(body, "NumberOfPortions", 1)));
        JSONArray items = new JSONArray();
        Object bodyItems = Json.get(body, "Items");
        if (bodyItems instanceof JSONArray) {
            JSONArray list = (JSONArray) bodyItems;
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                String itemId = Json.str(item, "Id");
                JSONObject o = new JSONObject();
                o.put("Id", itemId != null ? itemId : State.newId());
                o.put("Amount", Json.dbl(item, "Amount", 1));
                for (String key : ITEM_IDS) {
                    o.put(key, Json.orNull(Json.str(item, key)));
                }
                items.put(o);
            }
        }
        dish.put("Items", items);
        call.account.combinedProducts.put(dish.getString("Id"), dish);
        call.replyJson(dish);
    }

    /**
     * DELETE combinedproduct/{id}, sent by the sync queue, so one already gone is confirmed too.
     */
    private static void deleteCombinedProduct(Call call) throws JSONException {
        String id = call.group(1);
        call.account.combinedProducts.remove(id);
        call.replyJson(new JSONObject().put("Id", id).put("Type", DELETED_COMBINED_PRODUCT));
    }

    /**
     * GET combinedproduct/{id}: the dish with, per item, its names and the nutrients of the item's
     * amount (CombinedProductWithValuesParser). The parser reads the names with getString, so a
     * missing name is sent as an empty text. An item whose product is gone keeps its ids and
     * amount, without names or values.
     */
    private static void combinedProductWithValues(Call call) throws JSONException {
        JSONObject dish = call.account.combinedProducts.get(call.group(1));
        if (dish == null) {
            call.replyStatus(404);
            return;
        }
        JSONArray items = new JSONArray();
        JSONArray list = dish.getJSONArray("Items");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            double amount = Json.dbl(item, "Amount", 1);
            JSONObject o = new JSONObject();
            o.put("Id", item.getString("Id"));
            o.put("Amount", amount);
            for (String key : ITEM_IDS) {
                o.put(key, Json.orNull(Json.str(item, key)));
            }
            Portion p = Portion.of(call.state, call.account, item);
            o.put("ProductName", p == null || p.productName == null ? "" : p.productName);
            o.put("BrandName", p == null || p.brandName == null ? "" : p.brandName);
            o.put("PreparationMethodName", p == null || p.preparationMethodName == null ? "" : p.preparationMethodName);
            o.put("UnitName", p == null || p.unitName == null ? "" : p.unitName);
            for (String key : Catalogue.CONSUMPTION_NUTRIENT_KEYS) {
                o.put(key, p == null ? 0 : p.value(key, amount));
            }
            items.put(o);
        }
        call.replyJson(new JSONObject()
                .put("Id", dish.getString("Id"))
                .put("Name", dish.getString("Name"))
                .put("NumberOfPortions", dish.getInt("NumberOfPortions"))
                .put("Items", items));
    }

    /**
     * POST combinedproduct/{id}/addtodailyconsumptions {Amount, Period}: Amount portions of the
     * dish; each item becomes a daily consumption of its share (item amount × Amount /
     * NumberOfPortions). The reply is the whole list of daily consumptions
     * (DailyConsumptionListParser).
     */
    private static void addCombinedProductToDailyConsumptions(Call call) throws JSONException {
        JSONObject dish = call.account.combinedProducts.get(call.group(1));
        if (dish == null) {
            call.replyStatus(404);
            return;
        }
        JSONObject body = call.body();
        double share = Json.dbl(body, "Amount", 1) / Math.max(1, Json.integer(dish, "NumberOfPortions", 1));
        int period = Json.integer(body, "Period", 0);
        JSONArray items = dish.getJSONArray("Items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            Portion p = Portion.of(call.state, call.account, item);
            if (p == null) {
                continue;
            }
            JSONObject o = new JSONObject();
            o.put("Id", State.newId());
            o.put("Amount", Json.round(Json.dbl(item, "Amount", 0) * share));
            o.put("Period", period);
            for (String key : ITEM_IDS) {
                o.put(key, Json.orNull(Json.str(item, key)));
            }
            p.putNames(o);
            call.account.dailyConsumptions.put(o.getString("Id"), o);
        }
        call.replyItems(call.account.dailyConsumptions.values());
    }

    // ***** Own products *****

    /**
     * The nutrient keys of OwnProductParser. JSONRenderer sends the first seven with these names
     * and the others in lower case ("ijzer", "vitamineB12"); Json reads them ignoring case.
     */
    private static final String[] OWN_PRODUCT_NUTRIENT_KEYS = {
            "Eiwit", "Energie", "Koolhydraten", "VerzadigdVet", "Vet", "Vezels", "Zout",
            "Alcohol", "Calcium", "Foliumzuur", "IJzer", "Jodium", "Kalium", "Magnesium", "Natrium",
            "Nicotinezuur", "Selenium", "VitamineA", "VitamineB1", "VitamineB2", "VitamineB6",
            "VitamineB12", "VitamineC", "VitamineD", "VitamineE", "Water", "Zink", "Fosfor", "Suikers"
    };

    /**
     * PUT ownproduct with JSONRenderer.render(OwnProduct) (sent by the sync queue). The units come
     * as {Id, ProductId, UnitId}; the reply (OwnProductParser) adds each unit's UnitName and
     * GramsPerUnit from the product group. 400 without a name.
     */
    private static void saveOwnProduct(Call call) throws JSONException {
        JSONObject body = call.body();
        String name = Json.str(body, "ProductName");
        if (name == null) {
            call.replyStatus(400);
            return;
        }
        String id = Json.str(body, "Id");
        String groupId = Json.str(body, "ProductGroupId");
        JSONObject o = new JSONObject();
        o.put("Id", id != null ? id : State.newId());
        o.put("ProductName", name);
        o.put("ProductGroupId", Json.orNull(groupId));
        o.put("BaseProductId", JSONObject.NULL);
        o.put("IsShareable", false);
        for (String key : OWN_PRODUCT_NUTRIENT_KEYS) {
            o.put(key, Json.orNull(Json.dbl(body, key)));
        }
        JSONArray units = new JSONArray();
        Object bodyUnits = Json.get(body, "Units");
        if (bodyUnits instanceof JSONArray) {
            JSONArray list = (JSONArray) bodyUnits;
            for (int i = 0; i < list.length(); i++) {
                JSONObject unit = list.getJSONObject(i);
                String unitId = Json.str(unit, "UnitId");
                JSONObject groupUnit = call.state.catalogue.groupUnit(groupId, unitId);
                String unitRowId = Json.str(unit, "Id");
                units.put(new JSONObject()
                        .put("Id", unitRowId != null ? unitRowId : State.newId())
                        .put("UnitId", unitId)
                        .put("UnitName", Json.orNull(groupUnit == null ? null : groupUnit.getString("UnitName")))
                        .put("GramsPerUnit", groupUnit == null ? 1 : groupUnit.getDouble("GramsPerUnit")));
            }
        }
        o.put("Units", units);
        call.account.ownProducts.put(o.getString("Id"), o);
        call.replyJson(o);
    }

    /**
     * DELETE ownproduct/{id}, sent by the sync queue, so one already gone is confirmed too.
     */
    private static void deleteOwnProduct(Call call) throws JSONException {
        String id = call.group(1);
        call.account.ownProducts.remove(id);
        call.replyJson(new JSONObject().put("Id", id).put("Type", DELETED_OWN_PRODUCT));
    }
}
