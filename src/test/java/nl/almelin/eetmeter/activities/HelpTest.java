package nl.almelin.eetmeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

import nl.almelin.eetmeter.AppTestCase;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.views.TitleBarView;

/**
 * The help jobs: FAQ, contact form and news, reached through the menu after the start flow.
 */
public class HelpTest extends AppTestCase {

    /** Runs the start flow of a logged-in account up to the screen it opens. */
    protected <T extends Activity> T startFlow(Class<T> expected) {
        MainActivity main = start(MainActivity.class, new Intent());
        return next(main, expected);
    }

    /**
     * Opens the menu with the title bar's button and taps the item with the given title, first
     * opening its section when the item is hidden.
     */
    public static void tapMenuItem(MenuActivity activity, int sectionTitle, int itemTitle) {
        ((TitleBarView) activity.findViewById(R.id.title_bar)).getLeftButton().performClick();
        ListView menu = activity.getSlidingMenu().findViewById(R.id.menu_listview);
        if (!tapRow(menu, activity.getString(itemTitle))) {
            tapRow(menu, activity.getString(sectionTitle));
            if (!tapRow(menu, activity.getString(itemTitle))) {
                fail("no menu item " + activity.getString(itemTitle));
            }
        }
    }

    private static boolean tapRow(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).trim().equals(title)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return true;
            }
        }
        return false;
    }

    @Test
    public void newsShowsOnceAfterTheStartFlowWhileNoNewerMessageCame() {
        loggedInAccount("nieuws@voorbeeld.example");
        NewsMessageActivity news = startFlow(NewsMessageActivity.class);
        waitUntil(() -> texts(news.getWindow().getDecorView()).contains("Nieuw: eigen gerechten"));
        System.out.println(texts(news.getWindow().getDecorView()));
    }
}
