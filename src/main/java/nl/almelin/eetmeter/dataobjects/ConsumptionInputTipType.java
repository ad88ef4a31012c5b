/*
 * Kinds of tip shown when entering a consumption, each with a fixed integer code. fromIntValue
 * maps a code back to its constant, and getText fetches localized text through the application
 * context.
 */
package nl.almelin.eetmeter.dataobjects;

import android.content.Context;

import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;

public enum ConsumptionInputTipType
{
	None(0),
	Portion(1),
	BrandRaw(2),
	BrandPrepared(3),
	NevoRaw(4),
	NevoPrepared(5);

	private int _value;

	ConsumptionInputTipType(int value)
	{
		_value = value;
	}

	/**
	 * Scans every constant in declaration order and falls back to None for an unknown code, so 7
	 * gives None.
	 */
	public static ConsumptionInputTipType fromIntValue(int value)
	{
		for (ConsumptionInputTipType type : ConsumptionInputTipType.values())
		{
			if (type._value == value)
			{
				return type;
			}
		}
		return None;
	}

	public int getValue()
	{
		return _value;
	}

	/**
	 * None has no case and returns null, while every other constant returns its string resource.
	 */
	public String getText()
	{
		Context context = MyApplication.getApplication().getApplicationContext();
		String result = null;
		switch (this)
		{
			case Portion:
				result = context.getString(R.string.consumptionInputTipTypePortion);
				break;
			case BrandRaw:
				result = context.getString(R.string.consumptionInputTipTypeBrandRaw);
				break;
			case BrandPrepared:
				result = context.getString(R.string.consumptionInputTipTypeBrandPrepared);
				break;
			case NevoRaw:
				result = context.getString(R.string.consumptionInputTipTypeNevoRaw);
				break;
			case NevoPrepared:
				result = context.getString(R.string.consumptionInputTipTypeNevoPrepared);
				break;
		}
		return result;
	}
}
