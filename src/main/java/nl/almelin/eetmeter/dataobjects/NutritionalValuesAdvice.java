/*
 * Holds advice HTML that applies between a start date and an end date.
 */
package nl.almelin.eetmeter.dataobjects;

import java.util.Date;

public class NutritionalValuesAdvice extends DataObject {
        public Date startDate;
        public Date endDate;
        public String html;
}
