/*
 * Pairs a goal id with its goal text.
 */
package nl.almelin.eetmeter.dataobjects;

public class MyNewBalanceGoal {
    public String goalId;
    public String goal;

    public MyNewBalanceGoal() {
    }
}
