/*
 * Holds a growable list of step update items, which starts empty and is never null on
 * construction.
 */
package nl.almelin.eetmeter.dataobjects;

import java.util.ArrayList;

public class MyNewBalanceConfigurationStepUpdate {

    public ArrayList<MyNewBalanceConfigurationStepUpdateItem> items = new ArrayList<MyNewBalanceConfigurationStepUpdateItem>();
}
