/*
 * Holds one exercise-day note row as a plain bean with no logic. UserExerciseDayNoteDao builds it
 * through the six-argument constructor and refills it through the setters.
 */
package nl.almelin.eetmeter.dao;

/**
 * Plain holder for a note on an exercise day. Every field is boxed, so null means "not set",
 * which is distinct from zero or false.
 */
public class UserExerciseDayNote {

    private Long id;
    /**
     * The DAO's EXERCISE_DATE column is UNIQUE, so at most one stored note can carry a given date.
     */
    private Integer exerciseDate;
    /**
     * Its column is UNIQUE too, so no two stored notes can share this string id.
     */
    private String userExerciseDayNoteID;
    private Boolean needsToBeDeleted;
    private Boolean needsToBeSynced;
    private String note;

    public UserExerciseDayNote() {
    }

    /**
     * Argument order matches the cursor offsets 0 to 5 that UserExerciseDayNoteDao.readEntity
     * reads; each argument is stored unchecked.
     */
    public UserExerciseDayNote(Long id, Integer exerciseDate, String userExerciseDayNoteID, Boolean needsToBeDeleted, Boolean needsToBeSynced, String note) {
        this.id = id;
        this.exerciseDate = exerciseDate;
        this.userExerciseDayNoteID = userExerciseDayNoteID;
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

    public Integer getExerciseDate() {
        return exerciseDate;
    }

    public void setExerciseDate(Integer exerciseDate) {
        this.exerciseDate = exerciseDate;
    }

    public String getUserExerciseDayNoteID() {
        return userExerciseDayNoteID;
    }

    public void setUserExerciseDayNoteID(String userExerciseDayNoteID) {
        this.userExerciseDayNoteID = userExerciseDayNoteID;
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

    /**
     * Any string is accepted, including null, which the DAO writes as a NULL column.
     */
    public void setNote(String note) {
        this.note = note;
    }

}
