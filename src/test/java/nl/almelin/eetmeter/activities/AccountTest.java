package nl.almelin.eetmeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

import nl.almelin.eetmeter.AppTestCase;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.UserSettings;
import nl.almelin.eetmeter.twoFactor.TwoFactorVerificationDialog;
import standin.Account;
import standin.Totp;

/**
 * The account jobs: log in (wrong password, two-factor), register, forgotten password, log out
 * and the account information screen.
 */
public class AccountTest extends AppTestCase {

    private static final String PASSWORD = "Geheim123!";

    @org.junit.Before
    public void debugLog() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    /** The newest shown dialog that is not a progress dialog. */
    private static Dialog latestDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (!(dialogs.get(i) instanceof ProgressDialog)) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Waits until an alert with the message shows, and closes it with its OK button. */
    private void confirmAlert(Activity activity, int messageId) {
        String message = activity.getString(messageId);
        waitUntil(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
                && message.equals(shadowOf((AlertDialog) latestDialog()).getMessage().toString()));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the login to end, and for the start flow to land on the food diary. */
    private void finishLogin(MainActivity main, LoginActivity login) {
        // The news message has been read before: the start flow does not show it again.
        UserSettings.setLastNewsDate(new Date());
        waitUntil(login::isFinishing);
        returnResult(login, main);
        next(main, MyFoodDiaryActivity.class);
    }

    @Test
    public void loginRefusesAWrongPasswordAndAsksTheTwoFactorCode() {
        Account account = registeredAccount("jan@example.org");
        String secret = Totp.newSecret();
        synchronized (server.state()) {
            account.totpSecret = secret;
            account.totpState = 2;
        }
        MainActivity main = start(MainActivity.class, new Intent());
        LoginActivity login = next(main, LoginActivity.class);

        type(login, R.id.login_emailaddress, "jan@example.org");
        type(login, R.id.login_password, "Verkeerd123");
        login.findViewById(R.id.login_loginbutton).performClick();
        confirmAlert(login, R.string.invalidUsernameOrPassword);

        type(login, R.id.login_password, PASSWORD);
        login.findViewById(R.id.login_loginbutton).performClick();
        waitUntil(() -> latestDialog() instanceof TwoFactorVerificationDialog);
        Dialog codeDialog = latestDialog();
        String rightCode = Totp.code(secret);
        ((TextView) codeDialog.findViewById(R.id.twofactor_verify_code)).setText(rightCode.equals("000000") ? "111111" : "000000");
        codeDialog.findViewById(R.id.twofactor_verify_ok_button).performClick();
        confirmAlert(login, R.string.twoFactorInvalidCodeMessage);
        assertTrue(codeDialog.isShowing());
        assertTrue(account.tokens.isEmpty());

        ((TextView) codeDialog.findViewById(R.id.twofactor_verify_code)).setText(Totp.code(secret));
        codeDialog.findViewById(R.id.twofactor_verify_ok_button).performClick();
        finishLogin(main, login);
        assertEquals(1, account.tokens.size());
        assertTrue(account.tokens.containsKey(UserSettings.getUserToken()));
    }
}
