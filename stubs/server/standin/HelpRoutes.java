package standin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Help area: the FAQ (all items, or one by its key, as the faq:// links of the app's screens ask
 * for it) built as HTML from the catalogue's Faq items, and the contact form, whose messages are
 * kept with the account that sent them. The news message (GET message) is served by StartRoutes.
 */
public class HelpRoutes {

    /**
     * The name of the account's collection (Account.more) that holds the contact messages.
     */
    public static final String CONTACT_MESSAGES = "ContactMessages";

    static void register(StandInServer server) {
        server.route("GET", "faq", HelpRoutes::faqList);
        server.route("GET", "faq/([^/]+)", HelpRoutes::faqItem);
        server.route("POST", "contactform", HelpRoutes::contactForm);
    }

    /**
     * GET faq: every item of the catalogue, question and answer, as one page (FaqParser reads Html).
     */
    private static void faqList(Call call) throws JSONException {
        StringBuilder html = new StringBuilder();
        html.append("<h1>Veelgestelde vragen</h1>");
        for (JSONObject item : call.state.catalogue.faq) {
            appendItem(html, item);
        }
        call.replyJson(new JSONObject().put("Html", page(html)));
    }

    /**
     * GET faq/{key}: the one item whose Id is the key (ignoring case); 404 for an unknown key.
     */
    private static void faqItem(Call call) throws JSONException {
        for (JSONObject item : call.state.catalogue.faq) {
            if (item.getString("Id").equalsIgnoreCase(call.group(1))) {
                StringBuilder html = new StringBuilder();
                appendItem(html, item);
                call.replyJson(new JSONObject().put("Html", page(html)));
                return;
            }
        }
        call.replyStatus(404);
    }

    private static void appendItem(StringBuilder html, JSONObject item) throws JSONException {
        html.append("<h2 id=\"").append(escape(item.getString("Id"))).append("\">")
                .append(escape(item.getString("Question"))).append("</h2>")
                .append("<p>").append(escape(item.getString("Answer"))).append("</p>");
    }

    private static String page(StringBuilder body) {
        return "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * POST contactform (JSONRenderer: emailAddress, name, subject, message, osVersion, deviceModel).
     * The message is stored with the account, with an Id and the day it came in; 200 without a
     * body. Without an e-mail address, a name or a message the form is refused with 400.
     */
    private static void contactForm(Call call) throws JSONException {
        JSONObject body = call.body();
        String emailAddress = Json.str(body, "emailAddress");
        String name = Json.str(body, "name");
        String message = Json.str(body, "message");
        if (emailAddress == null || name == null || message == null) {
            call.replyStatus(400);
            return;
        }
        String id = State.newId();
        call.account.more(CONTACT_MESSAGES).put(id, new JSONObject()
                .put("Id", id)
                .put("ReceivedDate", Dates.json(Dates.today()))
                .put("EmailAddress", emailAddress)
                .put("Name", name)
                .put("Subject", Json.orNull(Json.str(body, "subject")))
                .put("Message", message)
                .put("OsVersion", Json.orNull(Json.str(body, "osVersion")))
                .put("DeviceModel", Json.orNull(Json.str(body, "deviceModel"))));
        call.replyStatus(200);
    }
}
