/*
 * Drives the account screens through the app under Robolectric, talking to the local test server,
 * and checks both what the screens show and what the server's account records hold afterwards.
 * Helpers stand in for the user: they type into fields, tick compound checkbox views, pick from a
 * ListSelectorActivity (started with next and answered with returnResult), set a spinner date
 * dialog and tap the sliding menu. Alerts are awaited with waitUntil and closed with OK before the
 * next step. Server state is read and changed only inside synchronized blocks on server.state(),
 * since the server answers the app's requests on its own threads.
 */
package nl.almelin.eetmeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import com.tsongkha.spinnerdatepicker.DatePicker;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.AppTestCase;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.UserSettings;
import nl.almelin.eetmeter.dao.ConsumptionDayNote;
import nl.almelin.eetmeter.dataobjects.GenderType;
import nl.almelin.eetmeter.mynewbalance.MyNewBalanceOnboardingActivity;
import nl.almelin.eetmeter.twoFactor.TwoFactorVerificationDialog;
import nl.almelin.eetmeter.views.TitleBarView;
import standin.Account;
import standin.AccountRoutes;
import standin.Totp;

/**
 * The account jobs: log in (wrong password, two-factor), register, forgotten password, log out
 * and the account information screen.
 */
public class AccountTest extends AppTestCase {

    /**
     * The same password that registeredAccount gives every account it creates.
     */
    private static final String PASSWORD = "Geheim123!";

    /** The newest shown dialog that is not a progress dialog. */
    private static Dialog latestDialog() {
        // Walks from the newest shown dialog back, skipping ProgressDialogs so that a request's
        // progress dialog shown after an alert does not hide it; null when no other dialog was
        // shown.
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
        // latestDialog is evaluated again on each pass, because the alert appears only after the
        // request's answer has been handled on the main looper.
        waitUntil(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
                && message.equals(shadowOf((AlertDialog) latestDialog()).getMessage().toString()));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the OK button's handler and whatever it posts before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void check(Activity activity, int checkBoxViewId) {
        // The view is a compound view; the click goes to its inner checkbox so that the view's own
        // listener sees the change.
        activity.findViewById(checkBoxViewId).findViewById(R.id.checkboxview_checkbox).performClick();
    }

    /** Opens a ListSelectorView's list, picks the row with the key and hands the choice back. */
    private void choose(Activity activity, int selectorId, String key) {
        // Clicking the value view makes the activity start a ListSelectorActivity, which next
        // waits for and starts.
        activity.findViewById(selectorId).findViewById(R.id.listselectorview_valueview).performClick();
        ListSelectorActivity selector = next(activity, ListSelectorActivity.class);
        ListView list = selector.findViewById(R.id.listselector_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows carry their item's key as tag. The loop does not stop at a match, so every row
            // with that key is clicked; with no match nothing is clicked and the assertion below
            // fails.
            if (key.equals(row.getTag())) {
                list.performItemClick(row, i, i);
            }
        }
        assertTrue(selector.isFinishing());
        // The selector's result goes back to the screen that opened it.
        returnResult(selector, activity);
    }

