/*
 * Maps DailyExercise objects to rows of the DAILY_EXERCISE SQLite table for greenDAO's
 * AbstractDao, which drives inserts, updates and loads through the overrides below. Each
 * Property's ordinal is a column position: createTable declares columns in that order, bindValues
 * writes statement parameter ordinal+1, and both readEntity methods read cursor column
 * offset+ordinal, so all four must change together. Boolean fields are stored as INTEGER 0/1, and
 * null fields stay NULL in both directions. Rows are keyed by the Long "_id" column, which SQLite
 * assigns on insert and updateKeyAfterInsert copies back into the entity.
 */
package nl.almelin.eetmeter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DAILY_EXERCISE".
*/
public class DailyExerciseDao extends AbstractDao<DailyExercise, Long> {

    public static final String TABLENAME = "DAILY_EXERCISE";

    /**
     * Properties of entity DailyExercise.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks this as the primary key; ordinal 0 means cursor offset+0 and bind
         * index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * createTable declares this column UNIQUE, so inserting a second row with the same
         * non-null value fails with a constraint error, while several NULLs are allowed by SQLite.
         */
        public final static Property DailyExerciseID = new Property(1, String.class, "dailyExerciseID", false, "DAILY_EXERCISE_ID");
        public final static Property ExerciseID = new Property(2, String.class, "exerciseID", false, "EXERCISE_ID");
        public final static Property ExerciseName = new Property(3, String.class, "exerciseName", false, "EXERCISE_NAME");
        /**
         * Stored as INTEGER and read back with getInt.
         */
        public final static Property DurationInMinutes = new Property(4, Integer.class, "durationInMinutes", false, "DURATION_IN_MINUTES");
        /**
         * The day flags and the three flags after them are Boolean columns stored as INTEGER 0/1.
         */
        public final static Property Monday = new Property(5, Boolean.class, "monday", false, "MONDAY");
        public final static Property Tuesday = new Property(6, Boolean.class, "tuesday", false, "TUESDAY");
        public final static Property Wednesday = new Property(7, Boolean.class, "wednesday", false, "WEDNESDAY");
        public final static Property Thursday = new Property(8, Boolean.class, "thursday", false, "THURSDAY");
        public final static Property Friday = new Property(9, Boolean.class, "friday", false, "FRIDAY");
        public final static Property Saturday = new Property(10, Boolean.class, "saturday", false, "SATURDAY");
        public final static Property Sunday = new Property(11, Boolean.class, "sunday", false, "SUNDAY");
        public final static Property QualifiesForNorm = new Property(12, Boolean.class, "qualifiesForNorm", false, "QUALIFIES_FOR_NORM");
        public final static Property NeedsToBeDeleted = new Property(13, Boolean.class, "needsToBeDeleted", false, "NEEDS_TO_BE_DELETED");
        public final static Property NeedsToBeSynced = new Property(14, Boolean.class, "needsToBeSynced", false, "NEEDS_TO_BE_SYNCED");
    };


    public DailyExerciseDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session to the base class, which is how DaoSession wires this DAO to itself.
     */
    public DailyExerciseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing on an existing table instead of
        // throwing; DaoMaster's upgrade path relies on this.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Property ordinals, bindValues indexes and readEntity
        // offsets.
        db.execSQL("CREATE TABLE " + constraint + "'DAILY_EXERCISE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DAILY_EXERCISE_ID' TEXT UNIQUE ," + // 1: dailyExerciseID
                "'EXERCISE_ID' TEXT," + // 2: exerciseID
                "'EXERCISE_NAME' TEXT," + // 3: exerciseName
                "'DURATION_IN_MINUTES' INTEGER," + // 4: durationInMinutes
                "'MONDAY' INTEGER," + // 5: monday
                "'TUESDAY' INTEGER," + // 6: tuesday
                "'WEDNESDAY' INTEGER," + // 7: wednesday
                "'THURSDAY' INTEGER," + // 8: thursday
                "'FRIDAY' INTEGER," + // 9: friday
                "'SATURDAY' INTEGER," + // 10: saturday
                "'SUNDAY' INTEGER," + // 11: sunday
                "'QUALIFIES_FOR_NORM' INTEGER," + // 12: qualifiesForNorm
                "'NEEDS_TO_BE_DELETED' INTEGER," + // 13: needsToBeDeleted
                "'NEEDS_TO_BE_SYNCED' INTEGER);"); // 14: needsToBeSynced
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws, so upgrade code passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DAILY_EXERCISE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DailyExercise entity) {
        // Clearing first resets every parameter to NULL; because null fields below are skipped
        // rather than bound, this is what keeps a reused statement from carrying the previous
        // entity's values.
        stmt.clearBindings();
 
        // A null id leaves _id NULL, so SQLite assigns a new rowid for this INTEGER PRIMARY KEY
        // column on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String dailyExerciseID = entity.getDailyExerciseID();
        if (dailyExerciseID != null) {
            stmt.bindString(2, dailyExerciseID);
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
            // The Integer is widened to long, since SQLite binds integers as 64-bit.
            stmt.bindLong(5, durationInMinutes);
        }
 
        Boolean monday = entity.getMonday();
        if (monday != null) {
            // For example, monday = true binds 1 at index 6, false binds 0, and null binds
            // nothing, leaving NULL.
            stmt.bindLong(6, monday ? 1L: 0L);
        }
 
        Boolean tuesday = entity.getTuesday();
        if (tuesday != null) {
            stmt.bindLong(7, tuesday ? 1L: 0L);
        }
 
        Boolean wednesday = entity.getWednesday();
        if (wednesday != null) {
            stmt.bindLong(8, wednesday ? 1L: 0L);
        }
 
        Boolean thursday = entity.getThursday();
        if (thursday != null) {
            stmt.bindLong(9, thursday ? 1L: 0L);
        }
 
        Boolean friday = entity.getFriday();
        if (friday != null) {
            stmt.bindLong(10, friday ? 1L: 0L);
        }
 
        Boolean saturday = entity.getSaturday();
        if (saturday != null) {
            stmt.bindLong(11, saturday ? 1L: 0L);
        }
 
        Boolean sunday = entity.getSunday();
        if (sunday != null) {
            stmt.bindLong(12, sunday ? 1L: 0L);
        }
 
        Boolean qualifiesForNorm = entity.getQualifiesForNorm();
        if (qualifiesForNorm != null) {
            stmt.bindLong(13, qualifiesForNorm ? 1L: 0L);
        }
 
        Boolean needsToBeDeleted = entity.getNeedsToBeDeleted();
        if (needsToBeDeleted != null) {
            stmt.bindLong(14, needsToBeDeleted ? 1L: 0L);
        }
 
        Boolean needsToBeSynced = entity.getNeedsToBeSynced();
        if (needsToBeSynced != null) {
            // Index 15 is the last of the 15 columns.
            stmt.bindLong(15, needsToBeSynced ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets a query place this entity's columns after other columns in the same
        // cursor row; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DailyExercise readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order, so offset+0 through offset+14 must match the
        // entity's constructor parameters.
        DailyExercise entity = new DailyExercise( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // dailyExerciseID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // exerciseID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // exerciseName
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // durationInMinutes
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // monday
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // tuesday
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // wednesday
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // thursday
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // friday
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // saturday
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // sunday
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // qualifiesForNorm
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // needsToBeDeleted
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0 // needsToBeSynced
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DailyExercise entity, int offset) {
        // Fills an existing object from the cursor instead of allocating one, with the same null
        // and 0/1 rules as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDailyExerciseID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setExerciseID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExerciseName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDurationInMinutes(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setMonday(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setTuesday(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setWednesday(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setThursday(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setFriday(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setSaturday(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setSunday(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setQualifiesForNorm(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setNeedsToBeDeleted(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setNeedsToBeSynced(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DailyExercise entity, long rowId) {
        // The rowId returned by the insert is the _id, because an INTEGER PRIMARY KEY column is
        // SQLite's rowid.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DailyExercise entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true declares that entities here can be changed through their setters, which
        // updateKeyAfterInsert and the in-place readEntity depend on.
        return true;
    }
    
}
