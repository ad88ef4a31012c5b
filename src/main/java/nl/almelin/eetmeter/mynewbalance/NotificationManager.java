package nl.almelin.eetmeter.mynewbalance;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.MainActivity;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceConfiguration;

/**
 * Schedules the daily and weekly My NewBalance reminders with the AlarmManager. When an alarm
 * goes off, AlarmReceiver shows the notification, which opens the My NewBalance overview.
 * Not to be confused with android.app.NotificationManager, which is used here by its full name.
 */
public class NotificationManager {

    /**
     * Changing this id creates a new channel, and the user's settings for the old one no longer
     * apply.
     */
    private static final String CHANNEL_ID = "mynewbalance_reminders";
    /**
     * The intent extra that tells AlarmReceiver which reminder fired.
     */
    private static final String EXTRA_REMINDER = "NotificationManager.reminder";

    /**
     * These values also serve as PendingIntent request codes and notification ids, so they must
     * stay distinct. Otherwise the daily and weekly alarms would replace each other.
     */
    private static final int REMINDER_DAILY = 1;
    private static final int REMINDER_WEEKLY = 2;

    private final Context mContext;

    public NotificationManager(Context context) {
        mContext = context;
    }

    /**
     * Sets the reminders the configuration asks for and cancels the others. Nothing is scheduled
     * while My NewBalance is not in use. Times are minutes after midnight; the weekly day is
     * numbered from Sunday (0) to Saturday (6).
     */
    public void scheduleNotifications(MyNewBalanceConfiguration configuration) {
        // A null flag counts as not using My NewBalance, so both reminders are cancelled.
        boolean useMyNewBalance = Boolean.TRUE.equals(configuration.useMyNewBalance);

        if (useMyNewBalance && Boolean.TRUE.equals(configuration.sendDailyPush) && configuration.dailyPushTime != null) {
            // nextTime always returns a moment in the future; AlarmManager fires an alarm whose
            // start time has already passed right away.
            Calendar time = nextTime(null, configuration.dailyPushTime);
            alarmManager().setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent(REMINDER_DAILY));
        } else {
            alarmManager().cancel(pendingIntent(REMINDER_DAILY));
        }

        if (useMyNewBalance && Boolean.TRUE.equals(configuration.sendWeeklyPush) && configuration.weeklyPushDay != null && configuration.weeklyPushTime != null) {
            Calendar time = nextTime(configuration.weeklyPushDay, configuration.weeklyPushTime);
            // Repeats every 7 days from the first weekly moment.
            alarmManager().setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), 7 * AlarmManager.INTERVAL_DAY, pendingIntent(REMINDER_WEEKLY));
        } else {
            alarmManager().cancel(pendingIntent(REMINDER_WEEKLY));
        }
    }

    /**
     * Cancels both reminders and removes any reminder that is still shown.
     */
    public void cancelAll() {
        alarmManager().cancel(pendingIntent(REMINDER_DAILY));
        alarmManager().cancel(pendingIntent(REMINDER_WEEKLY));
        // This removes every notification this app is showing, not only the reminders.
        systemNotificationManager(mContext).cancelAll();
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The same request code and intent give the same PendingIntent, so scheduling again replaces
     * the earlier alarm and cancel finds it.
     */
    private PendingIntent pendingIntent(int reminder) {
        // AlarmManager matches alarms by this PendingIntent, so the same intent and request code
        // must be used to schedule and to cancel.
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        intent.putExtra(EXTRA_REMINDER, reminder);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent.
        return PendingIntent.getBroadcast(mContext, reminder, intent, PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
    }

    /**
     * The first moment from now on at the given minutes after midnight, on the given day of the
     * week (Sunday is 0), or on any day when dayOfWeek is null.
     */
    private static Calendar nextTime(Integer dayOfWeek, int minutes) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        // Example: 450 minutes gives 7:30.
        time.set(Calendar.HOUR_OF_DAY, minutes / 60);
        time.set(Calendar.MINUTE, minutes % 60);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);

        if (dayOfWeek != null) {
            // Calendar counts Sunday as 1, the configuration counts it as 0.
            time.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY + dayOfWeek);
            if (time.before(now)) {
                time.add(Calendar.DAY_OF_MONTH, 7);
            }
        } else if (time.before(now)) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        return time;
    }

    private static int immutableFlag() {
        // FLAG_IMMUTABLE exists only from Android 6 (API 23).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    private static android.app.NotificationManager systemNotificationManager(Context context) {
        return (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Receives the alarms and shows the matching reminder. Declared in the manifest.
     */
    public static class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without the extra is handled as the daily reminder.
            int reminder = intent.getIntExtra(EXTRA_REMINDER, REMINDER_DAILY);
            android.app.NotificationManager manager = systemNotificationManager(context);

            // From Android 8 a notification needs a channel; creating it again is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.mnb_notification_channel),
                        android.app.NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
            }

            // Tapping the reminder starts the app on the My NewBalance overview.
            PendingIntent contentIntent = PendingIntent.getActivity(context, reminder,
                    MainActivity.getIntent(context, true), PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());

            String text = context.getString(reminder == REMINDER_WEEKLY ? R.string.mnb_notification_weekly_text : R.string.mnb_notification_daily_text);

            Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(text)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build();

            // The reminder type is the notification id, so a new daily reminder replaces one still
            // shown, without touching the weekly one.
            manager.notify(reminder, notification);
        }
    }
}
