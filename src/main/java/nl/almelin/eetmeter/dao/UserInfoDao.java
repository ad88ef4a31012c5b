package nl.almelin.eetmeter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_INFO".
*/
public class UserInfoDao extends AbstractDao<UserInfo, Long> {

    /**
     * Must stay equal to the table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match the column order in createTable and the cursor offsets in
         * readEntity; the key is stored in SQLite's "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Length = new Property(1, Integer.class, "length", false, "LENGTH");
        public final static Property Weight = new Property(2, Double.class, "weight", false, "WEIGHT");
        public final static Property DateOfBirth = new Property(3, Integer.class, "dateOfBirth", false, "DATE_OF_BIRTH");
        public final static Property Gender = new Property(4, Integer.class, "gender", false, "GENDER");
    };


    public UserInfoDao(DaoConfig config) {
        super(config);
    }
    
    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, an existing table is left as it is and no error is raised.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the Properties ordinals, the bind indices in bindValues (ordinal
        // + 1) and the cursor offsets in readEntity. WEIGHT is REAL because weight is a Double.
        db.execSQL("CREATE TABLE " + constraint + "'USER_INFO' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LENGTH' INTEGER," + // 1: length
                "'WEIGHT' REAL," + // 2: weight
                "'DATE_OF_BIRTH' INTEGER," + // 3: dateOfBirth
                "'GENDER' INTEGER);"); // 4: gender
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // Clearing first matters because the statement is reused: a null field skips its bind and
        // is then stored as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // When id is null, _id stays unbound and SQLite assigns a new rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer length = entity.getLength();
        if (length != null) {
            stmt.bindLong(2, length);
        }
 
        Double weight = entity.getWeight();
        if (weight != null) {
            // The only REAL column; bound as double so fractions of the weight are kept.
            stmt.bindDouble(3, weight);
        }
 
        // 0 is stored as a real value here, distinct from NULL.
        Integer dateOfBirth = entity.getDateOfBirth();
        if (dateOfBirth != null) {
            stmt.bindLong(4, dateOfBirth);
        }
 
        Integer gender = entity.getGender();
        if (gender != null) {
            stmt.bindLong(5, gender);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key always sits in the entity's first column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // offset marks the entity's first column in the cursor. Each isNull check keeps a NULL
        // column null instead of turning it into 0.
        UserInfo entity = new UserInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // length
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // weight
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // dateOfBirth
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // gender
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Fills an existing entity with the same mapping as the constructor; every field is
        // overwritten, including with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLength(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setWeight(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setDateOfBirth(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setGender(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        // _id aliases the rowid, so the rowid of the insert is the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserInfo entity) {
        // A null entity has no key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Entities can be updated in place by their key.
        return true;
    }
    
}
