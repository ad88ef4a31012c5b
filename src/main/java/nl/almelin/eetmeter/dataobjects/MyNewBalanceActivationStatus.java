/*
 * Activation states with integer codes. fromId scans the constants and falls back to
 * NoActionRequired for any unknown code, so 5 gives NoActionRequired.
 */
package nl.almelin.eetmeter.dataobjects;

public enum MyNewBalanceActivationStatus
{
	NoActionRequired(0),
	ShowIntroduction(1),
	StartOnboarding(2);

	private int _value;

	MyNewBalanceActivationStatus(int value)
	{
		_value = value;
	}

	public static MyNewBalanceActivationStatus fromId(int value)
	{
		for (MyNewBalanceActivationStatus status : MyNewBalanceActivationStatus.values())
		{
			if (status._value == value)
			{
				return status;
			}
		}

		return NoActionRequired;
	}

	public int getValue()
	{
		return _value;
	}
}
