/*
 * Holds a week number, its note text and the note's id.
 */
package nl.almelin.eetmeter.dataobjects;

public class MyNewBalanceWeekNote {
    public Integer week;
    public String note;
    public String weekNoteId;

    public MyNewBalanceWeekNote() { }
}
