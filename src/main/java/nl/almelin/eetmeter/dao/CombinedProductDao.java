package nl.almelin.eetmeter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "COMBINED_PRODUCT".
*/
public class CombinedProductDao extends AbstractDao<CombinedProduct, Long> {

    /**
     * CombinedProductItemDao joins on this table name and its "_id" column, so both must stay as
     * they are.
     */
    public static final String TABLENAME = "COMBINED_PRODUCT";

    /**
     * Properties of entity CombinedProduct.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match the column order in createTable and the cursor offsets in
         * readEntity; the key is stored in SQLite's "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * This is the id shared with favourites and the server; the numeric Id is only this
         * database's key.
         */
        public final static Property CombinedProductID = new Property(1, String.class, "combinedProductID", false, "COMBINED_PRODUCT_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property NumberOfPortions = new Property(3, Integer.class, "numberOfPortions", false, "NUMBER_OF_PORTIONS");
        public final static Property NeedsToBeDeleted = new Property(4, Boolean.class, "needsToBeDeleted", false, "NEEDS_TO_BE_DELETED");
        public final static Property NeedsToBeSynced = new Property(5, Boolean.class, "needsToBeSynced", false, "NEEDS_TO_BE_SYNCED");
    };

    /**
     * Handed to every dish in attachEntity. It is null after the one-argument constructor, so
     * dishes from such a DAO throw when asked for their items.
     */
    private DaoSession daoSession;


    public CombinedProductDao(DaoConfig config) {
        super(config);
    }
    
    public CombinedProductDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists an existing table is kept unchanged, including its constraints.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // COMBINED_PRODUCT_ID is UNIQUE: a dish is looked up by it, and an insertOrReplace of a
        // dish with a known id replaces its row.
        db.execSQL("CREATE TABLE " + constraint + "'COMBINED_PRODUCT' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'COMBINED_PRODUCT_ID' TEXT UNIQUE ," + // 1: combinedProductID
                "'NAME' TEXT," + // 2: name
                "'NUMBER_OF_PORTIONS' INTEGER," + // 3: numberOfPortions
                "'NEEDS_TO_BE_DELETED' INTEGER," + // 4: needsToBeDeleted
                "'NEEDS_TO_BE_SYNCED' INTEGER);"); // 5: needsToBeSynced
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COMBINED_PRODUCT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CombinedProduct entity) {
        // Clearing first matters because the statement is reused: a null field skips its bind and
        // is then stored as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based: the property ordinal plus one.
            stmt.bindLong(1, id);
        }
 
        String combinedProductID = entity.getCombinedProductID();
        if (combinedProductID != null) {
            stmt.bindString(2, combinedProductID);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Integer numberOfPortions = entity.getNumberOfPortions();
        if (numberOfPortions != null) {
            stmt.bindLong(4, numberOfPortions);
        }
 
        Boolean needsToBeDeleted = entity.getNeedsToBeDeleted();
        if (needsToBeDeleted != null) {
            // Booleans are stored as 1 or 0, and a null flag stays NULL.
            stmt.bindLong(5, needsToBeDeleted ? 1L: 0L);
        }
 
        Boolean needsToBeSynced = entity.getNeedsToBeSynced();
        if (needsToBeSynced != null) {
            stmt.bindLong(6, needsToBeSynced ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(CombinedProduct entity) {
        // The base class attaches the entity first; then the dish gets its session.
        super.attachEntity(entity);
        // Gives every loaded or inserted dish the session it needs to load its items.
        entity.__setDaoSession(daoSession);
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
    public CombinedProduct readEntity(Cursor cursor, int offset) {
        CombinedProduct entity = new CombinedProduct(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // combinedProductID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // numberOfPortions
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // needsToBeDeleted
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // needsToBeSynced
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CombinedProduct entity, int offset) {
        // Overwrites every field of the existing entity, NULL columns included. The cached item
        // list is kept.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCombinedProductID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNumberOfPortions(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setNeedsToBeDeleted(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setNeedsToBeSynced(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CombinedProduct entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, the SQLite rowid, so the row id of the insert becomes the
        // key. For example, a dish inserted with a null id into an empty table gets id 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CombinedProduct entity) {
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
        // True allows a stored dish to be updated by its key, for example to change its flags.
        return true;
    }
    
}
