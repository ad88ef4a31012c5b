package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The food diary: consumptions, consumption days and day notes, the product search, base, brand
 * and recipe products, adding a dish, a recipe or the daily consumptions to a day, the daily
 * consumptions themselves and the favourites. A consumption's names and nutrients are worked out
 * from the catalogue (or the user's own product) when it is saved, see Portion.
 */
public class FoodRoutes {

    /**
     * Delete confirmation types of DeleteConfirmationReplyParser.
     */
    static final int DELETED_CONSUMPTION = 2;
    static final int DELETED_DAILY_CONSUMPTION = 3;
    static final int DELETED_CONSUMPTION_DAY_NOTE = 6;
    static final int DELETED_FAVORITE = 10;

    static void register(StandInServer server) {
        server.route("GET", "consumption/([^/]+)/([^/]+)", FoodRoutes::consumptions);
        server.route("PUT", "consumption", FoodRoutes::saveConsumption);
        server.route("DELETE", "consumption/([^/]+)", FoodRoutes::deleteConsumption);
        server.route("GET", "consumptionday/([^/]+)/([^/]+)", FoodRoutes::consumptionDays);
        registerDayNotes(server, "consumptiondaynote", "ConsumptionDate", DELETED_CONSUMPTION_DAY_NOTE, a -> a.consumptionDayNotes);
        server.route("GET", "search/(\\d+)", FoodRoutes::search);
        server.route("GET", "baseproduct/unit/([^/]+)", FoodRoutes::baseProductWithUnit);
        server.route("GET", "baseproduct/([^/]+)", FoodRoutes::baseProduct);
        server.route("GET", "brandproduct/ean/([^/]+)", FoodRoutes::brandProductWithEan);
        server.route("GET", "brandproduct/([^/]+)", FoodRoutes::brandProduct);
        server.route("GET", "recipe/([^/]+)", FoodRoutes::recipe);
        server.route("POST", "recipe/([^/]+)/addtodate", FoodRoutes::addRecipe);
        server.route("POST", "combinedproduct/([^/]+)/addtodiary", FoodRoutes::addCombinedProductToDiary);
        server.route("PUT", "userfavorite", FoodRoutes::saveFavorite);
        server.route("DELETE", "userfavorite/([^/]+)", FoodRoutes::deleteFavorite);
        server.route("PUT", "dailyconsumption", FoodRoutes::saveDailyConsumption);
        server.route("DELETE", "dailyconsumption/([^/]+)", FoodRoutes::deleteDailyConsumption);
        server.route("POST", "dailyconsumption/addtodiary", FoodRoutes::addDailyConsumptionsToDiary);
    }

    // ***** Consumptions *****

    /**
     * A consumption as ConsumptionParser reads it, with names and nutrients from the portion.
     */
    public static JSONObject consumption(String id, LocalDate day, int period, boolean isDaily, double amount,
                                         String productUnitId, String brandProductId, String ownProductUnitId,
                                         String baseProductSynonymId, Portion portion) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("Id", id);
        o.put("ConsumptionDate", Dates.json(day));
        o.put("Period", period);
        o.put("IsDaily", isDaily);
        o.put("Amount", amount);
        o.put("ProductUnitId", Json.orNull(productUnitId));
        o.put("BrandProductId", Json.orNull(brandProductId));
        o.put("OwnProductUnitId", Json.orNull(ownProductUnitId));
        o.put("BaseProductSynonymId", Json.orNull(baseProductSynonymId));
        portion.putNames(o);
        portion.putNutrients(o, amount);
        return o;
    }

    /**
     * Adds a new consumption to the account.
     */
    private static void addConsumption(Account a, LocalDate day, int period, boolean isDaily, double amount,
                                       JSONObject reference, Portion portion) throws JSONException {
        JSONObject o = consumption(State.newId(), day, period, isDaily, amount,
                Json.str(reference, "ProductUnitId"), Json.str(reference, "BrandProductId"),
                Json.str(reference, "OwnProductUnitId"), Json.str(reference, "BaseProductSynonymId"), portion);
        a.consumptions.put(o.getString("Id"), o);
    }

    /**
     * {StartDate, EndDate, Items}: ConsumptionListParser first deletes the app's consumptions of the
     * period and then stores Items, so Items must hold every consumption of the period.
     */
    private static JSONObject consumptionList(Account a, LocalDate start, LocalDate end) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject o : Account.between(a.consumptions, "ConsumptionDate", start, end)) {
            items.put(o);
        }
        return new JSONObject()
                .put("StartDate", Dates.json(start))
                .put("EndDate", Dates.json(end))
                .put("Items", items);
    }

    private static void consumptions(Call call) throws JSONException {
        LocalDate start = Dates.parse(call.group(1));
        LocalDate end = Dates.parse(call.group(2));
        if (start == null || end == null) {
            call.replyStatus(400);
            return;
        }
        call.replyJson(consumptionList(call.account, start, end));
    }

    /**
     * PUT consumption with JSONRenderer.render(Consumption) (keys with "ID"). A new Id adds, a known
     * one replaces. The names and nutrients the app sends are not used: they follow from the
     * product, unit and amount. 404 when the product is not known.
     */
    private static void saveConsumption(Call call) throws JSONException {
        JSONObject body = call.body();
        LocalDate day = Dates.parse(Json.str(body, "ConsumptionDate"));
        if (day == null) {
            call.replyStatus(400);
            return;
        }
        Portion portion = Portion.of(call.state, call.account, body);
        if (portion == null) {
            call.replyStatus(404);
            return;
        }
        String id = Json.str(body, "Id");
        JSONObject o = consumption(id != null ? id : State.newId(), day,
                Json.integer(body, "Period", 0), Json.bool(body, "IsDaily", false), Json.dbl(body, "Amount", 1),
                Json.str(body, "ProductUnitId"), Json.str(body, "BrandProductId"),
                Json.str(body, "OwnProductUnitId"), Json.str(body, "BaseProductSynonymId"), portion);
        call.account.consumptions.put(o.getString("Id"), o);
        call.replyJson(o);
    }

    private static void deleteConsumption(Call call) throws JSONException {
        String id = call.group(1);
        if (call.account.consumptions.remove(id) == null) {
            call.replyStatus(404);
            return;
        }
        call.replyJson(new JSONObject().put("Id", id).put("Type", DELETED_CONSUMPTION));
    }

    /**
     * GET consumptionday/{start}/{end}: every day of the period with HasConsumptions.
     */
    private static void consumptionDays(Call call) throws JSONException {
        LocalDate start = Dates.parse(call.group(1));
        LocalDate end = Dates.parse(call.group(2));
        if (start == null || end == null) {
            call.replyStatus(400);
            return;
        }
        Set<LocalDate> days = Account.daysWith(call.account.consumptions, "ConsumptionDate", start, end);
        JSONArray items = new JSONArray();
        for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) {
            items.put(new JSONObject().put("Day", Dates.json(day)).put("HasConsumptions", days.contains(day)));
        }
        call.replyJson(new JSONObject()
                .put("StartDate", Dates.json(start))
                .put("EndDate", Dates.json(end))
                .put("Items", items));
    }

    // ***** Day notes *****

    /**
     * The day notes of the diary (consumptiondaynote) and of the exercises (useractivitydaynote),
     * {Id, dateKey, Note}, one note per day, kept in the map that notes gives, by day:
     * GET path/{date} gives the day's note, or an empty 200 when the day has none (a JSON null body
     * would make the app's parser fail); PUT path replaces the day's note; DELETE path/{id}/{date}
     * removes the note with that Id, or else the day's note. The app sends the delete from its sync
     * queue, so a note that is already gone is confirmed as well.
     */
    static void registerDayNotes(StandInServer server, String path, String dateKey, int deletedType,
                                 Function<Account, Map<String, JSONObject>> notes) {
        server.route("GET", path + "/([^/]+)", call -> {
            LocalDate day = Dates.parse(call.group(1));
            if (day == null) {
                call.replyStatus(400);
                return;
            }
            JSONObject note = notes.apply(call.account).get(day.toString());
            if (note == null) {
                call.replyStatus(200);
            } else {
                call.replyJson(note);
            }
        });
        server.route("PUT", path, call -> {
            JSONObject body = call.body();
            LocalDate day = Dates.parse(Json.str(body, dateKey));
            if (day == null) {
                call.replyStatus(400);
                return;
            }
            String id = Json.str(body, "Id");
            JSONObject note = new JSONObject()
                    .put("Id", id != null ? id : State.newId())
                    .put(dateKey, Dates.json(day))
                    .put("Note", Json.orNull(Json.str(body, "Note")));
            notes.apply(call.account).put(day.toString(), note);
            call.replyJson(note);
        });
        server.route("DELETE", path + "/([^/]+)/([^/]+)", call -> {
            String id = call.group(1);
            LocalDate day = Dates.parse(call.group(2));
            Map<String, JSONObject> dayNotes = notes.apply(call.account);
            if (!dayNotes.values().removeIf(note -> id.equals(Json.str(note, "Id"))) && day != null) {
                dayNotes.remove(day.toString());
            }
            call.replyJson(new JSONObject().put("Id", id).put("Type", deletedType));
        });
    }

    // ***** Search and products *****

    /**
     * GET search/{types}?query=: the number is a sum of SearchResultItemType flags (the app asks
     * 31 = base products, synonyms, brand products, own products and dishes, or 32 = recipes).
     * Own products (8) and dishes (16) are left out: the app lists those from its own store.
     * Every word of the query must occur in the name, ignoring case; names that start with the
     * query come first. The reply is a bare array (SearchResultListParser).
     */
    private static void search(Call call) throws JSONException {
        int types = Integer.parseInt(call.group(1));
        String query = call.query("query");
        List<JSONObject> results = new ArrayList<>();
        if (query != null && !query.trim().isEmpty()) {
            String q = query.trim().toLowerCase();
            String[] words = q.split("\\s+");
            Catalogue catalogue = call.state.catalogue;

            if ((types & 1) != 0) {
                for (JSONObject base : catalogue.baseProducts.values()) {
                    if (matches(base.getString("Name"), words)) {
                        results.add(result(base.getString("Id"), base.getString("Name"), null, 1, null));
                    }
                }
            }
            if ((types & 2) != 0) {
                for (Map.Entry<String, JSONObject> e : catalogue.synonyms.entrySet()) {
                    String name = e.getValue().getString("Name");
                    if (matches(name, words)) {
                        results.add(result(catalogue.synonymBase.get(e.getKey()).getString("Id"), name, null, 2, e.getKey()));
                    }
                }
            }
            if ((types & 4) != 0) {
                for (JSONObject brand : catalogue.brandProducts.values()) {
                    if (matches(brand.getString("ProductName") + " " + brand.getString("BrandName"), words)) {
                        results.add(result(brand.getString("Id"), brand.getString("ProductName"), brand.getString("BrandName"), 4, null));
                    }
                }
            }
            if ((types & 32) != 0) {
                for (JSONObject recipe : catalogue.recipes.values()) {
                    if (matches(recipe.getString("Title"), words)) {
                        results.add(result(recipe.getString("Id"), recipe.getString("Title"), null, 32, null));
                    }
                }
            }

            results.sort((a, b) -> {
                String na = a.optString("ProductName").toLowerCase();
                String nb = b.optString("ProductName").toLowerCase();
                boolean sa = na.startsWith(q);
                boolean sb = nb.startsWith(q);
                if (sa != sb) {
                    return sa ? -1 : 1;
                }
                return na.compareTo(nb);
            });
        }
        JSONArray array = new JSONArray();
        for (JSONObject o : results) {
            array.put(o);
        }
        call.replyJson(array);
    }

    private static boolean matches(String name, String[] words) {
        String n = name.toLowerCase();
        for (String word : words) {
            if (!n.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject result(String id, String productName, String brandName, int type, String synonymId) throws JSONException {
        return new JSONObject()
                .put("Id", id)
                .put("ProductName", productName)
                .put("BrandName", Json.orNull(brandName))
                .put("Type", type)
                .put("SynonymId", Json.orNull(synonymId));
    }

    private static void baseProduct(Call call) throws JSONException {
        JSONObject base = call.state.catalogue.baseProducts.get(call.group(1));
        if (base == null) {
            call.replyStatus(404);
            return;
        }
        call.replyJson(call.state.catalogue.baseProductReply(base));
    }

    private static void baseProductWithUnit(Call call) throws JSONException {
        JSONObject base = call.state.catalogue.baseProductWithUnit(call.group(1));
        if (base == null) {
            call.replyStatus(404);
            return;
        }
        call.replyJson(call.state.catalogue.baseProductReply(base));
    }

    private static void brandProduct(Call call) throws JSONException {
        JSONObject brand = call.state.catalogue.brandProducts.get(call.group(1));
        if (brand == null) {
            call.replyStatus(404);
            return;
        }
        call.replyJson(brandProductReply(call.state, brand));
    }

    /**
     * The brand product reply, whose Product lists itself as its one preparation variant: the
     * edit screen takes the units from the chosen variant (BrandProduct.getPreparationVariantProducts)
     * and needs one to be there.
     */
    private static JSONObject brandProductReply(State state, JSONObject brand) throws JSONException {
        JSONObject reply = state.catalogue.brandProductReply(brand);
        JSONObject product = reply.getJSONObject("Product");
        JSONObject variant = new JSONObject()
                .put("Id", product.getString("Id"))
                .put("Name", product.getJSONObject("PreparationMethod").getString("Name"))
                .put("Product", state.catalogue.productReply(state.catalogue.products.get(product.getString("Id"))));
        product.put("PreparationVariants", new JSONArray().put(variant));
        return reply;
    }

    /**
     * GET brandproduct/ean/{ean}: 404 for an unknown barcode (AddFavoriteActivity then offers to
     * make an own product).
     */
    private static void brandProductWithEan(Call call) throws JSONException {
        JSONObject brand = call.state.catalogue.brandProductWithEan(call.group(1));
        if (brand == null) {
            call.replyStatus(404);
            return;
        }
        call.replyJson(brandProductReply(call.state, brand));
    }

    // ***** Recipes and dishes *****

    /**
     * A recipe as RecipeParser reads it. The ingredients are those of the whole recipe; Energy is
     * the kcal of one portion (the recipe's Portions in the catalogue).
     */
    private static JSONObject recipeReply(State state, Account a, JSONObject recipe) throws JSONException {
        JSONArray ingredients = new JSONArray();
        double energy = 0;
        JSONArray list = recipe.getJSONArray("Ingredients");
        for (int i = 0; i < list.length(); i++) {
            JSONObject ingredient = list.getJSONObject(i);
            Portion p = Portion.of(state, a, ingredient);
            double amount = Json.dbl(ingredient, "Amount", 0);
            energy += p.value("Energie", amount);
            ingredients.put(new JSONObject()
                    .put("Amount", amount)
                    .put("Name", p.displayName())
                    .put("UnitName", p.unitName)
                    .put("ProductUnitId", Json.orNull(Json.str(ingredient, "ProductUnitId")))
                    .put("BaseProductSynonymId", Json.orNull(Json.str(ingredient, "BaseProductSynonymId"))));
        }
        return new JSONObject()
                .put("Id", recipe.getString("Id"))
                .put("Title", recipe.getString("Title"))
                .put("Key", recipe.getString("Key"))
                .put("Energy", (int) Math.round(energy / Math.max(1, recipe.optInt("Portions", 1))))
                .put("Ingredients", ingredients);
    }

    private static void recipe(Call call) throws JSONException {
        JSONObject recipe = call.state.catalogue.recipes.get(call.group(1));
        if (recipe == null) {
            call.replyStatus(404);
            return;
        }
        call.replyJson(recipeReply(call.state, call.account, recipe));
    }

    /**
     * POST recipe/{id}/addtodate {Amount, ConsumptionDate, Period}: Amount portions; each
     * ingredient becomes a consumption of its share. The reply is the day's consumption list.
     */
    private static void addRecipe(Call call) throws JSONException {
        JSONObject recipe = call.state.catalogue.recipes.get(call.group(1));
        JSONObject body = call.body();
        LocalDate day = Dates.parse(Json.str(body, "ConsumptionDate"));
        if (recipe == null) {
            call.replyStatus(404);
            return;
        }
        if (day == null) {
            call.replyStatus(400);
            return;
        }
        double share = Json.dbl(body, "Amount", 1) / Math.max(1, recipe.optInt("Portions", 1));
        int period = Json.integer(body, "Period", 0);
        JSONArray list = recipe.getJSONArray("Ingredients");
        for (int i = 0; i < list.length(); i++) {
            JSONObject ingredient = list.getJSONObject(i);
            Portion p = Portion.of(call.state, call.account, ingredient);
            addConsumption(call.account, day, period, false, Json.round(Json.dbl(ingredient, "Amount", 0) * share), ingredient, p);
        }
        call.replyJson(consumptionList(call.account, day, day));
    }

    /**
     * POST combinedproduct/{id}/addtodiary {ConsumptionDate, Amount, Period}: Amount portions of the
     * user's dish; each item becomes a consumption of its share (item amount × Amount /
     * NumberOfPortions). Items whose product is gone are left out. The reply is the day's list.
     */
    private static void addCombinedProductToDiary(Call call) throws JSONException {
        JSONObject dish = call.account.combinedProducts.get(call.group(1));
        JSONObject body = call.body();
        LocalDate day = Dates.parse(Json.str(body, "ConsumptionDate"));
        if (dish == null) {
            call.replyStatus(404);
            return;
        }
        if (day == null) {
            call.replyStatus(400);
            return;
        }
        double share = Json.dbl(body, "Amount", 1) / Math.max(1, Json.integer(dish, "NumberOfPortions", 1));
        int period = Json.integer(body, "Period", 0);
        JSONArray items = dish.optJSONArray("Items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            Portion p = Portion.of(call.state, call.account, item);
            if (p != null) {
                addConsumption(call.account, day, period, false, Json.round(Json.dbl(item, "Amount", 0) * share), item, p);
            }
        }
        call.replyJson(consumptionList(call.account, day, day));
    }

    // ***** Favourites *****

    /**
     * PUT userfavorite with JSONRenderer.render(Favorite): ids and amount; the reply adds the names
     * (FavoriteParser). A favourite of a dish names the dish, per portion. 404 for an unknown
     * product.
     */
    private static void saveFavorite(Call call) throws JSONException {
        JSONObject body = call.body();
        JSONObject o = new JSONObject();
        String id = Json.str(body, "Id");
        o.put("Id", id != null ? id : State.newId());
        o.put("Amount", Json.dbl(body, "Amount", 1));
        String[] ids = {"ProductUnitId", "BrandProductId", "OwnProductUnitId", "CombinedProductId", "BaseProductSynonymId"};
        for (String key : ids) {
            o.put(key, Json.orNull(Json.str(body, key)));
        }
        String combinedProductId = Json.str(body, "CombinedProductId");
        if (combinedProductId != null) {
            JSONObject dish = call.account.combinedProducts.get(combinedProductId);
            if (dish == null) {
                call.replyStatus(404);
                return;
            }
            o.put("ProductName", Json.orNull(Json.str(dish, "Name")));
            o.put("BrandName", JSONObject.NULL);
            o.put("PreparationMethodName", JSONObject.NULL);
            o.put("UnitName", "portie");
        } else {
            Portion p = Portion.of(call.state, call.account, body);
            if (p == null) {
                call.replyStatus(404);
                return;
            }
            p.putNames(o);
        }
        call.account.favorites.put(o.getString("Id"), o);
        call.replyJson(o);
    }

    private static void deleteFavorite(Call call) throws JSONException {
        String id = call.group(1);
        if (call.account.favorites.remove(id) == null) {
            call.replyStatus(404);
            return;
        }
        call.replyJson(new JSONObject().put("Id", id).put("Type", DELETED_FAVORITE));
    }

    // ***** Daily consumptions *****

    /**
     * PUT dailyconsumption with JSONRenderer.render(DailyConsumption) (sent by the sync queue);
     * the reply adds the names (DailyConsumptionParser). 404 for an unknown product.
     */
    private static void saveDailyConsumption(Call call) throws JSONException {
        JSONObject body = call.body();
        Portion p = Portion.of(call.state, call.account, body);
        if (p == null) {
            call.replyStatus(404);
            return;
        }
        JSONObject o = new JSONObject();
        String id = Json.str(body, "Id");
        o.put("Id", id != null ? id : State.newId());
        o.put("Amount", Json.dbl(body, "Amount", 1));
        o.put("Period", Json.integer(body, "Period", 0));
        String[] ids = {"ProductUnitId", "BrandProductId", "OwnProductUnitId", "BaseProductSynonymId"};
        for (String key : ids) {
            o.put(key, Json.orNull(Json.str(body, key)));
        }
        p.putNames(o);
        call.account.dailyConsumptions.put(o.getString("Id"), o);
        call.replyJson(o);
    }

    /**
     * DELETE dailyconsumption/{id}, sent by the sync queue, so one already gone is confirmed too.
     */
    private static void deleteDailyConsumption(Call call) throws JSONException {
        String id = call.group(1);
        call.account.dailyConsumptions.remove(id);
        call.replyJson(new JSONObject().put("Id", id).put("Type", DELETED_DAILY_CONSUMPTION));
    }

    /**
     * POST dailyconsumption/addtodiary {ConsumptionDate}: each daily consumption becomes a
     * consumption of the day (IsDaily). One whose product is no longer there (an own product that
     * was deleted) fails and is named under FailedProducts. Items is the day's whole list, as
     * DailyConsumptionsAddToDateReplyParser replaces the day with it.
     */
    private static void addDailyConsumptionsToDiary(Call call) throws JSONException {
        LocalDate day = Dates.parse(Json.str(call.body(), "ConsumptionDate"));
        if (day == null) {
            call.replyStatus(400);
            return;
        }
        int created = 0;
        JSONArray failed = new JSONArray();
        for (JSONObject daily : new ArrayList<>(call.account.dailyConsumptions.values())) {
            Portion p = Portion.of(call.state, call.account, daily);
            if (p == null) {
                failed.put(Json.str(daily, "ProductName") != null ? Json.str(daily, "ProductName") : "?");
            } else {
                addConsumption(call.account, day, Json.integer(daily, "Period", 0), true, Json.dbl(daily, "Amount", 1), daily, p);
                created++;
            }
        }
        JSONObject reply = consumptionList(call.account, day, day);
        reply.put("ConsumptionsCreated", created);
        reply.put("ConsumptionsFailed", failed.length());
        reply.put("FailedProducts", failed);
        call.replyJson(reply);
    }
}
