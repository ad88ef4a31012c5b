/*
 * Tests the two-factor setup started from MySettingsActivity. The onboarding asks the server for a
 * TOTP secret and shows it, and two-factor turns on once a code computed from that secret is
 * entered in the verification dialog. Each step is checked against the account's totpSecret and
 * totpState, which is 1 once a secret is issued and 2 once a code is accepted. Dialogs are found
 * through Robolectric's list of shown dialogs, and the last test ends with a login that must ask
 * for a code.
 */
package nl.almelin.eetmeter.twoFactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import nl.almelin.eetmeter.AppTestCase;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.LoginActivity;
import nl.almelin.eetmeter.activities.MySettingsActivity;
import standin.Account;
import standin.Totp;

/**
 * Setting up two-factor authentication from the account information screen.
 */
public class TwoFactorOnboardingTest extends AppTestCase {

    /** The newest shown dialog that is not a progress dialog. */
    private static Dialog latestDialog() {
        // Robolectric lists shown dialogs in order, so walking from the end finds the newest. The
        // result is null when none was shown or all are progress dialogs.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (!(dialogs.get(i) instanceof android.app.ProgressDialog)) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** After a rotation the onboarding starts over and shows the key that it then asked for. */
    @Test
    public void aRotatedOnboardingShowsTheNewKey() {
        Account account = loggedInAccount("jan@example.org");
        MySettingsActivity settings = start(MySettingsActivity.class, new Intent());
        // The button is only tapped once the settings screen has filled in the two-factor state.
        waitUntil(() -> ((TextView) settings.findViewById(R.id.mysettings_twofactor_enabled)).getText().length() > 0);
        settings.findViewById(R.id.mysettings_twofactor_button).performClick();
        TwoFactorOnboardingActivity before = next(settings, TwoFactorOnboardingActivity.class);
        waitUntil(() -> before.findViewById(R.id.twofactor_onboarding_getsecret_secret) != null);
        // The secret the first instance asked for, kept to compare after the rotation.
        String firstSecret = account.totpSecret;

        // The recreated onboarding asks the server again, and a new secret replaces the first.
        TwoFactorOnboardingActivity onboarding = recreate(before);
        waitUntil(() -> onboarding.findViewById(R.id.twofactor_onboarding_getsecret_secret) != null);
        TextView secret = onboarding.findViewById(R.id.twofactor_onboarding_getsecret_secret);
        synchronized (server.state()) {
            assertNotEquals(firstSecret, account.totpSecret);
            // The shown key must be the newest one, not the one from before the rotation.
            assertEquals(account.totpSecret, secret.getText().toString());
        }
    }

    /**
     * A wrong code leaves two-factor off, the code from the shown secret turns it on, and the next
     * login then asks for a code.
     */
    @Test
    public void aCodeFromTheShownSecretTurnsTwoFactorOnAndTheNextLoginAsksForIt() {
        Account account = loggedInAccount("jan@example.org");
        MySettingsActivity settings = start(MySettingsActivity.class, new Intent());
        TextView state = settings.findViewById(R.id.mysettings_twofactor_enabled);
        // The test starts from two-factor off.
        waitUntil(() -> state.getText().toString().equals(settings.getString(R.string.twoFactorDisabled)));

        settings.findViewById(R.id.mysettings_twofactor_button).performClick();
        // A tap before the key has arrived (the stand-in waits on its lock) does nothing.
        TwoFactorOnboardingActivity onboarding;
        synchronized (server.state()) {
            onboarding = next(settings, TwoFactorOnboardingActivity.class);
            onboarding.findViewById(R.id.pager_next_button).performClick();
        }
        TextView nextButton = onboarding.findViewById(R.id.pager_next_button);
        // The button reads GetSecret once loading is done; the tap made under the lock did not
        // move the pager.
        waitUntil(() -> nextButton.getText().toString().equals(onboarding.getString(R.string.twoFactorOnboardingButtonTitleGetSecret)));
        nextButton.performClick();
        waitUntil(() -> onboarding.findViewById(R.id.twofactor_onboarding_getsecret_secret) != null
                && nextButton.getText().toString().equals(onboarding.getString(R.string.twoFactorOnboardingPageTitleVerify)));
        // The key on screen is what an authenticator would use. It must match the account's
        // secret, and state 1 marks it issued but not yet confirmed.
        String secret = ((TextView) onboarding.findViewById(R.id.twofactor_onboarding_getsecret_secret)).getText().toString();
        assertEquals(account.totpSecret, secret);
        assertEquals(1, account.totpState);

        // A wrong code is refused and the dialog stays; the authenticator's code turns it on.
        nextButton.performClick();
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof TwoFactorVerificationDialog);
        EditText code = dialog.findViewById(R.id.twofactor_verify_code);
        // The wrong code must differ from the real one: 654321 when the real code is 123456, else
        // 123456.
        code.setText(Totp.code(secret).equals("123456") ? "654321" : "123456");
        dialog.findViewById(R.id.twofactor_verify_ok_button).performClick();
        String invalid = onboarding.getString(R.string.twoFactorInvalidCodeMessage);
        waitUntil(() -> latestDialog() instanceof AlertDialog
                && invalid.equals(shadowOf((AlertDialog) latestDialog()).getMessage().toString()));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the error is dismissed, the verification dialog stays open and the state is still
        // 1, so another code can be tried.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(1, account.totpState);

        // Totp.code computes the current code from the shown secret.
        code.setText(Totp.code(secret));
        dialog.findViewById(R.id.twofactor_verify_ok_button).performClick();
        waitUntil(onboarding::isFinishing);
        // State 2 means two-factor is on.
        assertEquals(2, account.totpState);
        returnResult(onboarding, settings);
        // Settings shows the new state once the onboarding's result has come back.
        assertEquals(settings.getString(R.string.twoFactorEnabled), state.getText().toString());

        // The next login asks for a code.
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_emailaddress)).setText("jan@example.org");
        ((EditText) login.findViewById(R.id.login_password)).setText("Geheim123!");
        login.findViewById(R.id.login_loginbutton).performClick();
        // A new verification dialog, not the one from the setup, shows that the login now needs a
        // code.
        waitUntil(() -> latestDialog() instanceof TwoFactorVerificationDialog && latestDialog() != dialog);
        assertNotNull(latestDialog().findViewById(R.id.twofactor_verify_code));
    }
}
