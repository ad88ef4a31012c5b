/*
 * Checks the rules the My NewBalance screens rely on: when the program is offered, when a BMI
 * measurement counts as recent, which week a day belongs to, and how reminder alarms are
 * scheduled. It runs under Robolectric so the AlarmManager is shadowed, and scheduled alarms can
 * be read back. Days are built with DateUtilities and passed to weeks and measurements as int
 * dates.
 */
package nl.almelin.eetmeter.mynewbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.dataobjects.Account;
import nl.almelin.eetmeter.dataobjects.BmiMeasurement;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceConfiguration;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceWeek;

/**
 * The rules the My NewBalance screens rest on: when the program is offered, when a BMI
 * measurement counts as recent, which week a day falls in, and when the reminders go off.
 */
@RunWith(RobolectricTestRunner.class)
public class MnbRulesTest {

    @Test
    public void availabilityAndRecentMeasurement() {
        Account account = new Account();
        assertFalse(MyNewBalanceHelper.myNewBalanceIsAvailable(null));
        // A new account, with its flag not set, is treated like no account at all; only an
        // explicit true makes the program available.
        assertFalse(MyNewBalanceHelper.myNewBalanceIsAvailable(account));
        account.isMyNewBalanceAvailable = false;
        assertFalse(MyNewBalanceHelper.myNewBalanceIsAvailable(account));
        account.isMyNewBalanceAvailable = true;
        assertTrue(MyNewBalanceHelper.myNewBalanceIsAvailable(account));

        Date today = DateUtilities.day();
        BmiMeasurement recent = measurement(DateUtilities.addDays(today, -20));
        // The old measurement lies one month and one day back, just outside the recent window,
        // while the recent one lies 20 days back.
        BmiMeasurement old = measurement(DateUtilities.addDays(DateUtilities.addMonths(today, -1), -1));
        // An empty list counts as having no recent measurement.
        assertTrue(MyNewBalanceHelper.noRecentBmiMeasurement(new ArrayList<>()));
        assertTrue(MyNewBalanceHelper.noRecentBmiMeasurement(Arrays.asList(old)));
        // The list comes newest first: only the first measurement counts.
        assertFalse(MyNewBalanceHelper.noRecentBmiMeasurement(Arrays.asList(recent, old)));
    }

    @Test
    public void aDayFallsInTheLastWeekThatStartedOnOrBeforeIt() {
        Date start = DateUtilities.fromIntDate(20261102);
        List<MyNewBalanceWeek> weeks = new ArrayList<>();
        // The weeks start on start, start + 7 and start + 14, numbered 1 to 3.
        for (int i = 0; i < 3; i++) {
            MyNewBalanceWeek week = new MyNewBalanceWeek();
            week.startOfWeek = i + 1;
            week.measurementDate = DateUtilities.toIntDate(DateUtilities.addDays(start, 7 * i));
            weeks.add(week);
        }
        // Three days before the first week still maps to week 1. Day 6 is week 1's last day, and
        // day 7 opens week 2. Day 30, past the last start, maps to week 3.
        assertEquals(1, (int) MyNewBalanceHelper.getMyNewBalanceWeek(DateUtilities.addDays(start, -3), weeks).startOfWeek);
        assertEquals(1, (int) MyNewBalanceHelper.getMyNewBalanceWeek(DateUtilities.addDays(start, 6), weeks).startOfWeek);
        assertEquals(2, (int) MyNewBalanceHelper.getMyNewBalanceWeek(DateUtilities.addDays(start, 7), weeks).startOfWeek);
        assertEquals(3, (int) MyNewBalanceHelper.getMyNewBalanceWeek(DateUtilities.addDays(start, 30), weeks).startOfWeek);
    }

    /**
     * A reminder goes off at the next moment of its time (and weekday); one whose moment today
     * has passed goes off tomorrow or next week. Nothing is set while the program is off.
     */
    @Test
    public void reminderTimes() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        MyNewBalanceConfiguration c = new MyNewBalanceConfiguration();
        c.useMyNewBalance = true;
        c.sendDailyPush = true;
        // Push times are minutes after midnight, so 0 is midnight. Today's midnight has already
        // passed, so each reminder must go off at its next occurrence.
        c.dailyPushTime = 0;
        c.sendWeeklyPush = true;
        c.weeklyPushDay = DateUtilities.dotNetDayOfWeek(DateUtilities.day());
        c.weeklyPushTime = 0;
        new NotificationManager(context).scheduleNotifications(c);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // The daily alarm repeats every INTERVAL_DAY and is expected tomorrow; the weekly one
            // falls on today's weekday, so it is expected seven days on.
            int days = alarm.getIntervalMs() == AlarmManager.INTERVAL_DAY ? 1 : 7;
            assertEquals(DateUtilities.addDays(DateUtilities.day(), days).getTime(), alarm.getTriggerAtMs());
        }

        c.sendDailyPush = false;
        // % 7 wraps the weekday two days ahead into 0–6, for example 6 + 2 gives 1.
        c.weeklyPushDay = (c.weeklyPushDay + 2) % 7;
        // 23 * 60 + 59 = 1439 minutes, which is the 23:59 checked below.
        c.weeklyPushTime = 23 * 60 + 59;
        new NotificationManager(context).scheduleNotifications(c);
        // With the daily push off, scheduling again leaves only the weekly alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        assertEquals(DateUtilities.toIntDate(DateUtilities.addDays(DateUtilities.day(), 2)), DateUtilities.toIntDate(time.getTime()));
        assertEquals(23, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, time.get(Calendar.MINUTE));

        c.useMyNewBalance = false;
        new NotificationManager(context).scheduleNotifications(c);
        // Turning the program off removes every alarm.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    /**
     * Only the date is set, as an int date, since that is all the recent-measurement rule looks
     * at.
     */
    private static BmiMeasurement measurement(Date day) {
        BmiMeasurement m = new BmiMeasurement();
        m.setDate(DateUtilities.toIntDate(day));
        return m;
    }
}
