/*
 * The user-manual menu item must fire a view intent for the manual's address resource. Three about
 * screens are started directly and must show their text. The about screen lists the version with
 * its server type and the colophon, and opens the privacy page from a colophon row. firedIntent
 * waits for the next intent an activity starts and consumes it.
 */
package nl.almelin.eetmeter.activities.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.HelpTestCase;
import nl.almelin.eetmeter.activities.NewsMessageActivity;

/**
 * The help jobs user manual and about, reached through the menu after the start flow, and the
 * about screens that nothing in the app starts.
 */
public class HelpAboutTest extends HelpTestCase {

    /** Waits until the activity fires an intent and gives it. */
    private Intent firedIntent(Activity from) {
        // peek does not consume the intent, so polling cannot lose it; getNextStartedActivity then
        // takes it off the queue.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void userManualOpensItsAddressInTheBrowser() {
        // The flow here ends on the news screen, and that screen's menu is the one used.
        freshLoggedInAccount("handleiding@voorbeeld.example");
        NewsMessageActivity news = startFlow(NewsMessageActivity.class);
        tapMenuItem(news, R.string.menuitem_help, R.string.menuitem_help_usermanual);
        Intent intent = firedIntent(news);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Uri equality compares the parsed strings, so the intent must carry exactly the manual's
        // address resource.
        assertEquals(Uri.parse(news.getString(R.string.UserManualUrl)), intent.getData());
    }

    @Test
    public void aboutScreensWithoutARouteOpen() {
        // These screens are started directly, with an empty intent.
        loggedInAccount("over@voorbeeld.example");
        Activity manual = start(AboutUserManualActivity.class, new Intent());
        assertTrue(texts(manual.getWindow().getDecorView()).contains(manual.getString(R.string.UserManualLabel)));
        Activity eanNotFound = start(AboutEanNotFoundActivity.class, new Intent());
        assertTrue(texts(eanNotFound.getWindow().getDecorView()).contains(eanNotFound.getString(R.string.AboutEanNotFoundText1)));
        Activity preparations = start(AboutPreparationsActivity.class, new Intent());
        assertTrue(texts(preparations.getWindow().getDecorView()).contains(preparations.getString(R.string.AboutPreparationsText1)));
    }

    @Test
    public void aboutShowsTheVersionWithTheServerTypeAndTheColophon() {
        freshLoggedInAccount("over@voorbeeld.example");
        NewsMessageActivity news = startFlow(NewsMessageActivity.class);
        tapMenuItem(news, R.string.menuitem_help, R.string.menuitem_help_about);
        AboutActivity about = next(news, AboutActivity.class);
        String shown = listTexts(about.findViewById(R.id.graph_listview));
        // The stand-in's host (127.0.0.1) is neither "api…" nor "test…": server type "d".
        assertTrue(shown.contains(about.getString(R.string.Version, "1.0d")));
        assertTrue(shown.contains(about.getString(R.string.HeaderColofon)));
        assertTrue(shown.contains(about.getString(R.string.aboutcolophon6)));

        // The colophon line that holds the privacy link is tapped by its text.
        tapText(about.findViewById(R.id.graph_listview), about.getString(R.string.aboutcolophon22));
        Intent privacy = firedIntent(about);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The intent's data string is compared literally.
        assertEquals("https://info.example/privacy/privacy-eetmeter-app/", privacy.getDataString());
    }
}
