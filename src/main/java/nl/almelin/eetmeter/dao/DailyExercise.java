/*
 * Holds one exercise row of fifteen values as a plain bean, with no logic of its own. The DAO
 * named in the constructor comment builds it through the fifteen-argument constructor, and other
 * code reads and changes it only through the getters and setters. Nothing here checks, converts or
 * derives a value, so each field keeps exactly what was last stored, null included.
 */
package nl.almelin.eetmeter.dao;

/**
 * Entity mapped to table "DAILY_EXERCISE": an exercise the user does on fixed weekdays. Every field
 * is boxed, so a SQL NULL column comes back as null, not as zero or false.
 */
public class DailyExercise {

    /**
     * Numeric key, separate from the two string ids below; it stays null until something sets it.
     */
    private Long id;
    /**
     * Two string ids are kept side by side, and the class does not tie them together, so setting
     * one never changes the other.
     */
    private String dailyExerciseID;
    private String exerciseID;
    private String exerciseName;
    /**
     * Boxed, so unboxing it to int while it is null throws NullPointerException; a caller must
     * check for null first.
     */
    private Integer durationInMinutes;
    /**
     * One flag per weekday on which the exercise counts; stored as INTEGER 1 or 0.
     */
    private Boolean monday;
    /**
     * Stored as 1 or 0 like monday; a null flag is neither true nor false, and using it directly
     * in a condition throws NullPointerException.
     */
    private Boolean tuesday;
    private Boolean wednesday;
    private Boolean thursday;
    private Boolean friday;
    private Boolean saturday;
    private Boolean sunday;
    private Boolean qualifiesForNorm;
    private Boolean needsToBeDeleted;
    private Boolean needsToBeSynced;

    /**
     * Leaves every field null until a setter fills it.
     */
    public DailyExercise() {
    }

    /**
     * Argument order matches the column order that DailyExerciseDao.readEntity reads, indices 0 to
     * 14.
     */
    public DailyExercise(Long id, String dailyExerciseID, String exerciseID, String exerciseName,
            Integer durationInMinutes, Boolean monday, Boolean tuesday, Boolean wednesday,
            Boolean thursday, Boolean friday, Boolean saturday, Boolean sunday,
            Boolean qualifiesForNorm, Boolean needsToBeDeleted, Boolean needsToBeSynced) {
        // Stores each argument as given, with no defaults or checks, so a null argument stays
        // null.
        this.id = id;
        this.dailyExerciseID = dailyExerciseID;
        this.exerciseID = exerciseID;
        this.exerciseName = exerciseName;
        this.durationInMinutes = durationInMinutes;
        this.monday = monday;
        this.tuesday = tuesday;
        this.wednesday = wednesday;
        this.thursday = thursday;
        this.friday = friday;
        this.saturday = saturday;
        this.sunday = sunday;
        this.qualifiesForNorm = qualifiesForNorm;
        this.needsToBeDeleted = needsToBeDeleted;
        this.needsToBeSynced = needsToBeSynced;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDailyExerciseID() {
        return dailyExerciseID;
    }

    public void setDailyExerciseID(String dailyExerciseID) {
        this.dailyExerciseID = dailyExerciseID;
    }

    public String getExerciseID() {
        return exerciseID;
    }

    public void setExerciseID(String exerciseID) {
        this.exerciseID = exerciseID;
    }

    public String getExerciseName() {
        return exerciseName;
    }

    public void setExerciseName(String exerciseName) {
        this.exerciseName = exerciseName;
    }

    public Integer getDurationInMinutes() {
        return durationInMinutes;
    }

    /**
     * Accepts any value here, including zero, a negative number or null; no range is enforced.
     */
    public void setDurationInMinutes(Integer durationInMinutes) {
        this.durationInMinutes = durationInMinutes;
    }

    public Boolean getMonday() {
        return monday;
    }

    public void setMonday(Boolean monday) {
        this.monday = monday;
    }

    public Boolean getTuesday() {
        return tuesday;
    }

    public void setTuesday(Boolean tuesday) {
        this.tuesday = tuesday;
    }

    public Boolean getWednesday() {
        return wednesday;
    }

    public void setWednesday(Boolean wednesday) {
        this.wednesday = wednesday;
    }

    public Boolean getThursday() {
        return thursday;
    }

    public void setThursday(Boolean thursday) {
        this.thursday = thursday;
    }

    public Boolean getFriday() {
        return friday;
    }

    public void setFriday(Boolean friday) {
        this.friday = friday;
    }

    public Boolean getSaturday() {
        return saturday;
    }

    public void setSaturday(Boolean saturday) {
        this.saturday = saturday;
    }

    public Boolean getSunday() {
        return sunday;
    }

    public void setSunday(Boolean sunday) {
        this.sunday = sunday;
    }

    public Boolean getQualifiesForNorm() {
        return qualifiesForNorm;
    }

    public void setQualifiesForNorm(Boolean qualifiesForNorm) {
        this.qualifiesForNorm = qualifiesForNorm;
    }

    /**
     * Returns the stored flag unchanged, so a flag that was never set comes back as null rather
     * than false.
     */
    public Boolean getNeedsToBeDeleted() {
        return needsToBeDeleted;
    }

    public void setNeedsToBeDeleted(Boolean needsToBeDeleted) {
        this.needsToBeDeleted = needsToBeDeleted;
    }

    /**
     * Only stored here: no method in this class sets it when another field changes.
     */
    public Boolean getNeedsToBeSynced() {
        return needsToBeSynced;
    }

    public void setNeedsToBeSynced(Boolean needsToBeSynced) {
        this.needsToBeSynced = needsToBeSynced;
    }

}
