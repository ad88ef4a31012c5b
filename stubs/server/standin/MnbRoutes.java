package standin;

/**
 * My NewBalance and BMI area (to be filled in): measurement PUT/DELETE, bmiwaist/overview, mynewbalance weeks, overview, week notes, goals, steps.
 */
public class MnbRoutes {

    static void register(StandInServer server) {
    }
}
