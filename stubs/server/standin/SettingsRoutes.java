package standin;

/**
 * Settings area (to be filled in): own products, dishes (combinedproduct PUT/DELETE, combinedproduct/{id}, addtodailyconsumptions), product groups, units.
 */
public class SettingsRoutes {

    static void register(StandInServer server) {
    }
}
