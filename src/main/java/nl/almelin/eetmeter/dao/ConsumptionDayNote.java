/*
 * Plain holder for one day note with its date, a string ID and two flags, giving a getter and
 * setter per field and no logic of its own.
 */
package nl.almelin.eetmeter.dao;

public class ConsumptionDayNote {

    /**
     * Every field is a boxed or reference type, so each can be null, and the no-argument
     * constructor leaves all of them null.
     */
    private Long id;
    private Integer consumptionDate;
    private String consumptionDayNoteID;
    private Boolean needsToBeDeleted;
    private Boolean needsToBeSynced;
    private String note;

    public ConsumptionDayNote() {
    }

    /**
     * Sets only the id; every other field stays null until a setter runs.
     */
    public ConsumptionDayNote(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the field order, id first and note last; each value is stored as given,
     * with no checks or defaults.
     */
    public ConsumptionDayNote(Long id, Integer consumptionDate, String consumptionDayNoteID, Boolean needsToBeDeleted, Boolean needsToBeSynced, String note) {
        this.id = id;
        this.consumptionDate = consumptionDate;
        this.consumptionDayNoteID = consumptionDayNoteID;
        this.needsToBeDeleted = needsToBeDeleted;
        this.needsToBeSynced = needsToBeSynced;
        this.note = note;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getConsumptionDate() {
        return consumptionDate;
    }

    public void setConsumptionDate(Integer consumptionDate) {
        this.consumptionDate = consumptionDate;
    }

    public String getConsumptionDayNoteID() {
        return consumptionDayNoteID;
    }

    public void setConsumptionDayNoteID(String consumptionDayNoteID) {
        this.consumptionDayNoteID = consumptionDayNoteID;
    }

    public Boolean getNeedsToBeDeleted() {
        return needsToBeDeleted;
    }

    public void setNeedsToBeDeleted(Boolean needsToBeDeleted) {
        this.needsToBeDeleted = needsToBeDeleted;
    }

    public Boolean getNeedsToBeSynced() {
        return needsToBeSynced;
    }

    public void setNeedsToBeSynced(Boolean needsToBeSynced) {
        this.needsToBeSynced = needsToBeSynced;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
