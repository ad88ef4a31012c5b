package standin;

/**
 * Exercises area (to be filled in): useractivity PUT/DELETE and quickpick, dailyactivity PUT/DELETE and addtodiary, useractivitydaynote, useractivitydaysummary graph.
 */
public class ExerciseRoutes {

    static void register(StandInServer server) {
    }
}
