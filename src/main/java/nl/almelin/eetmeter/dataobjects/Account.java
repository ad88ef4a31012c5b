/*
 * Holds a user's account and profile data as public fields, and offers two static checks used
 * apart from any instance. passwordRulesApply tests a candidate password through three private
 * character scans, and getAge turns the birth date stored on a UserInfo into whole years completed
 * as of today.
 */
package nl.almelin.eetmeter.dataobjects;

import java.util.Calendar;
import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.dao.UserInfo;

public class Account extends DataObject
{
	public String token;
	public String emailAddress;
	public String password;
	public TotpState totpState;
	public Double weight;
	public Integer length;
	public String firstName;
	public String prefix;
	public String surname;
	public Date dateOfBirth;
	public GenderType gender;
	public boolean useMultipleSnackPeriods;
	public Boolean pregnant;
	public Boolean breastFeeds;
	public Boolean eatsFish;
	public Boolean eatsMeat;
	public Boolean movement;
	public MyNewBalanceActivationStatus myNewBalanceActivationStatus;
	public Boolean isMyNewBalanceAvailable;

	/**
	 * Requires a non-null password, because length() is read before the helpers' null checks run.
	 * Needs at least 8 characters with one uppercase letter, one lowercase letter and one digit,
	 * so "abcdefg1" fails for lack of an uppercase letter.
	 */
	public static boolean passwordRulesApply(String password)
	{
		return password.length() >= 8 && containsUppercaseCharacter(password) && containsLowercaseCharacter(password) && containsDigit(password);
	}

	/**
	 * Each of these three helpers returns false for null or empty input and stops at the first
	 * matching character.
	 */
	private static boolean containsUppercaseCharacter(String value)
	{
		if (value == null || value.length() == 0)
		{
			return false;
		}

		for (char c : value.toCharArray())
		{
			if (Character.isUpperCase(c))
			{
				return true;
			}
		}

		return false;
	}

	private static boolean containsLowercaseCharacter(String value)
	{
		if (value == null || value.length() == 0)
		{
			return false;
		}

		for (char c : value.toCharArray())
		{
			if (Character.isLowerCase(c))
			{
				return true;
			}
		}

		return false;
	}

	private static boolean containsDigit(String value)
	{
		if (value == null || value.length() == 0)
		{
			return false;
		}

		for (char c : value.toCharArray())
		{
			if (Character.isDigit(c))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns 0 for a null userInfo. Otherwise it subtracts the years, then takes one off if this
	 * year's birthday is still ahead. Example: born on the 15th, today the 10th of the same month,
	 * a year gap of 34 gives 33.
	 */
	public static int getAge(UserInfo userInfo)
	{
		if (userInfo == null)
		{
			return 0;
		}

		Calendar birthDate = Calendar.getInstance();
		Calendar today = Calendar.getInstance();
		// The integer birth date is turned into a Date by DateUtilities.fromIntDate before its
		// milliseconds are copied into the Calendar.
		birthDate.setTimeInMillis(DateUtilities.fromIntDate(userInfo.getDateOfBirth()).getTime());

		int diff = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
		if (today.get(Calendar.MONTH) < birthDate.get(Calendar.MONTH))
		{
			diff--;
		}
		else if (today.get(Calendar.MONTH) == birthDate.get(Calendar.MONTH))
		{
			if (today.get(Calendar.DAY_OF_MONTH) < birthDate.get(Calendar.DAY_OF_MONTH))
			{
				diff--;
			}
		}

		return diff;
	}
}
