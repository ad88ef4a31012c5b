/*
 * Maps ConsumptionDay objects to the CONSUMPTION_DAY table through greenDAO's AbstractDao, using
 * three columns: the _id key, a DATE and a HAS_CONSUMPTIONS flag. bindValues writes ordinal n to
 * parameter n+1 and the two readEntity methods read column offset+n, so Properties, the CREATE
 * TABLE text and these methods must keep one column order. The flag is stored as 1 or 0 and read
 * back as true for any nonzero value.
 */
package nl.almelin.eetmeter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CONSUMPTION_DAY".
*/
public class ConsumptionDayDao extends AbstractDao<ConsumptionDay, Long> {

    public static final String TABLENAME = "CONSUMPTION_DAY";

    /**
     * Properties of entity ConsumptionDay.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Backed by a UNIQUE column, so at most one row can carry a given non-null date and
         * inserting a second one fails.
         */
        public final static Property Date = new Property(1, Integer.class, "date", false, "DATE");
        public final static Property HasConsumptions = new Property(2, Boolean.class, "hasConsumptions", false, "HAS_CONSUMPTIONS");
    };


    public ConsumptionDayDao(DaoConfig config) {
        super(config);
    }
    
    public ConsumptionDayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true an existing table is left as it is; with false, execSQL throws if
        // the table is already there.
        db.execSQL("CREATE TABLE " + constraint + "'CONSUMPTION_DAY' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DATE' INTEGER UNIQUE ," + // 1: date
                "'HAS_CONSUMPTIONS' INTEGER);"); // 2: hasConsumptions
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONSUMPTION_DAY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ConsumptionDay entity) {
        // Removes values bound for the previous entity, since a null field below leaves its
        // parameter unbound rather than set.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 as NULL, so SQLite assigns the next rowid on insert.
            stmt.bindLong(1, id);
        }
 
        Integer date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date);
        }
 
        Boolean hasConsumptions = entity.getHasConsumptions();
        if (hasConsumptions != null) {
            // For example, hasConsumptions true binds 1 to parameter 3 and false binds 0.
            stmt.bindLong(3, hasConsumptions ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ConsumptionDay readEntity(Cursor cursor, int offset) {
        // Reads column offset+n for ordinal n, in the constructor's parameter order; a NULL cell
        // gives a null field.
        ConsumptionDay entity = new ConsumptionDay(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // date
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0 // hasConsumptions
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ConsumptionDay entity, int offset) {
        // Every setter runs, so a NULL cell clears the field rather than keeping the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setHasConsumptions(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ConsumptionDay entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, the returned rowId is the new row's _id and becomes
        // the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ConsumptionDay entity) {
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
        return true;
    }
    
}
