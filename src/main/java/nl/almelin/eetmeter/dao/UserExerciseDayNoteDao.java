/*
 * Maps UserExerciseDayNote objects to the USER_EXERCISE_DAY_NOTE table for greenDAO's AbstractDao.
 * bindValues writes the six fields into a reused prepared statement at indices 1 to 6. The two
 * readEntity methods read them back from cursor offsets 0 to 5, either into a new entity or into
 * an existing one. Both Boolean flags are stored as INTEGER 1 or 0 and read back as true for any
 * nonzero value, with NULL kept as null. The Properties ordinals, the createTable column order,
 * the bind indices and the cursor offsets must change together.
 */
package nl.almelin.eetmeter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_EXERCISE_DAY_NOTE".
*/
public class UserExerciseDayNoteDao extends AbstractDao<UserExerciseDayNote, Long> {

    public static final String TABLENAME = "USER_EXERCISE_DAY_NOTE";

    /**
     * Properties of entity UserExerciseDayNote.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is a column position, and bindValues uses ordinal plus one as the statement
         * index; for example, NeedsToBeSynced at ordinal 4 binds index 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ExerciseDate = new Property(1, Integer.class, "exerciseDate", false, "EXERCISE_DATE");
        public final static Property UserExerciseDayNoteID = new Property(2, String.class, "userExerciseDayNoteID", false, "USER_EXERCISE_DAY_NOTE_ID");
        public final static Property NeedsToBeDeleted = new Property(3, Boolean.class, "needsToBeDeleted", false, "NEEDS_TO_BE_DELETED");
        public final static Property NeedsToBeSynced = new Property(4, Boolean.class, "needsToBeSynced", false, "NEEDS_TO_BE_SYNCED");
        public final static Property Note = new Property(5, String.class, "note", false, "NOTE");
    };


    public UserExerciseDayNoteDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is passed only to the superclass; the entity has no relations to resolve.
     */
    public UserExerciseDayNoteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Besides EXERCISE_DATE, USER_EXERCISE_DAY_NOTE_ID is also UNIQUE, so a second row with
        // the same string id fails as well; with ifNotExists the statement does nothing when the
        // table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // EXERCISE_DATE is UNIQUE, so only one note row per date can exist; a second insert for
        // the same date fails with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "'USER_EXERCISE_DAY_NOTE' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'EXERCISE_DATE' INTEGER UNIQUE ," + // 1: exerciseDate
                "'USER_EXERCISE_DAY_NOTE_ID' TEXT UNIQUE ," + // 2: userExerciseDayNoteID
                "'NEEDS_TO_BE_DELETED' INTEGER," + // 3: needsToBeDeleted
                "'NEEDS_TO_BE_SYNCED' INTEGER," + // 4: needsToBeSynced
                "'NOTE' TEXT);"); // 5: note
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists the drop does nothing when the table is missing, instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_EXERCISE_DAY_NOTE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserExerciseDayNote entity) {
        // Clears the previous entity's values, because every null field below skips its bind and
        // must end up as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is stored as NULL, so SQLite assigns the next rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer exerciseDate = entity.getExerciseDate();
        if (exerciseDate != null) {
            stmt.bindLong(2, exerciseDate);
        }
 
        String userExerciseDayNoteID = entity.getUserExerciseDayNoteID();
        if (userExerciseDayNoteID != null) {
            stmt.bindString(3, userExerciseDayNoteID);
        }
 
        Boolean needsToBeDeleted = entity.getNeedsToBeDeleted();
        if (needsToBeDeleted != null) {
            // Maps true to 1 and false to 0; a null flag stays unbound, is stored as NULL and is
            // read back as null rather than false.
            stmt.bindLong(4, needsToBeDeleted ? 1l: 0l);
        }
 
        Boolean needsToBeSynced = entity.getNeedsToBeSynced();
        if (needsToBeSynced != null) {
            stmt.bindLong(5, needsToBeSynced ? 1l: 0l);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(6, note);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserExerciseDayNote readEntity(Cursor cursor, int offset) {
        // Offsets are relative, so the same code can read entity columns that start at any
        // position in the row. A stored 0 at offset+3 gives needsToBeDeleted false, and any other
        // number gives true.
        UserExerciseDayNote entity = new UserExerciseDayNote(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // exerciseDate
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userExerciseDayNoteID
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // needsToBeDeleted
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // needsToBeSynced
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // note
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserExerciseDayNote entity, int offset) {
        // Refills an existing entity in place with the same mapping as the constructor form,
        // overwriting every field, with null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExerciseDate(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUserExerciseDayNoteID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNeedsToBeDeleted(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setNeedsToBeSynced(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setNote(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserExerciseDayNote entity, long rowId) {
        // Copies the new rowid into the entity so that later updates and deletes by key reach this
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserExerciseDayNote entity) {
        // A null entity gives a null key instead of a NullPointerException.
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
