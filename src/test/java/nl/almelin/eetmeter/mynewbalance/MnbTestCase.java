package nl.almelin.eetmeter.mynewbalance;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.time.LocalDate;

import org.json.JSONException;
import org.json.JSONObject;

import nl.almelin.eetmeter.AppTestCase;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.MainActivity;
import standin.Account;
import standin.AccountRoutes;
import standin.Dates;

/**
 * Helpers of the My NewBalance tests: accounts in the program, the intents the screens start, and
 * the overview's page and links.
 */
public abstract class MnbTestCase extends AppTestCase {

    /** A logged-in account that switched My NewBalance on the given number of days ago. */
    protected Account mnbAccount(String email, int daysAgo) throws JSONException {
        Account account = loggedInAccount(email);
        // Holding the server state's lock while the three fields change keeps a request from
        // reading the configuration half changed.
        synchronized (server.state()) {
            JSONObject c = AccountRoutes.configuration(account);
            c.put("UseMyNewBalance", true);
            c.put("Status", 1);
            c.put("CreatedDate", Dates.json(Dates.today().minusDays(daysAgo)));
        }
        return account;
    }

    protected static void addMeasurement(Account account, LocalDate day, double weight) throws JSONException {
        // The id comes from the day, so a second measurement on the same day replaces the first.
        String id = "m-" + day;
        account.measurements.put(id, new JSONObject().put("Id", id).put("CreatedDate", Dates.json(day))
                .put("Bmi", 24.7).put("Color", 0).put("Length", 180).put("Weight", weight)
                .put("Advice", "Gezond gewicht").put("Description", "").put("WaistCircumference", JSONObject.NULL));
    }

    /** Waits until the activity starts another one and returns the intent, without starting it. */
    protected Intent startedIntent(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        // Peeking leaves the intent queued and getting removes it, so a later call waits for a
        // newer start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The intent must name an activity class, not only an action.
        assertNotNull(intent.getComponent());
        return intent;
    }

    /** Opens the overview as the reminder does: MainActivity with the SHOW_MNB extra. */
    protected MyNewBalanceOverviewActivity openOverview() {
        MainActivity main = start(MainActivity.class, MainActivity.getIntent(context(), true));
        MyNewBalanceOverviewActivity overview = next(main, MyNewBalanceOverviewActivity.class);
        // The overview loads its page after it starts, and html gives null until then.
        waitUntil(() -> html(overview) != null);
        return overview;
    }

    protected static WebView webView(Activity overview) {
        return overview.findViewById(R.id.sv5advice_webview);
    }

    /** The page last loaded into the overview's WebView, or null. */
    protected static String html(Activity overview) {
        return shadowOf(webView(overview)).getLastLoadDataWithBaseURL() == null ? null
                : shadowOf(webView(overview)).getLastLoadDataWithBaseURL().data;
    }

    /** Reloads happen in the background: waits until the page shows the text. */
    protected void waitForPage(Activity overview, String text) {
        waitUntil(() -> html(overview) != null && html(overview).contains(text));
    }

    /** Taps a link of the overview's page. */
    protected static void tapLink(Activity overview, String url) {
        WebView webView = webView(overview);
        // Calls the client's handler directly, as the WebView does for a tapped link, and ignores
        // its return value.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }
}
