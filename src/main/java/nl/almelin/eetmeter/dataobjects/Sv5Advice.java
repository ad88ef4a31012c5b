/*
 * Holds advice HTML for a single date.
 */
package nl.almelin.eetmeter.dataobjects;

import java.util.Date;

/**
 * Sv5Advice
 */
public class Sv5Advice extends DataObject {
    public Date date;
    public String html;
}
