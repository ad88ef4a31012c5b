/*
 * Maps Exercise entities to and from the EXERCISE table in SQLite for greenDAO. createTable and
 * dropTable manage the schema. bindValues turns an entity into statement parameters, and readKey
 * and readEntity rebuild entities from cursor columns starting at a given offset. The column
 * positions fixed by the ordinals in Properties must match the CREATE TABLE column order and the
 * bind and read indices. After an insert, updateKeyAfterInsert copies the generated row id back
 * into the entity.
 */
package nl.almelin.eetmeter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "EXERCISE".
*/
public class ExerciseDao extends AbstractDao<Exercise, Long> {

    public static final String TABLENAME = "EXERCISE";

    /**
     * Properties of entity Exercise.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 5 are cursor positions relative to the offset, and each bind index is the
         * ordinal plus one; Id is flagged as the primary key and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ExerciseID = new Property(1, String.class, "exerciseID", false, "EXERCISE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Enabled = new Property(3, Boolean.class, "enabled", false, "ENABLED");
        public final static Property MetAdults = new Property(4, Double.class, "metAdults", false, "MET_ADULTS");
        public final static Property MetChildren = new Property(5, Double.class, "metChildren", false, "MET_CHILDREN");
    };


    public ExerciseDao(DaoConfig config) {
        super(config);
    }
    
    public ExerciseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS and does nothing when
        // the table is already present; without it, an existing table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert with a null id lets SQLite
        // assign the key. EXERCISE_ID is UNIQUE, so a second row with the same non-null value
        // fails with a constraint error. ENABLED holds 1 or 0.
        db.execSQL("CREATE TABLE " + constraint + "'EXERCISE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'EXERCISE_ID' TEXT UNIQUE ," + // 1: exerciseID
                "'NAME' TEXT," + // 2: name
                "'ENABLED' INTEGER," + // 3: enabled
                "'MET_ADULTS' REAL," + // 4: metAdults
                "'MET_CHILDREN' REAL);"); // 5: metChildren
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EXERCISE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Exercise entity) {
        // Clearing first matters because the statement is reused: a null field is simply not
        // bound, and without clearing it would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so the insert gets a new rowid. For example, an
        // entity with a null id, name "Walking" and enabled true binds only parameters 3 and 4, as
        // "Walking" and 1.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String exerciseID = entity.getExerciseID();
        if (exerciseID != null) {
            stmt.bindString(2, exerciseID);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Boolean enabled = entity.getEnabled();
        if (enabled != null) {
            // Booleans are stored as 1 or 0, which matches readEntity treating any nonzero value
            // as true.
            stmt.bindLong(4, enabled ? 1L: 0L);
        }
 
        Double metAdults = entity.getMetAdults();
        if (metAdults != null) {
            stmt.bindDouble(5, metAdults);
        }
 
        Double metChildren = entity.getMetChildren();
        if (metChildren != null) {
            stmt.bindDouble(6, metChildren);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, hence offset + 0; a NULL _id yields
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Exercise readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset + 5 in Properties order; offset is non-zero when the
        // entity's columns follow other columns in the cursor, as in a join.
        Exercise entity = new Exercise( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // exerciseID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // enabled
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // metAdults
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5) // metChildren
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Exercise entity, int offset) {
        // Overwrites every field of the given instance, including id, from the cursor and sets
        // null wherever a column is NULL, so an existing entity can be refreshed in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExerciseID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEnabled(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setMetAdults(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setMetChildren(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Exercise entity, long rowId) {
        // rowId is the value the insert returned; for example, an insert that yields row 42 sets
        // id to 42 and returns 42 as the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Exercise entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets update and refresh calls run on this DAO.
        return true;
    }
    
}
