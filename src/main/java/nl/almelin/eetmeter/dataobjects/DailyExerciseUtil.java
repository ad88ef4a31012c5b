/*
 * Static helpers that read the weekday flags of a DailyExercise. One checks a given date against
 * those flags, and the other lists the selected days as Dutch abbreviations.
 */
package nl.almelin.eetmeter.dataobjects;

import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.dao.DailyExercise;

abstract public class DailyExerciseUtil
{
	public static boolean isPerformedOn(DailyExercise exercise, Date date)
	{
		// Days are counted from Monday, which falls through to the default case
		int dayOfWeek = DateUtilities.dayOfWeek(date);

		// Codes 1 to 6 map Tuesday through Sunday, and any other value, 0 included, is read as
		// Monday.
		switch (dayOfWeek)
		{
			case 1:
				return exercise.getTuesday();
			case 2:
				return exercise.getWednesday();
			case 3:
				return exercise.getThursday();
			case 4:
				return exercise.getFriday();
			case 5:
				return exercise.getSaturday();
			case 6:
				return exercise.getSunday();
			default:
				return exercise.getMonday();
		}
	}

	/**
	 * Appends ", xx" per selected day from Monday to Sunday and then removes only the first
	 * character. Example: Monday and Wednesday give ", ma, wo", which becomes " ma, wo". With no
	 * days selected it returns an empty string.
	 */
	public static String getDaysString(DailyExercise exercise)
	{
		StringBuilder result = new StringBuilder();

		if (exercise.getMonday())
		{
			result.append(", ma");
		}

		if (exercise.getTuesday())
		{
			result.append(", di");
		}

		if (exercise.getWednesday())
		{
			result.append(", wo");
		}

		if (exercise.getThursday())
		{
			result.append(", do");
		}

		if (exercise.getFriday())
		{
			result.append(", vr");
		}

		if (exercise.getSaturday())
		{
			result.append(", za");
		}

		if (exercise.getSunday())
		{
			result.append(", zo");
		}

		if (result.length() > 2)
		{
			result.replace(0, 1, "");
		}

		return result.toString();
	}
}
