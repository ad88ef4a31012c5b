/*
 * Maps Consumption objects to rows of the SQLite table CONSUMPTION through greenDAO's AbstractDao,
 * which calls the hooks here when it inserts, updates or loads entities. Properties gives each
 * column an ordinal, and createTable declares the columns in that same order. bindValues writes
 * field ordinal n to statement parameter n+1, and both readEntity methods read column offset+n
 * back into that field. These orderings must stay in step, so adding or moving a column means
 * changing Properties, the CREATE TABLE text, bindValues and both readers together. Booleans
 * travel as 1 or 0 integers, and a null field becomes SQL NULL and reads back as null.
 */
package nl.almelin.eetmeter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CONSUMPTION".
*/
public class ConsumptionDao extends AbstractDao<Consumption, Long> {

    /**
     * The same table name is written out again inside the createTable and dropTable SQL strings,
     * so a rename has to touch all three places.
     */
    public static final String TABLENAME = "CONSUMPTION";

    /**
     * Properties of entity Consumption.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key (the fourth argument); it maps to the "_id"
         * column, which createTable declares as INTEGER PRIMARY KEY and which therefore holds the
         * SQLite rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Amount = new Property(1, Double.class, "amount", false, "AMOUNT");
        /**
         * Backed by a UNIQUE column, so inserting a second row with the same non-null value fails;
         * SQLite still lets several rows hold NULL here.
         */
        public final static Property ConsumptionID = new Property(2, String.class, "consumptionID", false, "CONSUMPTION_ID");
        public final static Property Date = new Property(3, Integer.class, "date", false, "DATE");
        public final static Property Eiwit = new Property(4, Double.class, "eiwit", false, "EIWIT");
        public final static Property Energie = new Property(5, Double.class, "energie", false, "ENERGIE");
        /**
         * Boolean properties such as this one are stored as INTEGER 1 or 0; see bindValues and
         * readEntity for the conversion.
         */
        public final static Property IsDaily = new Property(6, Boolean.class, "isDaily", false, "IS_DAILY");
        public final static Property Koolhydraten = new Property(7, Double.class, "koolhydraten", false, "KOOLHYDRATEN");
        public final static Property NeedsToBeDeleted = new Property(8, Boolean.class, "needsToBeDeleted", false, "NEEDS_TO_BE_DELETED");
        public final static Property NeedsToBeSynced = new Property(9, Boolean.class, "needsToBeSynced", false, "NEEDS_TO_BE_SYNCED");
        public final static Property Period = new Property(10, Integer.class, "period", false, "PERIOD");
        public final static Property ProductName = new Property(11, String.class, "productName", false, "PRODUCT_NAME");
        public final static Property BrandProductID = new Property(12, String.class, "brandProductID", false, "BRAND_PRODUCT_ID");
        public final static Property OwnProductUnitID = new Property(13, String.class, "ownProductUnitID", false, "OWN_PRODUCT_UNIT_ID");
        public final static Property ProductUnitID = new Property(14, String.class, "productUnitID", false, "PRODUCT_UNIT_ID");
        public final static Property UnitName = new Property(15, String.class, "unitName", false, "UNIT_NAME");
        public final static Property VerzadigdVet = new Property(16, Double.class, "verzadigdVet", false, "VERZADIGD_VET");
        public final static Property Vet = new Property(17, Double.class, "vet", false, "VET");
        public final static Property Vezels = new Property(18, Double.class, "vezels", false, "VEZELS");
        public final static Property Zout = new Property(19, Double.class, "zout", false, "ZOUT");
        public final static Property PreparationMethodName = new Property(20, String.class, "preparationMethodName", false, "PREPARATION_METHOD_NAME");
        public final static Property BrandName = new Property(21, String.class, "brandName", false, "BRAND_NAME");
        /**
         * Unlike the other properties, the column name here does not follow the field name, so SQL
         * that names the column by hand must use BPS_ID.
         */
        public final static Property BaseProductSynonymID = new Property(22, String.class, "baseProductSynonymID", false, "BPS_ID");
    };


    public ConsumptionDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Hands both the table config and the owning DaoSession to AbstractDao.
     */
    public ConsumptionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS 'CONSUMPTION'
        // (...)", so calling it when the table exists does nothing; with false an existing table
        // makes execSQL throw an SQLException.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here matches the Properties ordinals given in the trailing comments;
        // because _id is INTEGER PRIMARY KEY, a row inserted with a NULL id gets the next rowid
        // from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'CONSUMPTION' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'AMOUNT' REAL," + // 1: amount
                "'CONSUMPTION_ID' TEXT UNIQUE ," + // 2: consumptionID
                "'DATE' INTEGER," + // 3: date
                "'EIWIT' REAL," + // 4: eiwit
                "'ENERGIE' REAL," + // 5: energie
                "'IS_DAILY' INTEGER," + // 6: isDaily
                "'KOOLHYDRATEN' REAL," + // 7: koolhydraten
                "'NEEDS_TO_BE_DELETED' INTEGER," + // 8: needsToBeDeleted
                "'NEEDS_TO_BE_SYNCED' INTEGER," + // 9: needsToBeSynced
                "'PERIOD' INTEGER," + // 10: period
                "'PRODUCT_NAME' TEXT," + // 11: productName
                "'BRAND_PRODUCT_ID' TEXT," + // 12: brandProductID
                "'OWN_PRODUCT_UNIT_ID' TEXT," + // 13: ownProductUnitID
                "'PRODUCT_UNIT_ID' TEXT," + // 14: productUnitID
                "'UNIT_NAME' TEXT," + // 15: unitName
                "'VERZADIGD_VET' REAL," + // 16: verzadigdVet
                "'VET' REAL," + // 17: vet
                "'VEZELS' REAL," + // 18: vezels
                "'ZOUT' REAL," + // 19: zout
                "'PREPARATION_METHOD_NAME' TEXT," + // 20: preparationMethodName
                "'BRAND_NAME' TEXT," + // 21: brandName
                "'BPS_ID' TEXT);"); // 22: baseProductSynonymID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL throw; with true it
        // is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONSUMPTION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Consumption entity) {
        // The statement is reused for many entities and SQLite keeps bindings until they are
        // cleared, so without this a null field would silently take the value bound for the
        // previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // When the id is null, parameter 1 stays unbound, i.e. NULL, which lets SQLite pick
            // the rowid on insert.
            stmt.bindLong(1, id);
        }
 
        Double amount = entity.getAmount();
        if (amount != null) {
            // Statement parameters are 1-based while ordinals are 0-based, so amount (ordinal 1)
            // goes to parameter 2; the same +1 shift holds for every field below.
            stmt.bindDouble(2, amount);
        }
 
        String consumptionID = entity.getConsumptionID();
        if (consumptionID != null) {
            stmt.bindString(3, consumptionID);
        }
 
        Integer date = entity.getDate();
        if (date != null) {
            stmt.bindLong(4, date);
        }
 
        Double eiwit = entity.getEiwit();
        if (eiwit != null) {
            stmt.bindDouble(5, eiwit);
        }
 
        Double energie = entity.getEnergie();
        if (energie != null) {
            stmt.bindDouble(6, energie);
        }
 
        Boolean isDaily = entity.getIsDaily();
        if (isDaily != null) {
            // true binds 1 and false binds 0; for example isDaily (ordinal 6) set to true puts 1
            // into parameter 7.
            stmt.bindLong(7, isDaily ? 1l: 0l);
        }
 
        Double koolhydraten = entity.getKoolhydraten();
        if (koolhydraten != null) {
            stmt.bindDouble(8, koolhydraten);
        }
 
        Boolean needsToBeDeleted = entity.getNeedsToBeDeleted();
        if (needsToBeDeleted != null) {
            stmt.bindLong(9, needsToBeDeleted ? 1l: 0l);
        }
 
        Boolean needsToBeSynced = entity.getNeedsToBeSynced();
        if (needsToBeSynced != null) {
            // Same 1/0 encoding as the other flags, into parameter 10 for ordinal 9.
            stmt.bindLong(10, needsToBeSynced ? 1l: 0l);
        }
 
        Integer period = entity.getPeriod();
        if (period != null) {
            stmt.bindLong(11, period);
        }
 
        String productName = entity.getProductName();
        if (productName != null) {
            stmt.bindString(12, productName);
        }
 
        String brandProductID = entity.getBrandProductID();
        if (brandProductID != null) {
            stmt.bindString(13, brandProductID);
        }
 
        String ownProductUnitID = entity.getOwnProductUnitID();
        if (ownProductUnitID != null) {
            stmt.bindString(14, ownProductUnitID);
        }
 
        String productUnitID = entity.getProductUnitID();
        if (productUnitID != null) {
            stmt.bindString(15, productUnitID);
        }
 
        String unitName = entity.getUnitName();
        if (unitName != null) {
            stmt.bindString(16, unitName);
        }
 
        Double verzadigdVet = entity.getVerzadigdVet();
        if (verzadigdVet != null) {
            stmt.bindDouble(17, verzadigdVet);
        }
 
        Double vet = entity.getVet();
        if (vet != null) {
            stmt.bindDouble(18, vet);
        }
 
        Double vezels = entity.getVezels();
        if (vezels != null) {
            stmt.bindDouble(19, vezels);
        }
 
        Double zout = entity.getZout();
        if (zout != null) {
            stmt.bindDouble(20, zout);
        }
 
        String preparationMethodName = entity.getPreparationMethodName();
        if (preparationMethodName != null) {
            stmt.bindString(21, preparationMethodName);
        }
 
        String brandName = entity.getBrandName();
        if (brandName != null) {
            stmt.bindString(22, brandName);
        }
 
        String baseProductSynonymID = entity.getBaseProductSynonymID();
        if (baseProductSynonymID != null) {
            // The last parameter, 23, matching the 23 columns declared by createTable.
            stmt.bindString(23, baseProductSynonymID);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the primary key from the column at offset, returning null for a NULL cell
        // rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Consumption readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the row, reading column offset+n for ordinal n; with offset 5,
        // for example, id comes from column 5 and amount from column 6. The arguments must stay in
        // the constructor's parameter order, and each boolean is decoded as getShort != 0, so any
        // nonzero stored value reads as true.
        Consumption entity = new Consumption(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // amount
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // consumptionID
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // date
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // eiwit
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // energie
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isDaily
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // koolhydraten
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // needsToBeDeleted
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // needsToBeSynced
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // period
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // productName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // brandProductID
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // ownProductUnitID
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // productUnitID
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // unitName
            cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16), // verzadigdVet
            cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17), // vet
            cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18), // vezels
            cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19), // zout
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // preparationMethodName
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // brandName
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22) // baseProductSynonymID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Consumption entity, int offset) {
        // Refills an existing instance in place with the same column mapping; every setter runs,
        // so a NULL cell clears the field to null instead of keeping its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAmount(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setConsumptionID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setEiwit(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setEnergie(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        // Reverses the 1/0 encoding from bindValues; any nonzero value gives true and NULL gives
        // null.
        entity.setIsDaily(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setKoolhydraten(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setNeedsToBeDeleted(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setNeedsToBeSynced(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setPeriod(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setProductName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setBrandProductID(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setOwnProductUnitID(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setProductUnitID(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUnitName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setVerzadigdVet(cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16));
        entity.setVet(cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17));
        entity.setVezels(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setZout(cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19));
        entity.setPreparationMethodName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setBrandName(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        // BPS_ID is read from ordinal 22, the last column, into baseProductSynonymID.
        entity.setBaseProductSynonymID(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Consumption entity, long rowId) {
        // rowId is the value the insert returned; because _id is INTEGER PRIMARY KEY it equals the
        // new row's _id, so the entity now carries the key it was stored under.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Consumption entity) {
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
        // Returning true tells AbstractDao that Consumption objects may be changed in place, as
        // the setter-based readEntity and updateKeyAfterInsert do.
        return true;
    }
    
}
