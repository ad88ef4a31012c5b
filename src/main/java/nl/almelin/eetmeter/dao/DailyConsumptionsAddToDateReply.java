/*
 * Reply object for adding daily consumptions to a date, holding the added items, the created and
 * failed counts, and strings for failed products; both lists start out empty.
 */
package nl.almelin.eetmeter.dao;

import java.util.ArrayList;

public class DailyConsumptionsAddToDateReply {
    public ArrayList<Consumption> items;
    public int consumptionsCreated;
    public int consumptionsFailed;
    public ArrayList<String> failedProducts;

    // constructor to initialize array lists
    public DailyConsumptionsAddToDateReply() {
        this.items = new ArrayList<Consumption>();
        this.failedProducts = new ArrayList<String>();
    }
}
