package nl.almelin.eetmeter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "BMI_MEASUREMENT".
*/
public class BmiMeasurementDao extends AbstractDao<BmiMeasurement, Long> {

    public static final String TABLENAME = "BMI_MEASUREMENT";

    /**
     * Properties of entity BmiMeasurement.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match the column order in createTable and the cursor offsets in
         * readEntity; the key is stored in SQLite's "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Bmi = new Property(1, Double.class, "bmi", false, "BMI");
        public final static Property Color = new Property(2, Integer.class, "color", false, "COLOR");
    };


    public BmiMeasurementDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is not kept here, because a BMI measurement has no relations to resolve.
     */
    public BmiMeasurementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table. DaoMaster.createAllTables does not call this; the
     * table is only dropped there.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists an existing table is left as it is, so a changed column list is not
        // applied to it.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'BMI_MEASUREMENT' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'BMI' REAL," + // 1: bmi
                "'COLOR' INTEGER);"); // 2: color
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BMI_MEASUREMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BmiMeasurement entity) {
        // Clearing first matters because the statement is reused: a null field skips its bind and
        // is then stored as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so each one is the property ordinal plus one.
            stmt.bindLong(1, id);
        }
 
        Double bmi = entity.getBmi();
        if (bmi != null) {
            stmt.bindDouble(2, bmi);
        }
 
        Integer color = entity.getColor();
        if (color != null) {
            // The Integer colour is bound as a long; SQLite stores both the same way in an INTEGER
            // column.
            stmt.bindLong(3, color);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is where this entity's columns start in the cursor, and the key is its first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BmiMeasurement readEntity(Cursor cursor, int offset) {
        BmiMeasurement entity = new BmiMeasurement(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // bmi
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // color
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BmiMeasurement entity, int offset) {
        // Fills an existing entity. A NULL column sets the field to null instead of leaving its
        // old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBmi(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setColor(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BmiMeasurement entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, which in SQLite is the rowid, so the row id of the insert
        // is the new key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BmiMeasurement entity) {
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
        // True allows stored rows to be updated by their key.
        return true;
    }
    
}
