/*
 * Maps UserExercise objects to the USER_EXERCISE SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues copies an entity's fields into a
 * prepared statement, and the readEntity and readKey methods rebuild entities or keys from a
 * cursor row. One fixed column order is shared by the Properties ordinals, the CREATE TABLE
 * statement, the bind positions and the cursor offsets, so a column added or moved must be changed
 * in all of them together. After an insert the base class calls updateKeyAfterInsert, which gives
 * the entity its row id.
 */
package nl.almelin.eetmeter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table USER_EXERCISE.
 */
public class UserExerciseDao extends AbstractDao<UserExercise, Long> {

    /**
     * Table name used by the DAO; createTable and dropTable spell the same name out literally.
     */
    public static final String TABLENAME = "USER_EXERCISE";

    /**
     * Properties of entity UserExercise.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0, marked as the primary key and mapped to column "_id"; each following
         * property's ordinal is its cursor column index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserExerciseID = new Property(1, String.class, "userExerciseID", false, "USER_EXERCISE_ID");
        public final static Property ExerciseID = new Property(2, String.class, "exerciseID", false, "EXERCISE_ID");
        public final static Property ExerciseName = new Property(3, String.class, "exerciseName", false, "EXERCISE_NAME");
        public final static Property DurationInMinutes = new Property(4, Integer.class, "durationInMinutes", false, "DURATION_IN_MINUTES");
        public final static Property QualifiesForNorm = new Property(5, Boolean.class, "qualifiesForNorm", false, "QUALIFIES_FOR_NORM");
        public final static Property BurnedCalories = new Property(6, Double.class, "burnedCalories", false, "BURNED_CALORIES");
        public final static Property Date = new Property(7, Integer.class, "date", false, "DATE");
        public final static Property IsDaily = new Property(8, Boolean.class, "isDaily", false, "IS_DAILY");
        public final static Property NeedsToBeDeleted = new Property(9, Boolean.class, "needsToBeDeleted", false, "NEEDS_TO_BE_DELETED");
        public final static Property NeedsToBeSynced = new Property(10, Boolean.class, "needsToBeSynced", false, "NEEDS_TO_BE_SYNCED");
    }


    public UserExerciseDao(DaoConfig config) {
        super(config);
    }
    
    public UserExerciseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With IF NOT EXISTS the statement succeeds on a database that already has the table
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring '_id' as INTEGER PRIMARY KEY makes it SQLite's rowid alias, so a row inserted
        // with a NULL id receives the next rowid automatically.
        db.execSQL("CREATE TABLE " + constraint + "'USER_EXERCISE' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_EXERCISE_ID' TEXT UNIQUE ," + // 1: userExerciseID
                "'EXERCISE_ID' TEXT," + // 2: exerciseID
                "'EXERCISE_NAME' TEXT," + // 3: exerciseName
                "'DURATION_IN_MINUTES' INTEGER," + // 4: durationInMinutes
                "'QUALIFIES_FOR_NORM' INTEGER," + // 5: qualifiesForNorm
                "'BURNED_CALORIES' REAL," + // 6: burnedCalories
                "'DATE' INTEGER," + // 7: date
                "'IS_DAILY' INTEGER," + // 8: isDaily
                "'NEEDS_TO_BE_DELETED' INTEGER," + // 9: needsToBeDeleted
                "'NEEDS_TO_BE_SYNCED' INTEGER);"); // 10: needsToBeSynced
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With IF EXISTS the drop succeeds even when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_EXERCISE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserExercise entity) {
        // Prepared statements are reused between entities; clearing first ensures a skipped null
        // field leaves its parameter NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters are 1-based, so each bind position is the property ordinal plus 1,
            // for example id at 1 and needsToBeSynced at 11.
            stmt.bindLong(1, id);
        }
 
        String userExerciseID = entity.getUserExerciseID();
        if (userExerciseID != null) {
            stmt.bindString(2, userExerciseID);
        }
 
        String exerciseID = entity.getExerciseID();
        if (exerciseID != null) {
            stmt.bindString(3, exerciseID);
        }
 
        String exerciseName = entity.getExerciseName();
        if (exerciseName != null) {
            stmt.bindString(4, exerciseName);
        }
 
        Integer durationInMinutes = entity.getDurationInMinutes();
        if (durationInMinutes != null) {
            stmt.bindLong(5, durationInMinutes);
        }
 
        Boolean qualifiesForNorm = entity.getQualifiesForNorm();
        if (qualifiesForNorm != null) {
            // Booleans are written as 1 or 0, matching the nonzero test used when reading them
            // back.
            stmt.bindLong(6, qualifiesForNorm ? 1l: 0l);
        }
 
        Double burnedCalories = entity.getBurnedCalories();
        if (burnedCalories != null) {
            stmt.bindDouble(7, burnedCalories);
        }
 
        Integer date = entity.getDate();
        if (date != null) {
            stmt.bindLong(8, date);
        }
 
        Boolean isDaily = entity.getIsDaily();
        if (isDaily != null) {
            stmt.bindLong(9, isDaily ? 1l: 0l);
        }
 
        Boolean needsToBeDeleted = entity.getNeedsToBeDeleted();
        if (needsToBeDeleted != null) {
            stmt.bindLong(10, needsToBeDeleted ? 1l: 0l);
        }
 
        Boolean needsToBeSynced = entity.getNeedsToBeSynced();
        if (needsToBeSynced != null) {
            stmt.bindLong(11, needsToBeSynced ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns, at the given offset; a NULL column gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserExercise readEntity(Cursor cursor, int offset) {
        // Offset lets the entity's columns start partway through a row; with offset 3, id comes
        // from column 3 and needsToBeSynced from column 13, and every NULL column yields a null
        // field.
        UserExercise entity = new UserExercise(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userExerciseID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // exerciseID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // exerciseName
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // durationInMinutes
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // qualifiesForNorm
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // burnedCalories
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // date
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isDaily
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // needsToBeDeleted
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0 // needsToBeSynced
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserExercise entity, int offset) {
        // Refreshes an existing instance in place with the same column mapping as the constructing
        // readEntity, so both must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserExerciseID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setExerciseID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExerciseName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDurationInMinutes(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setQualifiesForNorm(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setBurnedCalories(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setDate(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setIsDaily(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setNeedsToBeDeleted(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setNeedsToBeSynced(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserExercise entity, long rowId) {
        // Because _id aliases the rowid, the rowId reported by the insert is the new primary key,
        // and it is stored into the entity here.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserExercise entity) {
        // A null entity gives a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run updates on existing rows of this entity.
        return true;
    }
    
}
