/*
 * Holds summary and other HTML for one consumption date.
 */
package nl.almelin.eetmeter.dataobjects;

import java.util.Date;

/**
 * SV5Graphs
 */
public class SV5Graphs extends DataObject {
    public Date consumptionDate;
    public String summaryHtml;
    public String otherHtml;
}
