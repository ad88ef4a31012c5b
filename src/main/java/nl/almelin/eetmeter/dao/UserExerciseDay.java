package nl.almelin.eetmeter.dao;

/**
 * Entity mapped to table "USER_EXERCISE_DAY": whether exercises exist on one date. Every field is
 * boxed, so null means "not set".
 */
public class UserExerciseDay {

    private Long id;
    /**
     * The day as an int date; the column is UNIQUE, so there is one row per day.
     */
    private Integer date;
    /**
     * Null means the flag was never set, not false; unboxing a null value throws
     * NullPointerException.
     */
    private Boolean hasExercises;

    /**
     * Leaves every field null; the DAO sets id from the rowid on insert.
     */
    public UserExerciseDay() {
    }

    /**
     * Argument order matches the column order that UserExerciseDayDao.readEntity reads.
     */
    public UserExerciseDay(Long id, Integer date, Boolean hasExercises) {
        this.id = id;
        this.date = date;
        this.hasExercises = hasExercises;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getDate() {
        return date;
    }

    public void setDate(Integer date) {
        this.date = date;
    }

    public Boolean getHasExercises() {
        return hasExercises;
    }

    public void setHasExercises(Boolean hasExercises) {
        this.hasExercises = hasExercises;
    }

}
