/*
 * A plain bean for one logged exercise entry, with a getter and setter for each field. The full
 * constructor copies its arguments straight into the fields and replaces the defaults, so null
 * arguments leave null fields. getDisclaimerType is the only getter that masks null, which it
 * returns as 0.
 */
package nl.almelin.eetmeter.dataobjects;

public class UserExercise {

    private String userExerciseID;
    private String exerciseID;
    private String exerciseName;
    private Integer durationInMinutes;
    /**
     * These defaults hold after the no-argument constructor; the full constructor and the setters
     * overwrite them with whatever they are given, including null.
     */
    private Boolean qualifiesForNorm = false;
    private Double burnedCalories;
    private Integer date;
    private Boolean isDaily = false;
    private Integer disclaimerType = 0;

    public UserExercise() {
    }

    /**
     * The argument order differs from the field names: name goes to exerciseName, duration to
     * durationInMinutes, includeExercise to qualifiesForNorm, and burntCalories to burnedCalories.
     */
    public UserExercise(String userExerciseId, String exerciseId, String name, Integer duration, Boolean includeExercise,
                        Double burntCalories, Integer date, Boolean isDaily, Boolean hideDuration, Boolean hideIntensity,
                        Integer disclaimerType) {
        userExerciseID = userExerciseId;
        exerciseID = exerciseId;
        exerciseName = name;
        durationInMinutes = duration;
        qualifiesForNorm = includeExercise;
        burnedCalories = burntCalories;
        this.date = date;
        this.isDaily = isDaily;
        this.disclaimerType = disclaimerType;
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

    /**
     * This returns the boxed field unchanged, so it can be null if the full constructor or the
     * setter was given null.
     */
    public Boolean getIsDaily() {
        return isDaily;
    }

    public void setIsDaily(Boolean isDaily) {
        this.isDaily = isDaily;
    }

    /**
     * Null maps to 0, so callers always get a number even after setDisclaimerType(null).
     */
    public Integer getDisclaimerType() {
        return disclaimerType == null ? 0 : disclaimerType;
    }

    public void setDisclaimerType(Integer disclaimerType) {
        this.disclaimerType = disclaimerType;
    }
}
