package nl.almelin.eetmeter.mynewbalance;

import java.util.Date;
import java.util.List;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.dao.ConsumptionDay;
import nl.almelin.eetmeter.dataobjects.Account;
import nl.almelin.eetmeter.dataobjects.BmiMeasurement;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceWeek;

/**
 * Small helpers for the My NewBalance screens: availability, the BMI check and lookups in the
 * consumption days and weeks.
 */
public class MyNewBalanceHelper {

    /**
     * True only when the account says My NewBalance is offered to it; a missing flag counts as
     * not available.
     */
    public static boolean myNewBalanceIsAvailable(Account account) {
        // Boolean.TRUE.equals also covers a null flag.
        return account != null && Boolean.TRUE.equals(account.isMyNewBalanceAvailable);
    }

    /**
     * True when there is no measurement, or when the latest one is older than one month before
     * today. The list is ordered newest first, so index 0 is the latest measurement.
     */
    public static boolean noRecentBmiMeasurement(List<BmiMeasurement> bmiMeasurements) {
        if (bmiMeasurements == null || bmiMeasurements.size() == 0) {
            return true;
        }

        // The date may fail to convert; a null result counts as no recent measurement.
        Date lastMeasurementDate = DateUtilities.fromIntDate(bmiMeasurements.get(0).getDate());
        // Example: on 15 March the cutoff is 15 February at midnight, so a measurement on 15
        // February is still recent and one on 14 February is not.
        return lastMeasurementDate == null || lastMeasurementDate.getTime() < DateUtilities.addMonths(DateUtilities.day(), -1).getTime();
    }

    /**
     * Looks the day up by its int date; null when the list has no entry for that day.
     */
    public static ConsumptionDay getConsumptionDay(Date day, List<ConsumptionDay> consumptionDays) {
        // Compares int dates, so the time of day in day does not matter. consumptionDays must not
        // be null.
        int intDate = DateUtilities.toIntDate(day);
        for (ConsumptionDay consumptionDay : consumptionDays) {
            // The null check comes first because comparing a null Integer with == would throw
            // while unboxing.
            if (consumptionDay.getDate() != null && consumptionDay.getDate() == intDate) {
                return consumptionDay;
            }
        }
        return null;
    }

    /**
     * Counts the days with consumptions in a row, going back from yesterday. Today is added when
     * it already has consumptions, so a day not yet filled in does not break the series.
     */
    public static int getNumberOfConsecutiveConsumptionDays(List<ConsumptionDay> consumptionDays) {
        int count = 0;
        Date day = DateUtilities.day();

        ConsumptionDay today = getConsumptionDay(day, consumptionDays);
        if (today != null && Boolean.TRUE.equals(today.getHasConsumptions())) {
            count++;
        }

        // Example: today empty, yesterday and the day before filled, the day before that missing
        // gives 2; today filled as well gives 3.
        day = DateUtilities.addDays(day, -1);
        ConsumptionDay consumptionDay = getConsumptionDay(day, consumptionDays);
        // A missing day or one without consumptions ends the series.
        while (consumptionDay != null && Boolean.TRUE.equals(consumptionDay.getHasConsumptions())) {
            count++;
            day = DateUtilities.addDays(day, -1);
            consumptionDay = getConsumptionDay(day, consumptionDays);
        }
        return count;
    }

    /**
     * Returns the week the day falls in: the last week in the list whose measurement date is on or
     * before the day. A day before every week gives the first week. The list must not be empty.
     */
    public static MyNewBalanceWeek getMyNewBalanceWeek(Date day, List<MyNewBalanceWeek> weeks) {
        int intDate = DateUtilities.toIntDate(day);
        // Throws on an empty list. Weeks without a measurement date are skipped.
        MyNewBalanceWeek result = weeks.get(0);
        for (MyNewBalanceWeek week : weeks) {
            // Example: weeks measured on day 1 and day 8 give the second week for day 10 and the
            // first for day 5.
            if (week.measurementDate != null && week.measurementDate <= intDate) {
                result = week;
            }
        }
        return result;
    }
}