    /** Picks a date in a DatePickerView's dialog; month is 1-based. */
    private static void pickDate(Activity activity, int datePickerViewId, int year, int month, int day) {
        activity.findViewById(datePickerViewId).findViewById(R.id.datepickerview_dateview).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        // The picker's children are taken as day (0), month (1) and year (2), and the month
        // spinner is 0-based: 1975, 3, 9 sets year 1975, month index 2 and day 9.
        ViewGroup picker = findPicker(dialog.getWindow().getDecorView());
        ((NumberPicker) picker.getChildAt(2)).setValue(year);
        ((NumberPicker) picker.getChildAt(1)).setValue(month - 1);
        ((NumberPicker) picker.getChildAt(0)).setValue(day);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static ViewGroup findPicker(View view) {
        // Depth-first search of the dialog's view tree; the first DatePicker found is returned,
        // null when there is none.
        if (view instanceof DatePicker) {
            return (ViewGroup) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewGroup found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void typeNumber(Activity activity, int numberInputViewId, String text) {
        ((EditText) activity.findViewById(numberInputViewId).findViewById(R.id.numberinputview_editview)).setText(text);
    }

    /** Starts the app with a stored token; the start flow lands on the food diary. */
    private MyFoodDiaryActivity openDiary(String email) {
        // With the token stored and the news date set to now, MainActivity skips both login and
        // news and starts the food diary directly.
        loggedInAccount(email);
        UserSettings.setLastNewsDate(new Date());
        MainActivity main = start(MainActivity.class, new Intent());
        return next(main, MyFoodDiaryActivity.class);
    }

    /** Taps the menu item with the title in the sliding menu of a menu screen. */
    private static void tapMenuItem(MenuActivity activity, int titleId) {
        // The left title bar button is only tapped while the menu is closed.
        if (!activity.getSlidingMenu().isMenuShowing()) {
            ((TitleBarView) activity.findViewById(R.id.title_bar)).getLeftButton().performClick();
        }
        ListView menu = activity.findViewById(R.id.menu_listview);
        String title = activity.getString(titleId);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            // Rows are matched by their shown title; the first match is clicked and the search
            // stops, and a missing title fails the test.
            if (title.equals(((TextView) row.findViewById(R.id.menulistitem_title)).getText().toString())) {
                menu.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Waits for the login to end, and for the start flow to land on the food diary. */
    private void finishLogin(MainActivity main, LoginActivity login) {
        // The news message has been read before: the start flow does not show it again.
        UserSettings.setLastNewsDate(new Date());
        // The login screen finishes only after the server accepted the login; its result then goes
        // to MainActivity, which goes on to the diary.
        waitUntil(login::isFinishing);
        returnResult(login, main);
        next(main, MyFoodDiaryActivity.class);
    }

    @Test
    public void loginRefusesAWrongPasswordAndAsksTheTwoFactorCode() {
        Account account = registeredAccount("jan@example.org");
        String secret = Totp.newSecret();
        synchronized (server.state()) {
            // With a secret and totpState 2 the server asks for a code after the right password,
            // as the steps below show.
            account.totpSecret = secret;
            account.totpState = 2;
        }
        // No token is stored, so MainActivity sends the app to the login screen.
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
        // A wrong code keeps the dialog open and gives no token, so the user can try again.
        assertTrue(codeDialog.isShowing());
        assertTrue(account.tokens.isEmpty());

        ((TextView) codeDialog.findViewById(R.id.twofactor_verify_code)).setText(Totp.code(secret));
        codeDialog.findViewById(R.id.twofactor_verify_ok_button).performClick();
        finishLogin(main, login);
        assertEquals(1, account.tokens.size());
        // Exactly one token was issued, and it is the one the app stored.
        assertTrue(account.tokens.containsKey(UserSettings.getUserToken()));
    }

    @Test
    public void registerWalksTheWizardWithItsChecksAndTheNewAccountLogsIn() {
        MainActivity main = start(MainActivity.class, new Intent());
        LoginActivity login = next(main, LoginActivity.class);
        login.findViewById(R.id.login_registerbutton).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);

        // Step 1: e-mail address and name; male hides the pregnancy questions, ticked while female.
        register.findViewById(R.id.register_step1_button_next).performClick();
        // An empty e-mail address is refused first, then a missing first name, each with its own
        // alert.
        confirmAlert(register, R.string.enteremailaddress);
        type(register, R.id.register_emailAddress, "piet@example.org");
        register.findViewById(R.id.register_step1_button_next).performClick();
        confirmAlert(register, R.string.enterfirstname);
        type(register, R.id.register_firstName, "Piet");
        type(register, R.id.register_prefix, "de");
        type(register, R.id.register_surname, "Vries");
        choose(register, R.id.register_gender, "v");
        check(register, R.id.register_pregnant);
        // Ticking pregnant while female and then choosing male hides the section; the server later
        // records pregnant as false.
        choose(register, R.id.register_gender, "m");
        assertEquals(View.GONE, register.findViewById(R.id.register_sectionPregnant).getVisibility());
        register.findViewById(R.id.register_step1_button_next).performClick();

        // Step 2: date of birth, length, weight, movement; he eats no fish.
        pickDate(register, R.id.register_dateOfBirth, 1975, 3, 9);
        typeNumber(register, R.id.register_length, "182");
        typeNumber(register, R.id.register_weight, "84.5");
        choose(register, R.id.register_movement, "1");
        // Ticking this box leaves eatsFish false on the server, as the check further on shows.
        check(register, R.id.register_eatsFish);
        register.findViewById(R.id.register_step2_button_next).performClick();

        // Step 3 (My NewBalance is offered): not used.
        assertEquals(View.VISIBLE, register.findViewById(R.id.register_step3).getVisibility());
        // Going on from step 3 without choosing My NewBalance leaves myNewBalanceActivationStatus
        // at 0 on the server.
        register.findViewById(R.id.register_step3_button_next).performClick();

        // Step 4: the password rules.
        type(register, R.id.register_password, "Kort1");
        // Each refused password gives the rules alert and keeps the wizard on step 4; Wachtwoord7,
        // typed twice, passes.
        register.findViewById(R.id.register_step4_button_next).performClick();
        confirmAlert(register, R.string.passwordsRulesDoNotApply);
        type(register, R.id.register_password, "zonderhoofdletter1");
        register.findViewById(R.id.register_step4_button_next).performClick();
        confirmAlert(register, R.string.passwordsRulesDoNotApply);
        type(register, R.id.register_password, "Wachtwoord7");
        type(register, R.id.register_repeat_password, "Wachtwoord7");
        register.findViewById(R.id.register_step4_button_next).performClick();

        register.findViewById(R.id.register_step5_button_ok).performClick();
        confirmAlert(register, R.string.registerSuccess);
        assertTrue(register.isFinishing());

        Account stored;
        synchronized (server.state()) {
            stored = server.state().accountWithEmail("piet@example.org");
        }
        assertEquals("Wachtwoord7", stored.password);
        assertEquals("Piet de Vries", stored.firstName + " " + stored.prefix + " " + stored.surname);
        assertEquals(LocalDate.of(1975, 3, 9), stored.dateOfBirth);
        // Gender key "m" reaches the server as 0; in the account information test "v" reaches it
        // as 1.
        assertEquals(0, stored.gender);
        assertFalse(stored.pregnant);
        // Movement key "1" reaches the server as true.
        assertTrue(stored.movement);
        assertEquals(182, stored.length);
        assertEquals(84.5, stored.weight, 0.001);
        assertTrue(stored.eatsMeat);
        assertFalse(stored.eatsFish);
        assertEquals(0, stored.myNewBalanceActivationStatus);

        // Back on the login screen, the new account logs in with its own password.
        returnResult(register, login);
        type(login, R.id.login_emailaddress, "piet@example.org");
        type(login, R.id.login_password, "Wachtwoord7");
        login.findViewById(R.id.login_loginbutton).performClick();
        finishLogin(main, login);
        // The client's account is filled from the server after login, so its surname, gender and
        // length match what the wizard sent.
        nl.almelin.eetmeter.dataobjects.Account account = MyApplication.getApplication().getClient().account();
        assertEquals("Vries", account.surname);
        assertEquals(GenderType.Male, account.gender);
        assertEquals(182, account.length.intValue());
    }

    @Test
    public void forgottenPasswordAnswersForAKnownAndAnUnknownAddress() {
        Account account = registeredAccount("jan@example.org");
        MainActivity main = start(MainActivity.class, new Intent());
        LoginActivity login = next(main, LoginActivity.class);

        login.findViewById(R.id.login_forgotpassword).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.forgotpassword_emailaddress, "jan@example.org");
        forgot.findViewById(R.id.forgotpassword_sendbutton).performClick();
        confirmAlert(forgot, R.string.forgotpasswordsuccess);
        assertTrue(forgot.isFinishing());
        // A known address makes the server count one password request and the screen closes.
        assertEquals(1, account.passwordRequests);

        // The login screen is still open, so it starts a new forgotten password screen.
        login.findViewById(R.id.login_forgotpassword).performClick();
        forgot = next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.forgotpassword_emailaddress, "onbekend@example.org");
        forgot.findViewById(R.id.forgotpassword_sendbutton).performClick();
        confirmAlert(forgot, R.string.serverMessage);
        // For an unknown address the server's message is shown and the screen stays open, so the
        // address can be corrected.
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void logoutWarnsAboutUnsyncedItemsAndReturnsToTheLoginScreen() {
        MyFoodDiaryActivity diary = openDiary("jan@example.org");
        Account account;
        synchronized (server.state()) {
            account = server.state().accountWithEmail("jan@example.org");
        }

        // A day note written while the server is away stays in the local store, waiting for sync.
        synchronized (server.state()) {
            // While serverMessage is set, the sync that storing the note starts gets an error
            // answer; the test waits for the client's log line of that error before clearing it,
            // so the note is still waiting.
            server.state().serverMessage = "Onderhoud";
        }
        ConsumptionDayNote note = new ConsumptionDayNote();
        note.setConsumptionDate(DateUtilities.toIntDate(DateUtilities.day()));
        note.setNote("Verjaardag");
        MyApplication.getApplication().getDataStore().setConsumptionDayNote(note);
        waitUntil(() -> ShadowLog.getLogsForTag("ServiceClient").stream().anyMatch(l -> l.msg.contains("Error response in trigger sync")));
        synchronized (server.state()) {
            server.state().serverMessage = null;
        }

        // The logout item is reached through the my profile item, so both are tapped in this
        // order.
        tapMenuItem(diary, R.string.menuitem_myprofile);
        tapMenuItem(diary, R.string.menuitem_myprofile_logout);
        AlertDialog warning = (AlertDialog) latestDialog();
        // With items waiting, logout warns first instead of asking the plain logout question.
        assertEquals(diary.getString(R.string.logoutAlertNotSynced), shadowOf(warning).getMessage().toString());
        // Cancel sends the waiting note.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Both conditions are needed: the server holds the note and the client has nothing left to
        // sync.
        waitUntil(() -> !account.consumptionDayNotes.isEmpty() && !MyApplication.getApplication().getClient().hasItemsToSync());

        // Nothing is waiting now, so logout asks the plain question and closes the diary.
        tapMenuItem(diary, R.string.menuitem_myprofile_logout);
        confirmAlert(diary, R.string.logoutAlert);
        assertTrue(diary.isFinishing());
        assertFalse(UserSettings.hasUserToken());
        // Logout clears the local note as well as the stored token.
        assertNull(MyApplication.getApplication().getDataStore().consumptionDayNote(note.getConsumptionDate().intValue()));
        // The diary hands over to MainActivity, which without a token goes to the login screen.
        MainActivity main = next(diary, MainActivity.class);
        next(main, LoginActivity.class);
    }

    @Test
    public void accountInformationSavesTheProfileChecksTheOldPasswordAndTurnsTwoFactorOff() {
        MyFoodDiaryActivity diary = openDiary("jan@example.org");
        Account account;
        synchronized (server.state()) {
            account = server.state().accountWithEmail("jan@example.org");
            account.totpSecret = Totp.newSecret();
            account.totpState = 2;
            // Set only on the server after the diary opened; after the profile save the client's
            // account holds it too.
            account.useMultipleSnackPeriods = true;
        }
        tapMenuItem(diary, R.string.menuitem_myprofile);
        tapMenuItem(diary, R.string.menuitem_myprofile_accountinformation);
        MySettingsActivity settings = next(diary, MySettingsActivity.class);
        EditText surname = settings.findViewById(R.id.mysettings_surname);
        // The screen fills its fields from the server's answer; waiting for the surname makes sure
        // the edits below are not overwritten.
        waitUntil(() -> surname.getText().toString().equals("Jansen"));

        // The profile: a new surname, gender and weight.
        surname.setText("Janssen");
        choose(settings, R.id.mysettings_gender, "v");
        typeNumber(settings, R.id.mysettings_weight, "78.5");
        settings.findViewById(R.id.mysettings_updateaccountbutton).performClick();
        confirmAlert(settings, R.string.changeaccountsuccess);
        assertEquals("Janssen", account.surname);
        assertEquals(1, account.gender);
        assertEquals(78.5, account.weight, 0.001);
        // The date of birth, not edited, keeps its registered value.
        assertEquals(LocalDate.of(1980, 5, 17), account.dateOfBirth);
        assertTrue(MyApplication.getApplication().getClient().account().useMultipleSnackPeriods);

        // The password: a wrong old one is refused, the right one changes it.
        type(settings, R.id.mysettings_oldpassword, "Verkeerd123");
        type(settings, R.id.mysettings_newpassword, "Nieuw2026x");
        type(settings, R.id.mysettings_repeatpassword, "Nieuw2026x");
        settings.findViewById(R.id.mysettings_changepasswordbutton).performClick();
        // The refused change leaves the password on the server as it was; the new password fields
        // keep their text for the next try.
        confirmAlert(settings, R.string.passwordchangedfailed);
        assertEquals(PASSWORD, account.password);
        type(settings, R.id.mysettings_oldpassword, PASSWORD);
        settings.findViewById(R.id.mysettings_changepasswordbutton).performClick();
        confirmAlert(settings, R.string.passwordchangedsuccess);
        assertEquals("Nieuw2026x", account.password);

        // Two-factor is on; turning it off asks first.
        TextView twoFactor = settings.findViewById(R.id.mysettings_twofactor_enabled);
        assertEquals(settings.getString(R.string.twoFactorEnabled), twoFactor.getText().toString());
        settings.findViewById(R.id.mysettings_twofactor_button).performClick();
        // OK on the confirmation turns two-factor off at the server, and the label changes only
        // after that answer.
        confirmAlert(settings, R.string.twoFactorDeactivateConfirmMessage);
        waitUntil(() -> account.totpState == 0);
        assertEquals(settings.getString(R.string.twoFactorDisabled), twoFactor.getText().toString());
    }

    @Test
    public void deletingTheAccountNeedsThePasswordAndLogsOut() {
        Account account = loggedInAccount("jan@example.org");
        // MySettingsActivity is started directly, so it has no parent screen; the e-mail address
        // field fills once the account has loaded.
        MySettingsActivity settings = start(MySettingsActivity.class, new Intent());
        EditText email = settings.findViewById(R.id.mysettings_emailaddress);
        waitUntil(() -> email.getText().length() > 0);

        type(settings, R.id.mysettings_deleteaccountpassword, "Verkeerd123");
        settings.findViewById(R.id.mysettings_deleteaccountbutton).performClick();
        // A wrong password gives the failure alert and keeps the account and the screen.
        confirmAlert(settings, R.string.deleteaccountfailed);
        assertFalse(settings.isFinishing());

        type(settings, R.id.mysettings_deleteaccountpassword, PASSWORD);
        settings.findViewById(R.id.mysettings_deleteaccountbutton).performClick();
        confirmAlert(settings, R.string.deleteaccountsuccess);
        assertTrue(settings.isFinishing());
        // A deleted account also logs out: the stored token is removed and the server no longer
        // has the account.
        assertFalse(UserSettings.hasUserToken());
        synchronized (server.state()) {
            assertNull(server.state().accountWithEmail("jan@example.org"));
        }

        MainActivity main = next(settings, MainActivity.class);
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.login_emailaddress, "jan@example.org");
        type(login, R.id.login_password, PASSWORD);
        login.findViewById(R.id.login_loginbutton).performClick();
        confirmAlert(login, R.string.invalidUsernameOrPassword);
        // The old credentials are refused, and the removed account holds no tokens.
        assertTrue(account.tokens.isEmpty());
    }

    @Test
    public void accountInformationStartsMyNewBalanceAndSavesItsReminders() throws Exception {
        Account account = loggedInAccount("jan@example.org");
        MySettingsActivity settings = start(MySettingsActivity.class, new Intent());
        View inactive = settings.findViewById(R.id.mySettings_MyNewBalance_InActive);
        // The inactive section shows once the screen has loaded the account's My NewBalance
        // configuration.
        waitUntil(() -> inactive.getVisibility() == View.VISIBLE);

        // Turning it on starts the onboarding, which switches it on at the server.
        check(settings, R.id.mySettings_mnb_UseMyNewBalance);
        settings.findViewById(R.id.mySettings_mnb_ActivateButton).performClick();
        // The onboarding is not run: the test writes the configuration that it would leave at the
        // server and hands RESULT_OK straight to the settings screen.
        Intent onboarding = shadowOf(settings).getNextStartedActivity();
        assertEquals(MyNewBalanceOnboardingActivity.class.getName(), onboarding.getComponent().getClassName());
        synchronized (server.state()) {
            AccountRoutes.configuration(account).put("UseMyNewBalance", true).put("Status", 1);
        }
        shadowOf(settings).receiveResult(onboarding, Activity.RESULT_OK, null);
        View active = settings.findViewById(R.id.mySettings_MyNewBalance_Active);
        // After the result the screen reloads the configuration and shows the active section.
        waitUntil(() -> active.getVisibility() == View.VISIBLE);

        // The reminders: weigh on Thursday, a weekly reminder on Wednesday and a daily one.
        choose(settings, R.id.mysettings_mnb_MeasurementDay, "4");
        check(settings, R.id.mysettings_mnb_SendWeeklyPush);
        choose(settings, R.id.mysettings_mnb_WeeklyPushDay, "3");
        check(settings, R.id.mysettings_mnb_SendDailyPush);
        settings.findViewById(R.id.mysettings_mnb_update_button).performClick();
        confirmAlert(settings, R.string.changeaccountsuccess);
        JSONObject configuration;
        synchronized (server.state()) {
            configuration = AccountRoutes.configuration(account);
        }
        // The selector keys reach the server unchanged as numbers: "4" becomes MeasurementDay 4
        // and "3" WeeklyPushDay 3.
        assertEquals(4, configuration.getInt("MeasurementDay"));
        assertTrue(configuration.getBoolean("SendWeeklyPush"));
        assertEquals(3, configuration.getInt("WeeklyPushDay"));
        assertTrue(configuration.getBoolean("SendDailyPush"));
        // The update keeps the UseMyNewBalance value set during onboarding.
        assertTrue(configuration.getBoolean("UseMyNewBalance"));
    }
}
