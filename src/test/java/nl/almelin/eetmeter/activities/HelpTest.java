/*
 * Tests the help features end to end. Each test creates a logged-in account with freshly cleared
 * settings and runs the start flow to the news screen. From there it drives the menu, list rows
 * and dialogs, and checks both what the screens show and what the server's state has recorded.
 * Every read or change of that state happens inside a block synchronized on server.state().
 */
package nl.almelin.eetmeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import nl.almelin.eetmeter.R;
import standin.Account;
import standin.HelpRoutes;

/**
 * The help jobs: FAQ, contact form and news, reached through the menu after the start flow.
 */
public class HelpTest extends HelpTestCase {

    /** The HTML the FAQ screen's web view shows, once it has loaded some. */
    private String faqHtml(FaqActivity faq, String expected) {
        WebView webView = faq.findViewById(R.id.faq_webview);
        ShadowWebView shadow = shadowOf(webView);
        // Waiting for the expected text, not just for any load, means a load without that text
        // keeps the wait going, so the returned HTML is the page the assertions check.
        waitUntil(() -> shadow.getLastLoadDataWithBaseURL() != null && shadow.getLastLoadDataWithBaseURL().data.contains(expected));
        return shadow.getLastLoadDataWithBaseURL().data;
    }

    /** Runs the start flow once more and gives the class of the screen it opens. */
    private String screenAfterStartFlow() {
        // Starts MainActivity again with an empty intent; startedScreen reads which screen the
        // flow would open without starting it.
        return startedScreen(start(MainActivity.class, new Intent()));
    }

    @Test
    public void newsShowsAfterTheStartFlowOnlyWhenNewerThanTheLastShown() throws Exception {
        freshLoggedInAccount("nieuws@voorbeeld.example");
        NewsMessageActivity news = startFlow(NewsMessageActivity.class);
        waitUntil(() -> texts(news.getWindow().getDecorView()).contains("Nieuw: eigen gerechten"));
        assertTrue(texts(news.getWindow().getDecorView()).contains("U kunt nu zelf gerechten samenstellen"));

        // The second run opens the diary instead of the news, because the news shown by the first
        // run is remembered in the settings.
        assertEquals(MyFoodDiaryActivity.class.getName(), screenAfterStartFlow());

        // A new title and a later date make the catalogue's news count as newer than the one last
        // shown, so the next start flow shows it again.
        synchronized (server.state()) {
            server.state().catalogue.news.put("MessageTitle", "Nieuw: weekoverzicht").put("MessageDate", "2026-12-10T08:00:00");
        }
        assertEquals(NewsMessageActivity.class.getName(), screenAfterStartFlow());
    }

    @Test
    public void faqShowsAllItemsFromTheMenuAndOneItemFromAFaqLink() throws Exception {
        freshLoggedInAccount("faq@voorbeeld.example");
        synchronized (server.state()) {
            server.state().catalogue.news.put("LinkText", "Kloppen de waarden?").put("LinkUrl", "faq://BrandProductNutritionalValuesNotGuaranteed");
        }
        NewsMessageActivity news = startFlow(NewsMessageActivity.class);
        tapMenuItem(news, R.string.menuitem_help, R.string.menuitem_help_faq);
        FaqActivity all = next(news, FaqActivity.class);
        // Waiting for one question and then asserting two others shows that the menu opens the
        // whole FAQ list.
        String html = faqHtml(all, "Hoe wordt mijn BMI berekend?");
        assertTrue(html.contains("Hoe voeg ik iets toe aan mijn eetdagboek?"));
        assertTrue(html.contains("Kloppen de voedingswaarden van merkproducten?"));

        tapMenuItem(all, R.string.menuitem_help, R.string.menuitem_help_news);
        NewsMessageActivity newsAgain = next(all, NewsMessageActivity.class);
        waitUntil(() -> texts(newsAgain.getWindow().getDecorView()).contains("Kloppen de waarden?"));
        // The link is a text inside a row of the news list, so the tap goes to that text view
        // rather than to the row.
        tapText(newsAgain.findViewById(R.id.graph_listview), "Kloppen de waarden?");
        FaqActivity item = next(newsAgain, FaqActivity.class);
        html = faqHtml(item, "Kloppen de voedingswaarden van merkproducten?");
        assertTrue(html.contains("komen van de fabrikant"));
        // A question from the full list is absent, proving the link narrowed the page to one item.
        assertFalse(html.contains("Hoe wordt mijn BMI berekend?"));
    }

