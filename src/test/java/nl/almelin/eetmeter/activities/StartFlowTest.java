/*
 * Runs the app's start screen in four situations. A fresh start reaches the login screen. A
 * registered user logs in and reaches the food diary, whose sliding menu and exit dialog are
 * checked. A stored token the server does not know is cleared. A server message is shown with
 * retry and close buttons, and once the message is gone, retry leads on to login.
 */
package nl.almelin.eetmeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import nl.almelin.eetmeter.AppTestCase;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.UserSettings;
import nl.almelin.eetmeter.views.TitleBarView;

public class StartFlowTest extends AppTestCase {

    @Test
    public void freshStartLandsOnTheLoginScreen() {
        MainActivity main = start(MainActivity.class, new Intent());
        LoginActivity login = next(main, LoginActivity.class);

        // The forgot-password title text shows that the login layout is on screen.
        assertTrue(texts(login.getWindow().getDecorView()).contains(login.getString(R.string.forgotpasswordtitle)));
    }

    @Test
    public void registeredAccountLogsInAndReachesTheFoodDiaryWhoseMenuOpens() {
        registeredAccount("jan@example.org");
        // UserSettings is initialized before setLastNewsDate writes to it. With the news date set
        // to now, MainActivity goes on to the diary after login.
        UserSettings.initialize(context());
        UserSettings.setLastNewsDate(new Date());
        MainActivity main = start(MainActivity.class, new Intent());
        LoginActivity login = next(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_emailaddress)).setText("jan@example.org");
        ((EditText) login.findViewById(R.id.login_password)).setText("Geheim123!");
        login.findViewById(R.id.login_loginbutton).performClick();
        // The login screen finishes with a result, which returnResult hands back to MainActivity;
        // only then does MainActivity start the diary.
        waitUntil(login::isFinishing);
        returnResult(login, main);

        MyFoodDiaryActivity diary = next(main, MyFoodDiaryActivity.class);
        assertTrue(UserSettings.hasUserToken());

        TitleBarView titleBar = diary.findViewById(R.id.title_bar);
        titleBar.getLeftButton().performClick();
        waitUntil(() -> diary.getSlidingMenu().isMenuShowing());
        ListView menu = diary.findViewById(R.id.menu_listview);
        // The row count with all sections closed, the baseline for the expand and collapse checks.
        int collapsed = menu.getAdapter().getCount();
        String settings = diary.getString(R.string.menuitem_settings);
        int section = 0;
        // Finds the position of the settings section by its title text.
        while (!((TextView) menu.getAdapter().getView(section, null, menu).findViewById(R.id.menulistitem_title)).getText().toString().equals(settings)) {
            section++;
        }
        // A click on a section row toggles it: the first click adds its items and the second
        // removes them again.
        menu.performItemClick(null, section, 0);
        assertTrue(menu.getAdapter().getCount() > collapsed);
        menu.performItemClick(null, section, 0);
        assertEquals(collapsed, menu.getAdapter().getCount());

        // Pressing back on the diary asks for confirmation in an alert dialog instead of closing.
        diary.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
    }

    @Test
    public void unknownTokenIsClearedWithTheStore() {
        UserSettings.initialize(context());
        // A token the server never issued.
        UserSettings.storeUserToken("unknown-token");
        MainActivity main = start(MainActivity.class, new Intent());

        next(main, LoginActivity.class);
        assertFalse(UserSettings.hasUserToken());
        // The client's cached account is gone as well as the stored token.
        assertNull(MyApplication.getApplication().getClient().account());
    }

    @Test
    public void serverMessageShowsWithRetryAndClose() {
        synchronized (server.state()) {
            // A server message set under the lock makes MainActivity show it instead of going on
            // to login.
            server.state().serverMessage = "Onderhoud tot 14:00";
        }
        MainActivity main = start(MainActivity.class, new Intent());
        TextView message = main.findViewById(R.id.message_label);
        waitUntil(() -> message.getVisibility() == View.VISIBLE);

        assertEquals("Onderhoud tot 14:00", message.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.retry_button).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.close_button).getVisibility());

        synchronized (server.state()) {
            server.state().serverMessage = null;
        }
        // With the message cleared, retry runs the start check again and reaches login.
        main.findViewById(R.id.retry_button).performClick();
        next(main, LoginActivity.class);
    }
}
