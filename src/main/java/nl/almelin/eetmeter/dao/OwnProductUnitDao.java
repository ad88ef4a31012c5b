package nl.almelin.eetmeter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "OWN_PRODUCT_UNIT".
*/
public class OwnProductUnitDao extends AbstractDao<OwnProductUnit, Long> {

    /**
     * Must match the table name written out in createTable and dropTable, which do not use this
     * constant.
     */
    public static final String TABLENAME = "OWN_PRODUCT_UNIT";

    /**
     * Properties of entity OwnProductUnit.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match the column order in createTable and the cursor offsets in
         * readEntity; the key is stored in SQLite's "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProductUnitID = new Property(1, String.class, "productUnitID", false, "PRODUCT_UNIT_ID");
        public final static Property ProductId = new Property(2, Long.class, "productId", false, "PRODUCT_ID");
        public final static Property UnitID = new Property(3, String.class, "unitID", false, "UNIT_ID");
        public final static Property UnitName = new Property(4, String.class, "unitName", false, "UNIT_NAME");
        public final static Property GramsPerUnit = new Property(5, Integer.class, "gramsPerUnit", false, "GRAMS_PER_UNIT");
    };

    /**
     * Null when the single-argument constructor is used. attachEntity then hands entities a null
     * session, and getOwnProduct throws for them.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on first use and shared by all threads; it is read and written only under this
     * DAO's monitor.
     */
    private Query<OwnProductUnit> ownProduct_OwnProductUnitListQuery;

    /**
     * Without a session, units attached through this DAO cannot resolve their OwnProduct.
     */
    public OwnProductUnitDao(DaoConfig config) {
        super(config);
    }
    
    public OwnProductUnitDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With IF NOT EXISTS, an existing table is left as it is, so column changes here do not
        // reach databases that already have the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PRODUCT_UNIT_ID is UNIQUE, so an insertOrReplace of a unit whose guid is already stored
        // replaces that row instead of adding a second one.
        db.execSQL("CREATE TABLE " + constraint + "'OWN_PRODUCT_UNIT' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PRODUCT_UNIT_ID' TEXT UNIQUE ," + // 1: productUnitID
                "'PRODUCT_ID' INTEGER," + // 2: productId
                "'UNIT_ID' TEXT," + // 3: unitID
                "'UNIT_NAME' TEXT," + // 4: unitName
                "'GRAMS_PER_UNIT' INTEGER);"); // 5: gramsPerUnit
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is absent fails with an SQLiteException from
        // execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'OWN_PRODUCT_UNIT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OwnProductUnit entity) {
        // Clearing first matters because the statement is reused: a null field skips its bind and
        // is then stored as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves the primary key unbound, so SQLite assigns a new rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String productUnitID = entity.getProductUnitID();
        if (productUnitID != null) {
            stmt.bindString(2, productUnitID);
        }
 
        Long productId = entity.getProductId();
        if (productId != null) {
            stmt.bindLong(3, productId);
        }
 
        String unitID = entity.getUnitID();
        if (unitID != null) {
            stmt.bindString(4, unitID);
        }
 
        String unitName = entity.getUnitName();
        if (unitName != null) {
            stmt.bindString(5, unitName);
        }
 
        // Bound as a long and read back through getInt in readEntity.
        Integer gramsPerUnit = entity.getGramsPerUnit();
        if (gramsPerUnit != null) {
            stmt.bindLong(6, gramsPerUnit);
        }
    }

    @Override
    protected void attachEntity(OwnProductUnit entity) {
        super.attachEntity(entity);
        // Gives every loaded or inserted unit the session it needs to resolve its OwnProduct.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is the position of this table's first column in the cursor, so the same reader
        // works on rows that hold other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public OwnProductUnit readEntity(Cursor cursor, int offset) {
        // Offsets 0 to 5 must follow the column order of createTable and the Properties ordinals.
        OwnProductUnit entity = new OwnProductUnit(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // productUnitID
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // productId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // unitID
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // unitName
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // gramsPerUnit
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OwnProductUnit entity, int offset) {
        // Overwrites every field of the given instance in place, setting null for NULL columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductUnitID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProductId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUnitID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUnitName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGramsPerUnit(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(OwnProductUnit entity, long rowId) {
        // Writing the rowid back lets a later update or delete of this entity find the inserted
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(OwnProductUnit entity) {
        // A null entity gives a null key instead of throwing.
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
    
    /** Internal query to resolve the "ownProductUnitList" to-many relationship of OwnProduct. */
    public List<OwnProductUnit> _queryOwnProduct_OwnProductUnitList(Long productId) {
        // Built once per DAO under the lock; forCurrentThread gives each thread its own copy, so
        // setParameter does not race between threads.
        synchronized (this) {
            if (ownProduct_OwnProductUnitListQuery == null) {
                QueryBuilder<OwnProductUnit> queryBuilder = queryBuilder();
                // The eq(null) value is a placeholder that setParameter(0, ...) replaces on every
                // call.
                queryBuilder.where(Properties.ProductId.eq(null));
                ownProduct_OwnProductUnitListQuery = queryBuilder.build();
            }
        }
        Query<OwnProductUnit> query = ownProduct_OwnProductUnitListQuery.forCurrentThread();
        // Index 0 is the only parameter, the PRODUCT_ID condition added when the query was built.
        query.setParameter(0, productId);
        // Gives the units of that product, or an empty list when none match.
        return query.list();
    }

}
