/*
 * Stores UserExerciseQuickPick entities in SQLite through greenDAO's AbstractDao, which calls the
 * overrides below to move one row at a time. The five columns keep one fixed order: the Properties
 * ordinals, the CREATE TABLE columns and the cursor offsets count 0 to 4, while bindValues numbers
 * the same columns 1 to 5 because SQLite statement parameters start at 1. After an insert the new
 * row id is written back into the entity, so later updates and deletes by key find the row.
 */
package nl.almelin.eetmeter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_EXERCISE_QUICK_PICK".
*/
public class UserExerciseQuickPickDao extends AbstractDao<UserExerciseQuickPick, Long> {

    /**
     * The name is also written out literally in createTable and dropTable, so a rename must change
     * all three.
     */
    public static final String TABLENAME = "USER_EXERCISE_QUICK_PICK";

    /**
     * Properties of entity UserExerciseQuickPick.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match the column order in createTable and the cursor offsets in
         * readEntity; the key is stored in SQLite's "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ExerciseId = new Property(1, String.class, "exerciseId", false, "EXERCISE_ID");
        public final static Property ExerciseName = new Property(2, String.class, "exerciseName", false, "EXERCISE_NAME");
        public final static Property DurationInMinutes = new Property(3, Integer.class, "durationInMinutes", false, "DURATION_IN_MINUTES");
        public final static Property Value = new Property(4, String.class, "value", false, "VALUE");
    };


    public UserExerciseQuickPickDao(DaoConfig config) {
        super(config);
    }
    
    public UserExerciseQuickPickDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'USER_EXERCISE_QUICK_PICK' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'EXERCISE_ID' TEXT," + // 1: exerciseId
                "'EXERCISE_NAME' TEXT," + // 2: exerciseName
                "'DURATION_IN_MINUTES' INTEGER," + // 3: durationInMinutes
                "'VALUE' TEXT);"); // 4: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_EXERCISE_QUICK_PICK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserExerciseQuickPick entity) {
        // Clearing first matters because the statement is reused: a null field skips its bind and
        // is then stored as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // Parameter 1 is column ordinal 0 (_id); a null id leaves it unbound, so the insert stores
        // NULL and SQLite picks the row id itself, as it does for an INTEGER PRIMARY KEY column.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String exerciseId = entity.getExerciseId();
        if (exerciseId != null) {
            stmt.bindString(2, exerciseId);
        }
 
        String exerciseName = entity.getExerciseName();
        if (exerciseName != null) {
            stmt.bindString(3, exerciseName);
        }
 
        Integer durationInMinutes = entity.getDurationInMinutes();
        if (durationInMinutes != null) {
            // The Integer is widened to long, so 45 minutes is stored as the INTEGER 45 and read
            // back with getInt.
            stmt.bindLong(4, durationInMinutes);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(5, value);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset shifts all reads when this entity's columns do not start at column 0 of the
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserExerciseQuickPick readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL column stays null in the entity
        // instead of depending on what getLong, getInt or getString return for NULL.
        UserExerciseQuickPick entity = new UserExerciseQuickPick(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // exerciseId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // exerciseName
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // durationInMinutes
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // value
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserExerciseQuickPick entity, int offset) {
        // Same mapping as above, but into an existing entity, so every field, the id included, is
        // overwritten, also with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExerciseId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setExerciseName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDurationInMinutes(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserExerciseQuickPick entity, long rowId) {
        // rowId is the id SQLite gave the new row; an insert with a null id that lands in row 7
        // leaves getId() at 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserExerciseQuickPick entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
