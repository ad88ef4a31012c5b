/*
 * Stores DailyConsumption objects as rows of the DAILY_CONSUMPTION SQLite table through greenDAO's
 * AbstractDao, keyed by the Long "_id" column. Fourteen columns follow one fixed order shared by
 * the Properties ordinals, the createTable column list, the 1-based bind positions in bindValues
 * and the cursor positions in both readEntity methods. Every field is boxed, and a null field is
 * left unbound so it is stored as NULL and read back as null. Booleans are stored as 0 or 1. After
 * an insert, the SQLite rowid is copied into the entity by updateKeyAfterInsert.
 */
package nl.almelin.eetmeter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DAILY_CONSUMPTION".
*/
public class DailyConsumptionDao extends AbstractDao<DailyConsumption, Long> {

    /**
     * Must match the quoted table name used in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "DAILY_CONSUMPTION";

    /**
     * Properties of entity DailyConsumption.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal argument (0 to 13) fixes the bind position (ordinal + 1) and the cursor
         * column (offset + ordinal), and true marks "_id" as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BrandProductID = new Property(1, String.class, "brandProductID", false, "BRAND_PRODUCT_ID");
        public final static Property Amount = new Property(2, Double.class, "amount", false, "AMOUNT");
        public final static Property DailyConsumptionID = new Property(3, String.class, "dailyConsumptionID", false, "DAILY_CONSUMPTION_ID");
        public final static Property NeedsToBeDeleted = new Property(4, Boolean.class, "needsToBeDeleted", false, "NEEDS_TO_BE_DELETED");
        public final static Property NeedsToBeSynced = new Property(5, Boolean.class, "needsToBeSynced", false, "NEEDS_TO_BE_SYNCED");
        public final static Property Period = new Property(6, Integer.class, "period", false, "PERIOD");
        public final static Property OwnProductUnitID = new Property(7, String.class, "ownProductUnitID", false, "OWN_PRODUCT_UNIT_ID");
        public final static Property ProductUnitID = new Property(8, String.class, "productUnitID", false, "PRODUCT_UNIT_ID");
        public final static Property BrandName = new Property(9, String.class, "brandName", false, "BRAND_NAME");
        public final static Property PreparationMethodName = new Property(10, String.class, "preparationMethodName", false, "PREPARATION_METHOD_NAME");
        public final static Property ProductName = new Property(11, String.class, "productName", false, "PRODUCT_NAME");
        public final static Property UnitName = new Property(12, String.class, "unitName", false, "UNIT_NAME");
        /**
         * The column is named BPS_ID rather than a name derived from the property, so queries must
         * use this constant or that exact column name.
         */
        public final static Property BaseProductSynonymID = new Property(13, String.class, "baseProductSynonymID", false, "BPS_ID");
    };


    public DailyConsumptionDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the single-argument constructor but also hands the DaoSession to AbstractDao.
     */
    public DailyConsumptionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only DAILY_CONSUMPTION_ID is UNIQUE, so a second row with the same non-null ID fails to
        // insert, while products, periods and amounts may repeat across rows.
        db.execSQL("CREATE TABLE " + constraint + "'DAILY_CONSUMPTION' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'BRAND_PRODUCT_ID' TEXT," + // 1: brandProductID
                "'AMOUNT' REAL," + // 2: amount
                "'DAILY_CONSUMPTION_ID' TEXT UNIQUE ," + // 3: dailyConsumptionID
                "'NEEDS_TO_BE_DELETED' INTEGER," + // 4: needsToBeDeleted
                "'NEEDS_TO_BE_SYNCED' INTEGER," + // 5: needsToBeSynced
                "'PERIOD' INTEGER," + // 6: period
                "'OWN_PRODUCT_UNIT_ID' TEXT," + // 7: ownProductUnitID
                "'PRODUCT_UNIT_ID' TEXT," + // 8: productUnitID
                "'BRAND_NAME' TEXT," + // 9: brandName
                "'PREPARATION_METHOD_NAME' TEXT," + // 10: preparationMethodName
                "'PRODUCT_NAME' TEXT," + // 11: productName
                "'UNIT_NAME' TEXT," + // 12: unitName
                "'BPS_ID' TEXT);"); // 13: baseProductSynonymID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DAILY_CONSUMPTION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DailyConsumption entity) {
        // The statement is reused between entities and null fields are skipped below, so clearing
        // resets every position to NULL; without it, a field that is null on this entity would
        // keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Leaving id unbound when null makes SQLite assign a new rowid for the INTEGER PRIMARY
            // KEY.
            stmt.bindLong(1, id);
        }
 
        String brandProductID = entity.getBrandProductID();
        if (brandProductID != null) {
            stmt.bindString(2, brandProductID);
        }
 
        Double amount = entity.getAmount();
        if (amount != null) {
            // Written as a REAL, so for example 1.5 portions is stored unchanged rather than
            // rounded.
            stmt.bindDouble(3, amount);
        }
 
        String dailyConsumptionID = entity.getDailyConsumptionID();
        if (dailyConsumptionID != null) {
            stmt.bindString(4, dailyConsumptionID);
        }
 
        Boolean needsToBeDeleted = entity.getNeedsToBeDeleted();
        if (needsToBeDeleted != null) {
            // true becomes 1 and false becomes 0, and null stays NULL, so three states survive the
            // round trip.
            stmt.bindLong(5, needsToBeDeleted ? 1l: 0l);
        }
 
        Boolean needsToBeSynced = entity.getNeedsToBeSynced();
        if (needsToBeSynced != null) {
            stmt.bindLong(6, needsToBeSynced ? 1l: 0l);
        }
 
        Integer period = entity.getPeriod();
        if (period != null) {
            // The Integer is widened to long for the INTEGER column, and readEntity narrows it
            // back with getInt.
            stmt.bindLong(7, period);
        }
 
        String ownProductUnitID = entity.getOwnProductUnitID();
        if (ownProductUnitID != null) {
            stmt.bindString(8, ownProductUnitID);
        }
 
        String productUnitID = entity.getProductUnitID();
        if (productUnitID != null) {
            stmt.bindString(9, productUnitID);
        }
 
        String brandName = entity.getBrandName();
        if (brandName != null) {
            stmt.bindString(10, brandName);
        }
 
        String preparationMethodName = entity.getPreparationMethodName();
        if (preparationMethodName != null) {
            stmt.bindString(11, preparationMethodName);
        }
 
        String productName = entity.getProductName();
        if (productName != null) {
            stmt.bindString(12, productName);
        }
 
        String unitName = entity.getUnitName();
        if (unitName != null) {
            stmt.bindString(13, unitName);
        }
 
        String baseProductSynonymID = entity.getBaseProductSynonymID();
        if (baseProductSynonymID != null) {
            // Position 14 is the last column, BPS_ID, matching ordinal 13 plus one.
            stmt.bindString(14, baseProductSynonymID);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, returning null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DailyConsumption readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so with offset 2 the id
        // comes from column 2 and baseProductSynonymID from column 15.
        DailyConsumption entity = new DailyConsumption(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // brandProductID
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // amount
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // dailyConsumptionID
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // needsToBeDeleted
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // needsToBeSynced
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // period
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ownProductUnitID
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // productUnitID
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // brandName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // preparationMethodName
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // productName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // unitName
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // baseProductSynonymID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DailyConsumption entity, int offset) {
        // Overwrites every field of an existing instance, so a NULL column clears the matching
        // field to null rather than keeping its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBrandProductID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAmount(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setDailyConsumptionID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNeedsToBeDeleted(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setNeedsToBeSynced(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setPeriod(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setOwnProductUnitID(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setProductUnitID(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBrandName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPreparationMethodName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setProductName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUnitName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setBaseProductSynonymID(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DailyConsumption entity, long rowId) {
        // Stores the rowid in the entity so later update and delete calls can locate this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DailyConsumption entity) {
        // A null entity yields a null key rather than a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update and refresh existing entities of this type.
        return true;
    }
    
}
