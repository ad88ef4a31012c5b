/*
 * Fixes the schema at version 17 and ties the DAO classes together. Static helpers create or drop
 * each table through each DAO's own createTable or dropTable, and the OpenHelper classes decide
 * what SQLiteOpenHelper does when a database is first created and when its stored version is
 * older. A DaoMaster is built on an open SQLiteDatabase, registers each DAO class, and its
 * newSession methods build DaoSessions that share those registered configurations.
 */
package nl.almelin.eetmeter.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 17): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes Android call onUpgrade with the stored and new
     * versions on existing databases.
     */
    public static final int SCHEMA_VERSION = 17;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, an existing table makes execSQL throw, so this suits an empty
        // database.
        CombinedProductDao.createTable(db, ifNotExists);
        CombinedProductItemDao.createTable(db, ifNotExists);
        ConsumptionDao.createTable(db, ifNotExists);
        ConsumptionDayDao.createTable(db, ifNotExists);
        ConsumptionDayNoteDao.createTable(db, ifNotExists);
        DailyConsumptionDao.createTable(db, ifNotExists);
        OwnProductDao.createTable(db, ifNotExists);
        OwnProductUnitDao.createTable(db, ifNotExists);
        UserInfoDao.createTable(db, ifNotExists);
        ExerciseDao.createTable(db, ifNotExists);
        DailyExerciseDao.createTable(db, ifNotExists);
        UserExerciseDayDao.createTable(db, ifNotExists);
        UserExerciseQuickPickDao.createTable(db, ifNotExists);
        UserExerciseDayNoteDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Upgrade code passes true so that tables that are absent do not make the call fail.
        BmiMeasurementDao.dropTable(db, ifExists);
        CombinedProductDao.dropTable(db, ifExists);
        CombinedProductItemDao.dropTable(db, ifExists);
        ConsumptionDao.dropTable(db, ifExists);
        ConsumptionDayDao.dropTable(db, ifExists);
        ConsumptionDayNoteDao.dropTable(db, ifExists);
        DailyConsumptionDao.dropTable(db, ifExists);
        OwnProductDao.dropTable(db, ifExists);
        OwnProductUnitDao.dropTable(db, ifExists);
        UserInfoDao.dropTable(db, ifExists);
        ExerciseDao.dropTable(db, ifExists);
        DailyExerciseDao.dropTable(db, ifExists);
        UserExerciseDayDao.dropTable(db, ifExists);
        UserExerciseQuickPickDao.dropTable(db, ifExists);
        UserExerciseDayNoteDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because onUpgrade is not implemented here; every subclass supplies the upgrade
     * policy while sharing the version and onCreate.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // onCreate runs only when the database file is new, so no table exists yet and false
            // is enough.
            createAllTables(db, false);
        }
    }
    
    /** Recreates the tables changed between versions; drops all tables when no specific upgrade applies. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Each block applies when the upgrade crosses its version. For example, 12 to 17 runs the
         * steps at 13, 14, 15 and 16 and keeps the other tables. 16 to 17 matches no block, so the
         * fallback drops and recreates every table, which empties them.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Records whether any targeted step ran; if none did, the full reset at the end takes
            // over.
            boolean dbUpgraded = false;
            if (oldVersion <= 4 && newVersion >= 5) {
                Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping bmi table");
                BmiMeasurementDao.dropTable(db, true);
                dbUpgraded = true;
            }
            // Dropping and then creating leaves the table empty, with the current column layout.
            if (newVersion >= 13 && oldVersion <= 12) {
                Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by recreating own products table");
                OwnProductDao.dropTable(db, true);
                OwnProductDao.createTable(db, true);
                dbUpgraded = true;
            }
            if (newVersion >= 14 && oldVersion <= 13) {
                Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by recreating own products table");
                // These tables are dropped by name because no DAO in this schema handles them.
                db.execSQL("DROP TABLE IF EXISTS 'BRAND_PRODUCT'");
                db.execSQL("DROP TABLE IF EXISTS 'BRAND_PRODUCT_UNIT'");
                db.execSQL("DROP TABLE IF EXISTS 'PRODUCT'");
                db.execSQL("DROP TABLE IF EXISTS 'PRODUCT_UNIT'");
                db.execSQL("DROP TABLE IF EXISTS 'QUICK_PICK'");
                CombinedProductDao.dropTable(db, true);
                CombinedProductDao.createTable(db, true);
                CombinedProductItemDao.dropTable(db, true);
                CombinedProductItemDao.createTable(db, true);
                ConsumptionDao.dropTable(db, true);
                ConsumptionDao.createTable(db, true);
                DailyConsumptionDao.dropTable(db, true);
                DailyConsumptionDao.createTable(db, true);
                dbUpgraded = true;
            }
            if (newVersion >= 15 && oldVersion <= 14) {
                Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by recreating combined product table");
                CombinedProductDao.dropTable(db, true);
                CombinedProductDao.createTable(db, true);
                dbUpgraded = true;
            }
            if (newVersion >= 16 && oldVersion <= 15) {
                Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by recreating bmi measurement table");
                BmiMeasurementDao.dropTable(db, true);
                dbUpgraded = true;
            }
            // Creates the exercise tables when missing: the block above has set the flag, so the
            // reset below does not run for these versions.
            if (newVersion >= 16 && oldVersion <= 15) {
                Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by recreating user exercise table");
                ExerciseDao.createTable(db, true);
                DailyExerciseDao.createTable(db, true);
                UserExerciseDayDao.createTable(db, true);
                UserExerciseQuickPickDao.createTable(db, true);
                UserExerciseDayNoteDao.createTable(db, true);
            }

            // Falls back to a full rebuild for version ranges that no targeted step covers.
            if (!dbUpgraded) {
                Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
                dropAllTables(db, true);
                // Recreates every table with createAllTables(db, false), which does not throw here
                // because the drop has just removed the tables.
                onCreate(db);
            }
        }
    }

    /**
     * registerDaoClass builds a configuration for each DAO class into daoConfigMap, which both
     * newSession methods hand to the session.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(BmiMeasurementDao.class);
        registerDaoClass(CombinedProductDao.class);
        registerDaoClass(CombinedProductItemDao.class);
        registerDaoClass(ConsumptionDao.class);
        registerDaoClass(ConsumptionDayDao.class);
        registerDaoClass(ConsumptionDayNoteDao.class);
        registerDaoClass(DailyConsumptionDao.class);
        registerDaoClass(OwnProductDao.class);
        registerDaoClass(OwnProductUnitDao.class);
        registerDaoClass(UserInfoDao.class);
        registerDaoClass(ExerciseDao.class);
        registerDaoClass(DailyExerciseDao.class);
        registerDaoClass(UserExerciseDayDao.class);
        registerDaoClass(UserExerciseQuickPickDao.class);
        registerDaoClass(UserExerciseDayNoteDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope makes a session return the same object each time it loads the same key.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the identity scope, for example None to turn off that per-session
        // caching.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
