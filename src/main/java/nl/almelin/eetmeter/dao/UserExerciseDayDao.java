/*
 * Maps UserExerciseDay objects to the USER_EXERCISE_DAY table for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, and bindValues writes an entity into a prepared
 * statement in column order. The two readEntity methods turn a cursor row back into an entity. The
 * three Properties ordinals, the createTable column order, the bind indices (ordinal plus one) and
 * the cursor offsets must stay in step. The Boolean is stored as INTEGER 1 or 0 and is read back
 * as true for any nonzero value.
 */
package nl.almelin.eetmeter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "USER_EXERCISE_DAY".
*/
public class UserExerciseDayDao extends AbstractDao<UserExerciseDay, Long> {

    public static final String TABLENAME = "USER_EXERCISE_DAY";

    /**
     * Properties of entity UserExerciseDay.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key, stored in SQLite's _id column; the ordinals must match the column
         * order in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, Integer.class, "date", false, "DATE");
        public final static Property HasExercises = new Property(2, Boolean.class, "hasExercises", false, "HAS_EXERCISES");
    };


    public UserExerciseDayDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the superclass; this DAO keeps no reference to it, since its entity
     * has no relations to resolve.
     */
    public UserExerciseDayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DATE is UNIQUE, so a second insert for a date already stored fails with a constraint
        // error.
        db.execSQL("CREATE TABLE " + constraint + "'USER_EXERCISE_DAY' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DATE' INTEGER UNIQUE ," + // 1: date
                "'HAS_EXERCISES' INTEGER);"); // 2: hasExercises
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_EXERCISE_DAY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserExerciseDay entity) {
        // Resets the reused statement, so that a null field below is stored as NULL and not as the
        // previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // An unbound id is inserted as NULL, and the INTEGER PRIMARY KEY column then gets a new
        // rowid from SQLite.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date);
        }
 
        Boolean hasExercises = entity.getHasExercises();
        if (hasExercises != null) {
            // true binds 1 and false binds 0; a null flag stays unbound and is read back as null.
            stmt.bindLong(3, hasExercises ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserExerciseDay readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset+2, so with offset 0 it reads columns 0, 1 and 2; a stored
        // 1 becomes true, 0 becomes false and NULL stays null.
        UserExerciseDay entity = new UserExerciseDay(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // date
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0 // hasExercises
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserExerciseDay entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setHasExercises(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserExerciseDay entity, long rowId) {
        // Copies the new rowid, for example 7, into the entity so that later updates and deletes
        // by key find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserExerciseDay entity) {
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
