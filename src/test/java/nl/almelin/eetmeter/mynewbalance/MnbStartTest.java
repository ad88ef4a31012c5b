/*
 * Drives the app's start flow end to end under Robolectric, with account records that the tests
 * set and check directly through server.state(). Each test seeds an Account, starts MainActivity,
 * then follows each screen it opens with next, taps its buttons and hands its result back with
 * returnResult, so the caller picks the following screen. Every read or change of account fields
 * holds the lock of server.state(), which the server side also takes. The onboarding test holds
 * that lock to tap before data has loaded. Reminders are checked through Robolectric shadows of
 * AlarmManager and the notification manager.
 */
package nl.almelin.eetmeter.mynewbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import androidx.viewpager2.widget.ViewPager2;

import java.util.Calendar;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import org.junit.Test;

import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.LoginActivity;
import nl.almelin.eetmeter.activities.MainActivity;
import nl.almelin.eetmeter.activities.MeasurementActivity;
import nl.almelin.eetmeter.activities.MyFoodDiaryActivity;
import nl.almelin.eetmeter.views.NumberInputView;
import standin.Account;
import standin.Dates;

/**
 * The start flow's My NewBalance branches, the onboarding and the reminders.
 */
public class MnbStartTest extends MnbTestCase {

    /**
     * ShowIntroduction with only an old measurement: the BMI request, a new measurement, then the
     * introduction, whose OK starts the onboarding.
     */
    @Test
    public void bmiRequestThenMeasurementThenIntroductionThenOnboarding() throws Exception {
        // loggedInAccount gives an account with a session, so MainActivity skips the login screen.
        // registeredAccount in the login test leads to LoginActivity instead.
        Account account = loggedInAccount("intro@example.nl");
        // Account fields are shared with the server side, so each change or read of them holds the
        // server state's lock.
        synchronized (server.state()) {
            // Status 1 is the ShowIntroduction case and 2, in later tests, is StartOnboarding. The
            // server holds 0 once the introduction is cancelled or the onboarding is saved.
            account.myNewBalanceActivationStatus = 1;
            // A measurement two months old, weight 84, leads to the BMI request before the
            // introduction. Compare the ten-day-old one in the login test, which goes straight to
            // the introduction.
            addMeasurement(account, Dates.today().minusMonths(2), 84);
        }
        MainActivity main = start(MainActivity.class, new Intent());

        MyNewBalanceRequestBmiActivity request = next(main, MyNewBalanceRequestBmiActivity.class);
        request.findViewById(R.id.mnb_requestbmi_ok).performClick();
        assertTrue(request.isFinishing());
        // The request screen closes on OK at once, and its result sent back to MainActivity makes
        // it open the measurement screen.
        returnResult(request, main);

        MeasurementActivity measurement = next(main, MeasurementActivity.class);
        ((NumberInputView) measurement.findViewById(R.id.measurement_length)).setValue(180.0);
        ((NumberInputView) measurement.findViewById(R.id.measurement_weight)).setValue(82.0);
        measurement.findViewById(R.id.measurement_donebutton).performClick();
        // The save is answered off the main thread, so the test polls until the screen closes
        // instead of asserting right after the click.
        waitUntil(measurement::isFinishing);
        returnResult(measurement, main);
        synchronized (server.state()) {
            // The old measurement plus the one just entered make two.
            assertEquals(2, account.measurements.size());
        }

        MyNewBalanceIntroActivity intro = next(main, MyNewBalanceIntroActivity.class);
        intro.findViewById(R.id.mnb_intro_ok).performClick();
        assertTrue(intro.isFinishing());
        returnResult(intro, main);

        next(main, MyNewBalanceOnboardingActivity.class);
    }

    /** Logging in with ShowIntroduction and a recent measurement offers the introduction. */
    @Test
    public void loginWithARecentMeasurementOffersTheIntroduction() throws Exception {
        Account account = registeredAccount("login@example.nl");
        synchronized (server.state()) {
            account.myNewBalanceActivationStatus = 1;
            addMeasurement(account, Dates.today().minusDays(10), 80);
        }
        MainActivity main = start(MainActivity.class, new Intent());
        LoginActivity login = next(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_emailaddress)).setText("login@example.nl");
        ((EditText) login.findViewById(R.id.login_password)).setText("Geheim123!");
        login.findViewById(R.id.login_loginbutton).performClick();

