/*
 * Holds one row of the EXERCISE table as a mutable entity. Each column has a boxed field, so a
 * NULL column maps to null; ExerciseDao fills these fields from cursors and binds them into insert
 * and update statements.
 */
package nl.almelin.eetmeter.dao;

public class Exercise extends SortableExercise {

    /**
     * Stays null until the row is inserted, when ExerciseDao.updateKeyAfterInsert writes the new
     * row id here.
     */
    private Long id;
    private String exerciseID;
    private String name;
    private Boolean enabled;
    private Double metAdults;
    private Double metChildren;

    public Exercise() {
    }

    /**
     * Key-only form; every other field starts out null.
     */
    public Exercise(Long id) {
        this.id = id;
    }

    public Exercise(Long id, String exerciseID, String name, Boolean enabled, Double metAdults, Double metChildren) {
        this.id = id;
        this.exerciseID = exerciseID;
        this.name = name;
        this.enabled = enabled;
        this.metAdults = metAdults;
        this.metChildren = metChildren;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getExerciseID() {
        return exerciseID;
    }

    public void setExerciseID(String exerciseID) {
        this.exerciseID = exerciseID;
    }

    /**
     * Overrides the SortableExercise accessor and returns the NAME column value, which may be
     * null.
     */
    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Double getMetAdults() {
        return metAdults;
    }

    public void setMetAdults(Double metAdults) {
        this.metAdults = metAdults;
    }

    public Double getMetChildren() {
        return metChildren;
    }

    public void setMetChildren(Double metChildren) {
        this.metChildren = metChildren;
    }

}
