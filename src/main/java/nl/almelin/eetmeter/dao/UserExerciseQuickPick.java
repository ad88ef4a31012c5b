package nl.almelin.eetmeter.dao;

/**
 * Entity mapped to table "USER_EXERCISE_QUICK_PICK": an exercise with a preset duration that the
 * server suggests. The whole table is replaced on each download.
 */
public class UserExerciseQuickPick extends SortableExercise {

    /**
     * Null until the entity is inserted; the DAO then sets it to the new row id.
     */
    private Long id;
    private String exerciseId;
    private String exerciseName;
    private Integer durationInMinutes;
    /**
     * Display label, "name (duration)", built by ExerciseQuickPickListParser.
     */
    private String value;

    public UserExerciseQuickPick() {
    }

    /**
     * Argument order matches the column order that UserExerciseQuickPickDao.readEntity reads.
     */
    public UserExerciseQuickPick(Long id, String exerciseId, String exerciseName, Integer durationInMinutes, String value) {
        this.id = id;
        this.exerciseId = exerciseId;
        this.exerciseName = exerciseName;
        this.durationInMinutes = durationInMinutes;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(String exerciseId) {
        this.exerciseId = exerciseId;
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The shown name is the label with the duration in it.
     */
    @Override
    public String getName() {
        return value;
    }

    /**
     * Sorts on the bare exercise name, so quick picks of one exercise stay together and are then
     * ordered by duration.
     */
    @Override
    public String getNameForSorting() {
        return exerciseName;
    }

    /**
     * Quick picks with the same exercise name are ordered by this value.
     */
    @Override
    public int getDurationForSorting() {
        // Unboxes durationInMinutes, so it must be set before sorting; a null throws
        // NullPointerException.
        return durationInMinutes;
    }

}