        // Here the introduction follows the login directly, with no BMI request, because the
        // seeded measurement is recent.
        MyNewBalanceIntroActivity intro = next(login, MyNewBalanceIntroActivity.class);
        intro.findViewById(R.id.mnb_intro_ok).performClick();
        returnResult(intro, login);
        next(login, MyNewBalanceOnboardingActivity.class);
    }

    /** Cancelling the BMI request ends the introduction on the server and goes to the diary. */
    @Test
    public void cancelledBmiRequestEndsTheIntroduction() throws Exception {
        Account account = loggedInAccount("cancel@example.nl");
        synchronized (server.state()) {
            account.myNewBalanceActivationStatus = 1;
        }
        MainActivity main = start(MainActivity.class, new Intent());

        MyNewBalanceRequestBmiActivity request = next(main, MyNewBalanceRequestBmiActivity.class);
        request.findViewById(R.id.mnb_requestbmi_cancel).performClick();
        // Cancel resets the status on the server before the screen closes, so the test waits for
        // the close and then expects status 0.
        waitUntil(request::isFinishing);
        synchronized (server.state()) {
            assertEquals(0, account.myNewBalanceActivationStatus);
        }
        returnResult(request, main);

        // startedIntent takes the intent MainActivity started after the answer, and it must name
        // the food diary.
        assertEquals(MyFoodDiaryActivity.class.getName(), startedIntent(main).getComponent().getClassName());
        // The resume that follows the answer starts no second screen.
        for (long quiet = System.currentTimeMillis() + 1000; System.currentTimeMillis() < quiet; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After a second of idling the main looper every 10 ms, nothing further has been started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * StartOnboarding goes straight to the onboarding. Its eight pages are filled in and saved in
     * one chain; the menu status then offers My NewBalance, the daily reminder is set and the
     * overview opens.
     */
    @Test
    public void onboardingSavesTheProgramAndOpensTheOverview() throws Exception {
        Account account = loggedInAccount("onboarding@example.nl");
        synchronized (server.state()) {
            // Status 2 sends MainActivity straight to the onboarding, with no BMI request or
            // introduction.
            account.myNewBalanceActivationStatus = 2;
        }
        MainActivity main = start(MainActivity.class, new Intent());
        // Waiting for the launch before taking the lock lets MainActivity's own server calls
        // finish first.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // A tap before the measurements have arrived (the stand-in waits on its lock) does nothing.
        MyNewBalanceOnboardingActivity onboarding;
        synchronized (server.state()) {
            onboarding = next(main, MyNewBalanceOnboardingActivity.class);
            onboarding.findViewById(R.id.pager_next_button).performClick();
        }
        ViewPager2 pager = onboarding.findViewById(R.id.pager);
        // The adapter and the goal field only appear once the measurements have arrived. The tap
        // made under the lock left the pager on its first page.
        waitUntil(() -> pager.getAdapter() != null && onboarding.findViewById(R.id.onboardingGoal) != null);
        assertEquals(8, pager.getAdapter().getItemCount());

        Button next = onboarding.findViewById(R.id.pager_next_button);
        // Seven taps move from page 0 to page 7, the last of eight. Idling the looper after each
        // tap lets the pager settle before the next one.
        for (int page = 1; page < 8; page++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Turns on the daily reminder, later seen as SendDailyPush and as one scheduled alarm.
        onboarding.findViewById(R.id.onboardingSendDailyPush).performClick();
        ((NumberInputView) onboarding.findViewById(R.id.onboardingLength)).setValue(180.0);
        ((NumberInputView) onboarding.findViewById(R.id.onboardingWeight)).setValue(81.0);
        ((EditText) onboarding.findViewById(R.id.onboardingGoal)).setText("Elke dag twee stuks fruit");
        // The first try fails on the server; the next tap sends the configuration again.
        synchronized (server.state()) {
            // A non-null serverMessage makes the save fail. The wait below ends when a shown
            // dialog is not the progress dialog, that is, the error.
            server.state().serverMessage = "Onderhoud";
        }
        next.performClick();
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        synchronized (server.state()) {
            server.state().serverMessage = null;
        }
        // With the message cleared, this second tap on the last page sends the configuration again
        // and succeeds.
        next.performClick();
        waitUntil(onboarding::isFinishing);

        synchronized (server.state()) {
            // The one save stored the configuration, a measurement from the length and weight
            // fields, and the goal, and it reset the status to 0.
            assertTrue(account.myNewBalanceConfiguration.getBoolean("UseMyNewBalance"));
            assertTrue(account.myNewBalanceConfiguration.getBoolean("SendDailyPush"));
            assertEquals(0, account.myNewBalanceActivationStatus);
            // The account had no measurements before, so the first one is the 81 entered in the
            // onboarding.
            assertEquals(81.0, account.measurements.values().iterator().next().getDouble("Weight"), 0.001);
            assertEquals("Elke dag twee stuks fruit", account.myNewBalanceGoal.getString("Goal"));
        }
        assertTrue(MyApplication.getApplication().getClient().myNewBalanceMenuStatus().showItem);
        // Only the daily reminder was switched on, so exactly one alarm is set.
        assertEquals(1, shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        returnResult(onboarding, main);
        MyNewBalanceOverviewActivity overview = next(main, MyNewBalanceOverviewActivity.class);
        // The overview opens on the program's first week.
        waitForPage(overview, "Week 1");
    }

    /** A rotation keeps the onboarding's pages and what was typed in them. */
    @Test
    public void aRotatedOnboardingKeepsItsPagesAndSaves() throws Exception {
        Account account = loggedInAccount("rotate@example.nl");
        synchronized (server.state()) {
            account.myNewBalanceActivationStatus = 2;
        }
        MainActivity main = start(MainActivity.class, new Intent());
        MyNewBalanceOnboardingActivity before = next(main, MyNewBalanceOnboardingActivity.class);
        waitUntil(() -> before.findViewById(R.id.onboardingGoal) != null);
        ((EditText) before.findViewById(R.id.onboardingGoal)).setText("Elke dag een appel");

        // recreate plays a rotation, and the new instance must still hold the typed goal.
        MyNewBalanceOnboardingActivity onboarding = recreate(before);
        ViewPager2 pager = onboarding.findViewById(R.id.pager);
        waitUntil(() -> pager.getAdapter() != null);
        // Jumping straight to the last page and tapping next saves without visiting the others.
        // The saved goal shows that the recreated instance kept the text.
        pager.setCurrentItem(pager.getAdapter().getItemCount() - 1);
        onboarding.findViewById(R.id.pager_next_button).performClick();
        waitUntil(onboarding::isFinishing);
        synchronized (server.state()) {
            assertEquals("Elke dag een appel", account.myNewBalanceGoal.getString("Goal"));
        }
    }

    /**
     * The start flow sets the reminders of the configuration; the weekly one, when it goes off,
     * shows a notification that opens the overview through MainActivity. Switching the program
     * off there cancels the reminders.
     */
    @Test
    public void remindersAreSetAndOpenTheOverviewUntilTheProgramIsSwitchedOff() throws Exception {
        // The reminder settings are put in the account's configuration before start, which reads
        // them and schedules the alarms.
        Account account = mnbAccount("reminders@example.nl", 10);
        synchronized (server.state()) {
            JSONObject c = account.myNewBalanceConfiguration;
            // Times are minutes after midnight, so 20 * 60 = 1200 is 20:00.
            c.put("SendDailyPush", true).put("DailyPushTime", 20 * 60);
            // WeeklyPushDay 3 is checked below as Wednesday, and 8 * 60 + 30 = 510 minutes is
            // 08:30.
            c.put("SendWeeklyPush", true).put("WeeklyPushDay", 3).put("WeeklyPushTime", 8 * 60 + 30);
        }
        MainActivity main = start(MainActivity.class, new Intent());
        // The screen that the start flow opens is taken off the queue unchecked; only the alarms
        // matter here.
        startedIntent(main);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        // Both reminders are on, so two repeating alarms are set.
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm weekly = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(alarm.getTriggerAtMs());
            // The weekly alarm is told apart from the daily one by its seven-day repeat interval.
            if (alarm.getIntervalMs() == 7 * AlarmManager.INTERVAL_DAY) {
                weekly = alarm;
                assertEquals(Calendar.WEDNESDAY, time.get(Calendar.DAY_OF_WEEK));
                assertEquals(8, time.get(Calendar.HOUR_OF_DAY));
                assertEquals(30, time.get(Calendar.MINUTE));
            } else {
                assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
                assertEquals(20, time.get(Calendar.HOUR_OF_DAY));
            }
        }

        Intent alarmIntent = shadowOf(weekly.operation).getSavedIntent();
        // The alarm's saved intent is handed to the receiver directly, as if the alarm had gone
        // off.
        new NotificationManager.AlarmReceiver().onReceive(context(), alarmIntent);
        ShadowNotificationManager notifications = shadowOf((android.app.NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.getAllNotifications().size());
        // The notification's content intent is what a tap on it would start.
        Intent tapped = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();

        // MainActivity started with that intent goes to the overview.
        MainActivity fromNotification = start(MainActivity.class, tapped);
        MyNewBalanceOverviewActivity overview = next(fromNotification, MyNewBalanceOverviewActivity.class);
        // The overview now shows this account's second week.
        waitForPage(overview, "Week 2");

        // Following the off link switches the program off on the server and must also cancel both
        // alarms.
        tapLink(overview, "mnb://off");
        waitForPage(overview, "Mijn balans staat uit");
        synchronized (server.state()) {
            assertFalse(account.myNewBalanceConfiguration.getBoolean("UseMyNewBalance"));
        }
        // Both the daily and the weekly alarm are gone.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
