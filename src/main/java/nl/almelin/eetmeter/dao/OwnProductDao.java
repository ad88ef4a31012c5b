/*
 * Maps OwnProduct entities to and from one SQLite table through greenDAO: a product row with a
 * text product id, a name, links to a base product and a product group, three Boolean flags, and
 * 29 nullable nutrient values stored as REAL. createTable and dropTable manage the schema,
 * bindValues writes an entity into a prepared statement, and the two readEntity overloads rebuild
 * an entity from a cursor row. All of these depend on one shared column order, fixed by the
 * ordinals in Properties; the column list in createTable, the bind indexes and the cursor offsets
 * must all follow it. After an insert, the generated row id is written back into the entity. When
 * the DAO has a DaoSession, it hands that session to each entity it attaches.
 */
package nl.almelin.eetmeter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "OWN_PRODUCT".
*/
public class OwnProductDao extends AbstractDao<OwnProduct, Long> {

    /**
     * Table name used in the SQL below; it must match the quoted name in createTable and
     * dropTable.
     */
    public static final String TABLENAME = "OWN_PRODUCT";

    /**
     * Properties of entity OwnProduct.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal. It equals the cursor offset that
         * readEntity reads from, and it is one less than the bind index that bindValues uses. Id
         * is the only primary key column, and its column name is "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * PRODUCT_ID is the only column created with UNIQUE. Inserting a second row with the same
         * non-null productID fails the constraint, while SQLite still allows several rows whose
         * value is NULL.
         */
        public final static Property ProductID = new Property(1, String.class, "productID", false, "PRODUCT_ID");
        public final static Property ProductName = new Property(2, String.class, "productName", false, "PRODUCT_NAME");
        public final static Property BaseProductId = new Property(3, String.class, "baseProductId", false, "BASE_PRODUCT_ID");
        /**
         * Boolean properties are stored as INTEGER columns holding 1 or 0, and NULL stands for an
         * unset value.
         */
        public final static Property IsShareable = new Property(4, Boolean.class, "isShareable", false, "IS_SHAREABLE");
        public final static Property ProductGroupId = new Property(5, String.class, "productGroupId", false, "PRODUCT_GROUP_ID");
        /**
         * The two sync-related flags are plain nullable Booleans here; this DAO gives them no
         * meaning beyond storage.
         */
        public final static Property NeedsToBeDeleted = new Property(6, Boolean.class, "needsToBeDeleted", false, "NEEDS_TO_BE_DELETED");
        public final static Property NeedsToBeSynced = new Property(7, Boolean.class, "needsToBeSynced", false, "NEEDS_TO_BE_SYNCED");
        /**
         * From ordinal 8 to 36, every property is a nullable Double stored as REAL, so a missing
         * nutrient value stays NULL and is never turned into 0.
         */
        public final static Property Eiwit = new Property(8, Double.class, "eiwit", false, "EIWIT");
        public final static Property Energie = new Property(9, Double.class, "energie", false, "ENERGIE");
        public final static Property Koolhydraten = new Property(10, Double.class, "koolhydraten", false, "KOOLHYDRATEN");
        public final static Property VerzadigdVet = new Property(11, Double.class, "verzadigdVet", false, "VERZADIGD_VET");
        public final static Property Vet = new Property(12, Double.class, "vet", false, "VET");
        public final static Property Vezels = new Property(13, Double.class, "vezels", false, "VEZELS");
        public final static Property Zout = new Property(14, Double.class, "zout", false, "ZOUT");
        public final static Property Alcohol = new Property(15, Double.class, "alcohol", false, "ALCOHOL");
        public final static Property Calcium = new Property(16, Double.class, "calcium", false, "CALCIUM");
        public final static Property Foliumzuur = new Property(17, Double.class, "foliumzuur", false, "FOLIUMZUUR");
        public final static Property Ijzer = new Property(18, Double.class, "ijzer", false, "IJZER");
        public final static Property Jodium = new Property(19, Double.class, "jodium", false, "JODIUM");
        public final static Property Kalium = new Property(20, Double.class, "kalium", false, "KALIUM");
        public final static Property Magnesium = new Property(21, Double.class, "magnesium", false, "MAGNESIUM");
        public final static Property Natrium = new Property(22, Double.class, "natrium", false, "NATRIUM");
        public final static Property Nicotinezuur = new Property(23, Double.class, "nicotinezuur", false, "NICOTINEZUUR");
        public final static Property Selenium = new Property(24, Double.class, "selenium", false, "SELENIUM");
        public final static Property VitamineA = new Property(25, Double.class, "vitamineA", false, "VITAMINE_A");
        public final static Property VitamineB1 = new Property(26, Double.class, "vitamineB1", false, "VITAMINE_B1");
        public final static Property VitamineB12 = new Property(27, Double.class, "vitamineB12", false, "VITAMINE_B12");
        public final static Property VitamineB2 = new Property(28, Double.class, "vitamineB2", false, "VITAMINE_B2");
        public final static Property VitamineB6 = new Property(29, Double.class, "vitamineB6", false, "VITAMINE_B6");
        public final static Property VitamineC = new Property(30, Double.class, "vitamineC", false, "VITAMINE_C");
        public final static Property VitamineD = new Property(31, Double.class, "vitamineD", false, "VITAMINE_D");
        public final static Property VitamineE = new Property(32, Double.class, "vitamineE", false, "VITAMINE_E");
        public final static Property Water = new Property(33, Double.class, "water", false, "WATER");
        public final static Property Zink = new Property(34, Double.class, "zink", false, "ZINK");
        public final static Property Fosfor = new Property(35, Double.class, "fosfor", false, "FOSFOR");
        /**
         * Suikers has the highest ordinal, 36, so a row has 37 columns. Adding a property means
         * extending createTable, bindValues, both readEntity methods and the entity constructor in
         * this same order.
         */
        public final static Property Suikers = new Property(36, Double.class, "suikers", false, "SUIKERS");
    };

    /**
     * The session set by the two-argument constructor. It stays null when the one-argument
     * constructor is used, and attachEntity then passes null on to the entity.
     */
    private DaoSession daoSession;


    /**
     * Builds the DAO without a session, so entities attached by it receive a null session.
     */
    public OwnProductDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session in a field so that attachEntity can hand it to each entity this DAO loads
     * or inserts.
     */
    public OwnProductDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes "CREATE TABLE IF NOT EXISTS 'OWN_PRODUCT'
        // (...)", so calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because '_id INTEGER PRIMARY KEY' is used, the column is an alias for SQLite's rowid. An
        // insert that leaves it NULL gets a new id, and that is the value passed to
        // updateKeyAfterInsert.
        db.execSQL("CREATE TABLE " + constraint + "'OWN_PRODUCT' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PRODUCT_ID' TEXT UNIQUE ," + // 1: productID
                "'PRODUCT_NAME' TEXT," + // 2: productName
                "'BASE_PRODUCT_ID' TEXT," + // 3: baseProductId
                "'IS_SHAREABLE' INTEGER," + // 4: isShareable
                "'PRODUCT_GROUP_ID' TEXT," + // 5: productGroupId
                "'NEEDS_TO_BE_DELETED' INTEGER," + // 6: needsToBeDeleted
                "'NEEDS_TO_BE_SYNCED' INTEGER," + // 7: needsToBeSynced
                "'EIWIT' REAL," + // 8: eiwit
                "'ENERGIE' REAL," + // 9: energie
                "'KOOLHYDRATEN' REAL," + // 10: koolhydraten
                "'VERZADIGD_VET' REAL," + // 11: verzadigdVet
                "'VET' REAL," + // 12: vet
                "'VEZELS' REAL," + // 13: vezels
                "'ZOUT' REAL," + // 14: zout
                "'ALCOHOL' REAL," + // 15: alcohol
                "'CALCIUM' REAL," + // 16: calcium
                "'FOLIUMZUUR' REAL," + // 17: foliumzuur
                "'IJZER' REAL," + // 18: ijzer
                "'JODIUM' REAL," + // 19: jodium
                "'KALIUM' REAL," + // 20: kalium
                "'MAGNESIUM' REAL," + // 21: magnesium
                "'NATRIUM' REAL," + // 22: natrium
                "'NICOTINEZUUR' REAL," + // 23: nicotinezuur
                "'SELENIUM' REAL," + // 24: selenium
                "'VITAMINE_A' REAL," + // 25: vitamineA
                "'VITAMINE_B1' REAL," + // 26: vitamineB1
                "'VITAMINE_B12' REAL," + // 27: vitamineB12
                "'VITAMINE_B2' REAL," + // 28: vitamineB2
                "'VITAMINE_B6' REAL," + // 29: vitamineB6
                "'VITAMINE_C' REAL," + // 30: vitamineC
                "'VITAMINE_D' REAL," + // 31: vitamineD
                "'VITAMINE_E' REAL," + // 32: vitamineE
                "'WATER' REAL," + // 33: water
                "'ZINK' REAL," + // 34: zink
                "'FOSFOR' REAL," + // 35: fosfor
                "'SUIKERS' REAL);"); // 36: suikers
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws a SQLException from execSQL instead
        // of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'OWN_PRODUCT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OwnProduct entity) {
        // The statement may be reused across entities. Clearing it first makes every parameter
        // left unbound below go in as NULL; without this step, a null field would silently keep
        // the previous entity's value.
        stmt.clearBindings();
 
        // Bind index is the ordinal plus one, because SQLite parameters start at 1. When id is
        // null, parameter 1 stays NULL and SQLite assigns a fresh rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // A null productID is written as NULL, which the UNIQUE constraint does not reject even
        // when other rows also have NULL.
        String productID = entity.getProductID();
        if (productID != null) {
            stmt.bindString(2, productID);
        }
 
        String productName = entity.getProductName();
        if (productName != null) {
            stmt.bindString(3, productName);
        }
 
        String baseProductId = entity.getBaseProductId();
        if (baseProductId != null) {
            stmt.bindString(4, baseProductId);
        }
 
        // The Boolean is converted to 1 or 0 for the INTEGER column; for example, isShareable true
        // binds 1L at index 5.
        Boolean isShareable = entity.getIsShareable();
        if (isShareable != null) {
            stmt.bindLong(5, isShareable ? 1L: 0L);
        }
 
        String productGroupId = entity.getProductGroupId();
        if (productGroupId != null) {
            stmt.bindString(6, productGroupId);
        }
 
        // The flags at indexes 7 and 8 follow the same null-or-1/0 rule as isShareable.
        Boolean needsToBeDeleted = entity.getNeedsToBeDeleted();
        if (needsToBeDeleted != null) {
            stmt.bindLong(7, needsToBeDeleted ? 1L: 0L);
        }
 
        Boolean needsToBeSynced = entity.getNeedsToBeSynced();
        if (needsToBeSynced != null) {
            stmt.bindLong(8, needsToBeSynced ? 1L: 0L);
        }
 
        // Nutrient values are bound as doubles at their ordinal plus one; for example, eiwit has
        // ordinal 8, so it binds at index 9.
        Double eiwit = entity.getEiwit();
        if (eiwit != null) {
            stmt.bindDouble(9, eiwit);
        }
 
        Double energie = entity.getEnergie();
        if (energie != null) {
            stmt.bindDouble(10, energie);
        }
 
        Double koolhydraten = entity.getKoolhydraten();
        if (koolhydraten != null) {
            stmt.bindDouble(11, koolhydraten);
        }
 
        Double verzadigdVet = entity.getVerzadigdVet();
        if (verzadigdVet != null) {
            stmt.bindDouble(12, verzadigdVet);
        }
 
        Double vet = entity.getVet();
        if (vet != null) {
            stmt.bindDouble(13, vet);
        }
 
        Double vezels = entity.getVezels();
        if (vezels != null) {
            stmt.bindDouble(14, vezels);
        }
 
        Double zout = entity.getZout();
        if (zout != null) {
            stmt.bindDouble(15, zout);
        }
 
        Double alcohol = entity.getAlcohol();
        if (alcohol != null) {
            stmt.bindDouble(16, alcohol);
        }
 
        Double calcium = entity.getCalcium();
        if (calcium != null) {
            stmt.bindDouble(17, calcium);
        }
 
        Double foliumzuur = entity.getFoliumzuur();
        if (foliumzuur != null) {
            stmt.bindDouble(18, foliumzuur);
        }
 
        Double ijzer = entity.getIjzer();
        if (ijzer != null) {
            stmt.bindDouble(19, ijzer);
        }
 
        Double jodium = entity.getJodium();
        if (jodium != null) {
            stmt.bindDouble(20, jodium);
        }
 
        Double kalium = entity.getKalium();
        if (kalium != null) {
            stmt.bindDouble(21, kalium);
        }
 
        Double magnesium = entity.getMagnesium();
        if (magnesium != null) {
            stmt.bindDouble(22, magnesium);
        }
 
        Double natrium = entity.getNatrium();
        if (natrium != null) {
            stmt.bindDouble(23, natrium);
        }
 
        Double nicotinezuur = entity.getNicotinezuur();
        if (nicotinezuur != null) {
            stmt.bindDouble(24, nicotinezuur);
        }
 
        Double selenium = entity.getSelenium();
        if (selenium != null) {
            stmt.bindDouble(25, selenium);
        }
 
        Double vitamineA = entity.getVitamineA();
        if (vitamineA != null) {
            stmt.bindDouble(26, vitamineA);
        }
 
        Double vitamineB1 = entity.getVitamineB1();
        if (vitamineB1 != null) {
            stmt.bindDouble(27, vitamineB1);
        }
 
        Double vitamineB12 = entity.getVitamineB12();
        if (vitamineB12 != null) {
            stmt.bindDouble(28, vitamineB12);
        }
 
        Double vitamineB2 = entity.getVitamineB2();
        if (vitamineB2 != null) {
            stmt.bindDouble(29, vitamineB2);
        }
 
        Double vitamineB6 = entity.getVitamineB6();
        if (vitamineB6 != null) {
            stmt.bindDouble(30, vitamineB6);
        }
 
        Double vitamineC = entity.getVitamineC();
        if (vitamineC != null) {
            stmt.bindDouble(31, vitamineC);
        }
 
        Double vitamineD = entity.getVitamineD();
        if (vitamineD != null) {
            stmt.bindDouble(32, vitamineD);
        }
 
        Double vitamineE = entity.getVitamineE();
        if (vitamineE != null) {
            stmt.bindDouble(33, vitamineE);
        }
 
        Double water = entity.getWater();
        if (water != null) {
            stmt.bindDouble(34, water);
        }
 
        Double zink = entity.getZink();
        if (zink != null) {
            stmt.bindDouble(35, zink);
        }
 
        Double fosfor = entity.getFosfor();
        if (fosfor != null) {
            stmt.bindDouble(36, fosfor);
        }
 
        // Suikers is the last parameter, index 37, which matches the 37 columns listed in
        // createTable.
        Double suikers = entity.getSuikers();
        if (suikers != null) {
            stmt.bindDouble(37, suikers);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(OwnProduct entity) {
        // After the base class work, the entity receives this DAO's session, which is null when
        // the one-argument constructor was used.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset; a NULL there gives a null key instead of
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public OwnProduct readEntity(Cursor cursor, int offset) {
        // The constructor arguments must follow the column ordinals exactly, since they are
        // matched by position and not by name. The offset lets the row start partway along a wider
        // cursor; with offset 5, for example, suikers is read from column 41. Each NULL column
        // becomes null instead of 0 or false.
        OwnProduct entity = new OwnProduct(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // productID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // productName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // baseProductId
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isShareable
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // productGroupId
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // needsToBeDeleted
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // needsToBeSynced
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // eiwit
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // energie
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // koolhydraten
            cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11), // verzadigdVet
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // vet
            cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // vezels
            cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14), // zout
            cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15), // alcohol
            cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16), // calcium
            cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17), // foliumzuur
            cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18), // ijzer
            cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19), // jodium
            cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20), // kalium
            cursor.isNull(offset + 21) ? null : cursor.getDouble(offset + 21), // magnesium
            cursor.isNull(offset + 22) ? null : cursor.getDouble(offset + 22), // natrium
            cursor.isNull(offset + 23) ? null : cursor.getDouble(offset + 23), // nicotinezuur
            cursor.isNull(offset + 24) ? null : cursor.getDouble(offset + 24), // selenium
            cursor.isNull(offset + 25) ? null : cursor.getDouble(offset + 25), // vitamineA
            cursor.isNull(offset + 26) ? null : cursor.getDouble(offset + 26), // vitamineB1
            cursor.isNull(offset + 27) ? null : cursor.getDouble(offset + 27), // vitamineB12
            cursor.isNull(offset + 28) ? null : cursor.getDouble(offset + 28), // vitamineB2
            cursor.isNull(offset + 29) ? null : cursor.getDouble(offset + 29), // vitamineB6
            cursor.isNull(offset + 30) ? null : cursor.getDouble(offset + 30), // vitamineC
            cursor.isNull(offset + 31) ? null : cursor.getDouble(offset + 31), // vitamineD
            cursor.isNull(offset + 32) ? null : cursor.getDouble(offset + 32), // vitamineE
            cursor.isNull(offset + 33) ? null : cursor.getDouble(offset + 33), // water
            cursor.isNull(offset + 34) ? null : cursor.getDouble(offset + 34), // zink
            cursor.isNull(offset + 35) ? null : cursor.getDouble(offset + 35), // fosfor
            cursor.isNull(offset + 36) ? null : cursor.getDouble(offset + 36) // suikers
        );
        // Returns a new entity object. The overload below fills an existing one instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OwnProduct entity, int offset) {
        // Refreshes an existing entity in place, overwriting every field, the id included. A NULL
        // column sets its field to null instead of leaving the old value in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProductName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBaseProductId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Boolean fields use the same rule as the constructor path: NULL gives null, zero gives
        // false, and any other value gives true.
        entity.setIsShareable(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setProductGroupId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNeedsToBeDeleted(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setNeedsToBeSynced(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setEiwit(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setEnergie(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setKoolhydraten(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setVerzadigdVet(cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11));
        entity.setVet(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setVezels(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setZout(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
        entity.setAlcohol(cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15));
        entity.setCalcium(cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16));
        entity.setFoliumzuur(cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17));
        entity.setIjzer(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setJodium(cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19));
        entity.setKalium(cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20));
        entity.setMagnesium(cursor.isNull(offset + 21) ? null : cursor.getDouble(offset + 21));
        entity.setNatrium(cursor.isNull(offset + 22) ? null : cursor.getDouble(offset + 22));
        entity.setNicotinezuur(cursor.isNull(offset + 23) ? null : cursor.getDouble(offset + 23));
        entity.setSelenium(cursor.isNull(offset + 24) ? null : cursor.getDouble(offset + 24));
        entity.setVitamineA(cursor.isNull(offset + 25) ? null : cursor.getDouble(offset + 25));
        entity.setVitamineB1(cursor.isNull(offset + 26) ? null : cursor.getDouble(offset + 26));
        entity.setVitamineB12(cursor.isNull(offset + 27) ? null : cursor.getDouble(offset + 27));
        entity.setVitamineB2(cursor.isNull(offset + 28) ? null : cursor.getDouble(offset + 28));
        entity.setVitamineB6(cursor.isNull(offset + 29) ? null : cursor.getDouble(offset + 29));
        entity.setVitamineC(cursor.isNull(offset + 30) ? null : cursor.getDouble(offset + 30));
        entity.setVitamineD(cursor.isNull(offset + 31) ? null : cursor.getDouble(offset + 31));
        entity.setVitamineE(cursor.isNull(offset + 32) ? null : cursor.getDouble(offset + 32));
        entity.setWater(cursor.isNull(offset + 33) ? null : cursor.getDouble(offset + 33));
        entity.setZink(cursor.isNull(offset + 34) ? null : cursor.getDouble(offset + 34));
        entity.setFosfor(cursor.isNull(offset + 35) ? null : cursor.getDouble(offset + 35));
        // The last setter reads offset plus 36, so the cursor must have at least offset plus 37
        // columns.
        entity.setSuikers(cursor.isNull(offset + 36) ? null : cursor.getDouble(offset + 36));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(OwnProduct entity, long rowId) {
        // The rowId returned by the SQLite insert is the same value as _id, since that column
        // aliases rowid. Writing it into the entity lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(OwnProduct entity) {
        // Returns null for a null entity and also for an entity that has not been inserted yet,
        // whose id is still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells the base class that entities of this type can be updated in place instead of being
        // treated as read-only.
        return true;
    }
    
}
