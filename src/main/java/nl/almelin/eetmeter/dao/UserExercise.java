/*
 * Holds one logged exercise as a plain data object that UserExerciseDao copies to and from a row
 * of the USER_EXERCISE table. Every field is a boxed type, so null stands for an absent column
 * value rather than a zero or false default. The DAO builds instances through the full constructor
 * when reading, fills existing ones through the setters when refreshing, and writes the generated
 * row id back into id after an insert.
 */
package nl.almelin.eetmeter.dao;

public class UserExercise {

    /**
     * Row key; stays null until an insert, after which UserExerciseDao.updateKeyAfterInsert sets
     * it to the new row id.
     */
    private Long id;
    /**
     * Stored in a column declared UNIQUE, so two rows cannot share the same non-null value.
     */
    private String userExerciseID;
    private String exerciseID;
    private String exerciseName;
    private Integer durationInMinutes;
    /**
     * Persisted as an integer: true as 1 and false as 0; null stays NULL.
     */
    private Boolean qualifiesForNorm;
    private Double burnedCalories;
    /**
     * Kept as an Integer and stored in an INTEGER column without conversion.
     */
    private Integer date;
    private Boolean isDaily;
    /**
     * This flag and the next are persisted as 1 or 0 like the other Booleans and read back as true
     * for any nonzero value.
     */
    private Boolean needsToBeDeleted;
    private Boolean needsToBeSynced;

    public UserExercise() {
    }

    /**
     * Creates an instance with only its key set, leaving all other fields null.
     */
    public UserExercise(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches column order 0 to 10, which UserExerciseDao.readEntity relies on when
     * it passes cursor values positionally.
     */
    public UserExercise(Long id, String userExerciseID, String exerciseID, String exerciseName,
            Integer durationInMinutes, Boolean qualifiesForNorm, Double burnedCalories,
            Integer date, Boolean isDaily, Boolean needsToBeDeleted, Boolean needsToBeSynced) {
        this.id = id;
        this.userExerciseID = userExerciseID;
        this.exerciseID = exerciseID;
        this.exerciseName = exerciseName;
        this.durationInMinutes = durationInMinutes;
        this.qualifiesForNorm = qualifiesForNorm;
        this.burnedCalories = burnedCalories;
        this.date = date;
        this.isDaily = isDaily;
        this.needsToBeDeleted = needsToBeDeleted;
        this.needsToBeSynced = needsToBeSynced;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserExerciseID() {
        return userExerciseID;
    }

    public void setUserExerciseID(String userExerciseID) {
        this.userExerciseID = userExerciseID;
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

    public void setDurationInMinutes(Integer durationInMinutes) {
        this.durationInMinutes = durationInMinutes;
    }

    public Boolean getQualifiesForNorm() {
        return qualifiesForNorm;
    }

    public void setQualifiesForNorm(Boolean qualifiesForNorm) {
        this.qualifiesForNorm = qualifiesForNorm;
    }

    public Double getBurnedCalories() {
        return burnedCalories;
    }

    public void setBurnedCalories(Double burnedCalories) {
        this.burnedCalories = burnedCalories;
    }

    public Integer getDate() {
        return date;
    }

    public void setDate(Integer date) {
        this.date = date;
    }

    public Boolean getIsDaily() {
        return isDaily;
    }

    public void setIsDaily(Boolean isDaily) {
        this.isDaily = isDaily;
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

}
