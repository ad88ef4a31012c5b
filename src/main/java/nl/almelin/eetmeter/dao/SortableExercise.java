package nl.almelin.eetmeter.dao;

/**
 * Common base of the exercises and quick picks that ExerciseSearchActivity lists, sorts and
 * scores. Not an entity: it has no table and no DAO.
 */
public abstract class SortableExercise {

    /**
     * Relevance of the last search match, written by the search filter; 0 when the item did not
     * match or no search is active.
     */
    public int searchScore;

    /**
     * Also the default sort key through getNameForSorting, so a subclass that overrides only this
     * also changes how it sorts.
     */
    public abstract String getName();

    /**
     * Name compared when sorting; by default the shown name.
     */
    public String getNameForSorting() {
        return getName();
    }

    /**
     * Tie-breaker for items with the same sort name, shorter first; 0 when there is no duration.
     */
    public int getDurationForSorting() {
        return 0;
    }

}
