/*
 * Plain bean for one BMI measurement, with a getter and setter per field. It stores bmi, length,
 * weight, waist circumference, a color code and advice texts. Every field is a nullable wrapper or
 * a String, and nothing here computes or checks the BMI from length and weight.
 */
package nl.almelin.eetmeter.dataobjects;

public class BmiMeasurement
{
	private String measurementID;
	private Double bmi;
	/**
	 * The date is kept as an Integer, not a Date.
	 */
	private Integer date;
	private Integer length;
	private Double weight;
	private Double waistCircumference;
	private Integer color;
	private String advice;
	private String adviceDescription;

	public Double getBmi()
	{
		return bmi;
	}

	public void setBmi(Double bmi)
	{
		this.bmi = bmi;
	}

	public Integer getDate()
	{
		return date;
	}

	public void setDate(Integer date)
	{
		this.date = date;
	}

	public Integer getLength()
	{
		return length;
	}

	public void setLength(Integer length)
	{
		this.length = length;
	}

	public String getMeasurementID()
	{
		return measurementID;
	}

	public void setMeasurementID(String measurementID)
	{
		this.measurementID = measurementID;
	}

	public Double getWeight()
	{
		return weight;
	}

	public void setWeight(Double weight)
	{
		this.weight = weight;
	}

	public Integer getColor()
	{
		return color;
	}

	public void setColor(Integer color)
	{
		this.color = color;
	}

	public String getAdvice()
	{
		return advice;
	}

	public void setAdvice(String advice)
	{
		this.advice = advice;
	}

	public String getAdviceDescription()
	{
		return adviceDescription;
	}

	public void setAdviceDescription(String adviceDescription)
	{
		this.adviceDescription = adviceDescription;
	}

	public Double getWaistCircumference()
	{
		return waistCircumference;
	}

	public void setWaistCircumference(Double waistCircumference)
	{
		this.waistCircumference = waistCircumference;
	}
}
