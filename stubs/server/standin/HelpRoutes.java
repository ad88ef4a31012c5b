package standin;

/**
 * Help area (to be filled in): faq, faq/{id}, contactform.
 */
public class HelpRoutes {

    static void register(StandInServer server) {
    }
}
