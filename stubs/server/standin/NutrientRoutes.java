package standin;

/**
 * Nutrients area (to be filled in): graph, nutritional-values advice, Schijf van 5 advice and graphs, userpreferencenutrient, emailnutrientsmonthoverview.
 */
public class NutrientRoutes {

    static void register(StandInServer server) {
    }
}
