/*
 * Maps CombinedProductItem entities to and from the COMBINED_PRODUCT_ITEM SQLite table on top of
 * the greenDAO AbstractDao base class. Columns have fixed positions 0 to 7, and createTable,
 * bindValues and both readEntity methods all follow that one order. The "deep" methods join each
 * row to COMBINED_PRODUCT, so one query fills both the item and its parent. The join reads the
 * item's columns first and the parent's columns after them. The stored DaoSession is passed to
 * every attached entity and reaches the CombinedProductDao for the joins.
 */
package nl.almelin.eetmeter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "COMBINED_PRODUCT_ITEM".
*/
public class CombinedProductItemDao extends AbstractDao<CombinedProductItem, Long> {

    public static final String TABLENAME = "COMBINED_PRODUCT_ITEM";

    /**
     * Properties of entity CombinedProductItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position: bindValues binds it at ordinal plus one, and
         * cursor reads use offset plus ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CombinedProductItemID = new Property(1, String.class, "combinedProductItemID", false, "COMBINED_PRODUCT_ITEM_ID");
        public final static Property CombinedProductId = new Property(2, Long.class, "combinedProductId", false, "COMBINED_PRODUCT_ID");
        public final static Property Amount = new Property(3, Double.class, "amount", false, "AMOUNT");
        public final static Property ProductUnitID = new Property(4, String.class, "productUnitID", false, "PRODUCT_UNIT_ID");
        public final static Property BrandProductID = new Property(5, String.class, "brandProductID", false, "BRAND_PRODUCT_ID");
        public final static Property OwnProductUnitID = new Property(6, String.class, "ownProductUnitID", false, "OWN_PRODUCT_UNIT_ID");
        /**
         * The column name here is BPS_ID, not a form of the property name, so queries must use
         * this constant rather than build the name themselves.
         */
        public final static Property BaseProductSynonymID = new Property(7, String.class, "baseProductSynonymID", false, "BPS_ID");
    };

    private DaoSession daoSession;

    /**
     * Built once on first use and reused; each call takes a per-thread copy and binds its own
     * parameter.
     */
    private Query<CombinedProductItem> combinedProduct_CombinedProductItemListQuery;

    public CombinedProductItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Only this constructor stores the session, which attachEntity, getSelectDeep and
     * loadCurrentDeep all use.
     */
    public CombinedProductItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY makes SQLite assign a row id when none is bound.
        // COMBINED_PRODUCT_ITEM_ID is UNIQUE, so storing a second row with the same value fails
        // with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "'COMBINED_PRODUCT_ITEM' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'COMBINED_PRODUCT_ITEM_ID' TEXT UNIQUE ," + // 1: combinedProductItemID
                "'COMBINED_PRODUCT_ID' INTEGER," + // 2: combinedProductId
                "'AMOUNT' REAL," + // 3: amount
                "'PRODUCT_UNIT_ID' TEXT," + // 4: productUnitID
                "'BRAND_PRODUCT_ID' TEXT," + // 5: brandProductID
                "'OWN_PRODUCT_UNIT_ID' TEXT," + // 6: ownProductUnitID
                "'BPS_ID' TEXT);"); // 7: baseProductSynonymID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COMBINED_PRODUCT_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CombinedProductItem entity) {
        // Clearing first means any field skipped below because it is null is written as NULL, not
        // as a value left over from the previous row.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite bind indices start at 1, one above the property ordinal.
            stmt.bindLong(1, id);
        }
 
        String combinedProductItemID = entity.getCombinedProductItemID();
        if (combinedProductItemID != null) {
            stmt.bindString(2, combinedProductItemID);
        }
 
        Long combinedProductId = entity.getCombinedProductId();
        if (combinedProductId != null) {
            stmt.bindLong(3, combinedProductId);
        }
 
        Double amount = entity.getAmount();
        if (amount != null) {
            stmt.bindDouble(4, amount);
        }
 
        String productUnitID = entity.getProductUnitID();
        if (productUnitID != null) {
            stmt.bindString(5, productUnitID);
        }
 
        String brandProductID = entity.getBrandProductID();
        if (brandProductID != null) {
            stmt.bindString(6, brandProductID);
        }
 
        String ownProductUnitID = entity.getOwnProductUnitID();
        if (ownProductUnitID != null) {
            stmt.bindString(7, ownProductUnitID);
        }
 
        String baseProductSynonymID = entity.getBaseProductSynonymID();
        if (baseProductSynonymID != null) {
            stmt.bindString(8, baseProductSynonymID);
        }
    }

    @Override
    protected void attachEntity(CombinedProductItem entity) {
        super.attachEntity(entity);
        // Gives the entity the session it needs for getCombinedProduct and for its delete, update
        // and refresh methods.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CombinedProductItem readEntity(Cursor cursor, int offset) {
        // The offset lets this read an entity that starts partway through a row, as in the deep
        // join where the parent's columns follow the item's.
        CombinedProductItem entity = new CombinedProductItem(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // combinedProductItemID
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // combinedProductId
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // amount
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // productUnitID
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // brandProductID
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ownProductUnitID
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // baseProductSynonymID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CombinedProductItem entity, int offset) {
        // Overwrites every field of an existing instance in place, including setting fields to
        // null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCombinedProductItemID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCombinedProductId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setAmount(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setProductUnitID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBrandProductID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOwnProductUnitID(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBaseProductSynonymID(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CombinedProductItem entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so an entity inserted with a
        // null id gets its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CombinedProductItem entity) {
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
    
    /** Internal query to resolve the "combinedProductItemList" to-many relationship of CombinedProduct. */
    public List<CombinedProductItem> _queryCombinedProduct_CombinedProductItemList(Long combinedProductId) {
        synchronized (this) {
            // The query is built once under the DAO lock; eq(null) only reserves parameter 0,
            // which is set on each call.
            if (combinedProduct_CombinedProductItemListQuery == null) {
                QueryBuilder<CombinedProductItem> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.CombinedProductId.eq(null));
                combinedProduct_CombinedProductItemListQuery = queryBuilder.build();
            }
        }
        // The per-thread copy lets concurrent callers set different parameters without sharing
        // state.
        Query<CombinedProductItem> query = combinedProduct_CombinedProductItemListQuery.forCurrentThread();
        query.setParameter(0, combinedProductId);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Selects every item column under alias T, then every parent column under alias T0.
            // The result is cached after the first call.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getCombinedProductDao().getAllColumns());
            builder.append(" FROM COMBINED_PRODUCT_ITEM T");
            // With a LEFT JOIN, items whose parent is missing still come back, with NULL in the T0
            // columns. The trailing space lets callers append a clause directly.
            builder.append(" LEFT JOIN COMBINED_PRODUCT T0 ON T.'COMBINED_PRODUCT_ID'=T0.'_id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected CombinedProductItem loadCurrentDeep(Cursor cursor, boolean lock) {
        CombinedProductItem entity = loadCurrent(cursor, 0, lock);
        // The parent's columns start right after the item's, at index 8 for this table's 8
        // columns.
        int offset = getAllColumns().length;

        CombinedProduct combinedProduct = loadCurrentOther(daoSession.getCombinedProductDao(), cursor, offset);
        // setCombinedProduct also replaces combinedProductId with the loaded parent's id and marks
        // it resolved, so a later getCombinedProduct does not query again.
        entity.setCombinedProduct(combinedProduct);

        return entity;    
    }

    public CombinedProductItem loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality on T's key columns with a ? placeholder, which keyArray fills.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No matching row gives null; more than one row throws rather than picking one.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new CombinedProductItem objects. */
    public List<CombinedProductItem> loadAllDeepFromCursor(Cursor cursor) {
        // The list is sized to the cursor's row count up front.
        int count = cursor.getCount();
        List<CombinedProductItem> list = new ArrayList<CombinedProductItem>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The identity scope is locked once for the whole batch and room is reserved, so
                // each row is loaded with lock set to false; the finally block releases the lock
                // even if a row fails.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<CombinedProductItem> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // The cursor is closed whether loading succeeds or throws.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<CombinedProductItem> queryDeep(String where, String... selectionArg) {
        // The where text is appended directly after the joined SELECT, so it must begin with its
        // own keyword, such as "WHERE T.AMOUNT > ?". It must name columns through the T or T0
        // aliases, and selectionArg fills its ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
