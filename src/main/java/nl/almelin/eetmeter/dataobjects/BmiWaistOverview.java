package nl.almelin.eetmeter.dataobjects;

/**
 * Holds HTML for the BMI and waist overview and for its graph.
 */
public class BmiWaistOverview extends DataObject
{
	public String html;
	public String graphHtml;
}