    /** Taps send and gives the message of the dialog it shows. */
    private String send(ContactActivity contact) {
        // The latest dialog is remembered before the click so the wait can tell when send shows a
        // new one, even if its message is the same as before.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        contact.findViewById(R.id.contact_sendbutton).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void contactFormIsPrefilledChecksItsFieldsAndSendsTheMessage() throws Exception {
        Account account = freshLoggedInAccount("contact@voorbeeld.example");
        NewsMessageActivity news = startFlow(NewsMessageActivity.class);
        tapMenuItem(news, R.string.menuitem_help, R.string.menuitem_help_contact);
        ContactActivity contact = next(news, ContactActivity.class);
        EditText email = contact.findViewById(R.id.contact_emailaddress);
        EditText name = contact.findViewById(R.id.contact_name);
        EditText message = contact.findViewById(R.id.contact_message);
        // The form's name is prefilled asynchronously from the account, so the assertions wait for
        // it.
        waitUntil(() -> name.getText().length() > 0);
        assertEquals("Jan Jansen", name.getText().toString());
        assertEquals("contact@voorbeeld.example", email.getText().toString());

        // A name typed before the subject is chosen stays.
        name.setText("J. Jansen");
        contact.findViewById(R.id.contact_subject).findViewById(R.id.listselectorview_valueview).performClick();
        ListSelectorActivity selector = next(contact, ListSelectorActivity.class);
        tapRow(selector.findViewById(R.id.listselector_listview), contact.getString(R.string.contactOtherQuestions));
        // returnResult hands the selector's result back to the form, which then shows the chosen
        // subject.
        returnResult(selector, contact);
        assertTrue(texts(contact.findViewById(R.id.contact_subject)).contains(contact.getString(R.string.contactOtherQuestions)));
        assertEquals("J. Jansen", name.getText().toString());

        email.setText("");
        // The message is still empty here too, yet the email prompt comes, so the email is checked
        // before the message.
        assertEquals(contact.getString(R.string.enteremailaddress), send(contact));
        email.setText("contact@voorbeeld.example");
        name.setText("");
        // With both name and message empty the name prompt comes, so the name is checked before
        // the message.
        assertEquals(contact.getString(R.string.enterName), send(contact));
        name.setText("Jan Jansen");
        assertEquals(contact.getString(R.string.enterMessage), send(contact));

        message.setText("Ik mis de appelflap in de productenlijst.");
        assertEquals(contact.getString(R.string.contactMessageSucces), send(contact));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MyFoodDiaryActivity.class.getName(), startedScreen(contact));

        synchronized (server.state()) {
            // The account's messages are copied into a list so they can be counted and read by
            // index.
            List<JSONObject> sent = new ArrayList<>(account.more(HelpRoutes.CONTACT_MESSAGES).values());
            assertEquals(1, sent.size());
            // The stored subject is a key, not the text shown in the selector.
            assertEquals("OtherQuestions", sent.get(0).getString("Subject"));
            // The name sent is the one restored just before sending, not the one typed before
            // choosing the subject.
            assertEquals("Jan Jansen", sent.get(0).getString("Name"));
            assertEquals("contact@voorbeeld.example", sent.get(0).getString("EmailAddress"));
            assertEquals("Ik mis de appelflap in de productenlijst.", sent.get(0).getString("Message"));
        }
    }
}
