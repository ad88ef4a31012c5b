/*
 * Wraps one writable SQLite database, opened through the generated DaoMaster, and one DaoSession,
 * and offers lookup, save and delete methods for logged consumptions, per-date day markers and
 * notes, recurring daily consumptions and exercises, own products and their units, combined
 * products, exercises and user info. Several record types share one flag scheme: a save sets
 * NeedsToBeSynced and clears NeedsToBeDeleted, a soft delete only sets NeedsToBeDeleted, ordinary
 * queries skip rows marked for deletion, the ...ThatNeedToBeSynced queries return rows carrying
 * either flag, and the plain delete methods remove rows outright. Many of these writes end by
 * calling triggerSync on the application's client. Single-record lookups return the first matching
 * row or null, and day markers and notes are matched on the integer produced by
 * DateUtilities.toIntDate.
 */
package nl.almelin.eetmeter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.dao.BmiMeasurement;
import nl.almelin.eetmeter.dao.CombinedProduct;
import nl.almelin.eetmeter.dao.CombinedProductDao;
import nl.almelin.eetmeter.dao.CombinedProductItem;
import nl.almelin.eetmeter.dao.CombinedProductItemDao;
import nl.almelin.eetmeter.dao.Consumption;
import nl.almelin.eetmeter.dao.ConsumptionDao;
import nl.almelin.eetmeter.dao.ConsumptionDay;
import nl.almelin.eetmeter.dao.ConsumptionDayDao;
import nl.almelin.eetmeter.dao.ConsumptionDayNote;
import nl.almelin.eetmeter.dao.ConsumptionDayNoteDao;
import nl.almelin.eetmeter.dao.DailyConsumption;
import nl.almelin.eetmeter.dao.DailyConsumptionDao;
import nl.almelin.eetmeter.dao.DailyExercise;
import nl.almelin.eetmeter.dao.DailyExerciseDao;
import nl.almelin.eetmeter.dao.DaoMaster;
import nl.almelin.eetmeter.dao.DaoSession;
import nl.almelin.eetmeter.dao.Exercise;
import nl.almelin.eetmeter.dao.ExerciseDao;
import nl.almelin.eetmeter.dao.OwnProduct;
import nl.almelin.eetmeter.dao.OwnProductDao;
import nl.almelin.eetmeter.dao.OwnProductUnit;
import nl.almelin.eetmeter.dao.OwnProductUnitDao;
import nl.almelin.eetmeter.dao.UserExerciseDay;
import nl.almelin.eetmeter.dao.UserExerciseDayDao;
import nl.almelin.eetmeter.dao.UserExerciseDayNote;
import nl.almelin.eetmeter.dao.UserExerciseDayNoteDao;
import nl.almelin.eetmeter.dao.UserExerciseQuickPick;
import nl.almelin.eetmeter.dao.UserExerciseQuickPickDao;
import nl.almelin.eetmeter.dao.UserInfo;
import nl.almelin.eetmeter.dataobjects.BaseProductSynonym;
import nl.almelin.eetmeter.dataobjects.BrandProduct;
import nl.almelin.eetmeter.dataobjects.DailyExerciseUtil;
import nl.almelin.eetmeter.dataobjects.GenderType;
import nl.almelin.eetmeter.dataobjects.ProductUnit;

/**
 * Each instance opens its own database connection in the constructor and keeps it for its whole
 * lifetime; no method here closes it.
 */
public class DataStore {
    private Context mContext;

    public Context getContext()
    {
        return mContext;
    }

    /**
     * Used directly only by removeStore; every other method reaches the same connection through
     * mSession, because the session is built on this database.
     */
    private SQLiteDatabase mDB;



    private DaoSession mSession;

    /**
     * Exposes the shared session, so callers can run their own DAO queries; writes made that way
     * skip the sync flags and triggerSync calls these methods apply.
     */
    public DaoSession getSession()
    {
        return mSession;
    }

    public DataStore(Context context) {
        super();
        mContext = context;

        // Opens or creates the database file named "eetmeter-db"; the null cursor factory makes
        // SQLite use its default cursors.
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(mContext, "eetmeter-db", null);
        // Runs on the calling thread and may create or upgrade the schema on first use, so the
        // constructor can do disk work and throw if the database cannot be opened.
        mDB = helper.getWritableDatabase();

        DaoMaster daoMaster = new DaoMaster(mDB);
        // Every DAO obtained from this session writes through mDB, so the transactions begun on
        // mSession.getDatabase() cover all of them.
        mSession = daoMaster.newSession();

    }

    /**
     * Returns a random UUID string in the 8-4-4-4-12 hex layout, used as the client-side id of new
     * notes, daily consumptions and own product units.
     */
    public String newGuid()
    {
        return UUID.randomUUID().toString();
    }

    public void removeStore()
    {
        // Drops every table DaoMaster knows, with ifExists true so a missing table does not throw,
        // then recreates them all empty; the two calls run outside a transaction.
        DaoMaster.dropAllTables(mDB, true);
        DaoMaster.createAllTables(mDB, false);
    }

    public CombinedProduct combinedProduct(String id)
    {
        // Matches regardless of NeedsToBeDeleted, so products already marked for deletion are
        // still found, which deleteCombinedProduct and markCombinedProductDeleted both rely on.
        List list = mSession.getCombinedProductDao().queryBuilder().where(CombinedProductDao.Properties.CombinedProductID.eq(id)).list();

        if (list.size() == 0)
        {
            return null;
        }

        return (CombinedProduct)list.get(0);
    }

    public List<CombinedProduct> combinedProducts()
    {
        // Hides products marked for deletion; they stay in the table until a hard delete removes
        // them.
        List<CombinedProduct> list = mSession.getCombinedProductDao().queryBuilder().where(CombinedProductDao.Properties.NeedsToBeDeleted.eq(false)).list();

        return list;
    }

    public long combinedProductsCount()
    {
        // Counts every row, including products marked for deletion, unlike ownProductsCount, which
        // filters them out.
        return mSession.getCombinedProductDao().count();
    }

    public List<CombinedProduct> combinedProductsThatNeedToBeSynced() {
        // Returns rows that are new or edited as well as rows waiting for deletion, so one pass
        // over this list covers both kinds of pending change.
        List list = mSession
                .getCombinedProductDao()
                .queryBuilder()
                .whereOr(CombinedProductDao.Properties.NeedsToBeSynced.eq(true),
                        CombinedProductDao.Properties.NeedsToBeDeleted.eq(true)).list();

        return list;
    }

    public void deleteAllCombinedProducts()
    {
        // Items are deleted before products, and both deletes share one transaction: if either
        // throws, endTransaction runs without setTransactionSuccessful and both are rolled back.
        SQLiteDatabase db = mSession.getDatabase();
        db.beginTransaction();

        try
        {
            mSession.getCombinedProductItemDao().deleteAll();
            mSession.getCombinedProductDao().deleteAll();


            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    public void deleteCombinedProduct(String combinedProductID)
    {
        // An unknown id makes this a no-op, so calling it twice for the same product is harmless.
        CombinedProduct combinedProduct = combinedProduct(combinedProductID);

        if (combinedProduct == null)
        {
            // Already deleted
            return;
        }

        mSession.getDatabase().beginTransaction();

        try
        {
            mSession.getCombinedProductItemDao().deleteInTx(combinedProduct.getCombinedProductItemList());
            mSession.getCombinedProductDao().delete(combinedProduct);

            mSession.getDatabase().setTransactionSuccessful();
        }
        finally
        {
            mSession.getDatabase().endTransaction();
        }
    }

    public void markCombinedProductDeleted(String combinedProductID)
    {
        // Unlike deleteCombinedProduct, the row and its items stay in the table; only the flag
        // changes, and the product drops out of combinedProducts() while it appears in
        // combinedProductsThatNeedToBeSynced().
        CombinedProduct combinedProduct = combinedProduct(combinedProductID);

        if (combinedProduct == null)
        {
            return;
        }

        combinedProduct.setNeedsToBeDeleted(true);

        mSession.getCombinedProductDao().insertOrReplace(combinedProduct);

        MyApplication.getApplication().getClient().triggerSync();
    }

    /**
     * Works on the product's cached item list: the loop deletes at most the first item whose id
     * matches, and if none matches the product is still flagged and a sync is still triggered.
     */
    public void removeCombinedProductItem(String combinedProductItemID, CombinedProduct combinedProduct)
    {
        // Find and delete the matching item
        for (int index = 0; index < combinedProduct.getCombinedProductItemList().size(); index++)
        {
            CombinedProductItem item = (CombinedProductItem) combinedProduct.getCombinedProductItemList().get(index);

            if (item.getCombinedProductItemID().equals(combinedProductItemID))
            {
                item.delete();
                break;
            }
        }

        // Deleting the item does not take it out of the cached list, so the list is reset here and
        // reloads from the database on the next getCombinedProductItemList call.
        combinedProduct.resetCombinedProductItemList();

        combinedProduct.setNeedsToBeSynced(true);
        // Stored, so that the sync below finds the product among those that need syncing.
        mSession.getCombinedProductDao().update(combinedProduct);

        MyApplication.getApplication().getClient().triggerSync();
    }


    public CombinedProductItem combinedProductItem(String id)
    {
        // Looks an item up by its string id directly in the item table, without going through its
        // combined product.
        List list = mSession.getCombinedProductItemDao().queryBuilder().where(CombinedProductItemDao.Properties.CombinedProductItemID.eq(id)).list();

        if (list.size() == 0)
        {
            return null;
        }

        return (CombinedProductItem)list.get(0);
    }

    public List<Consumption> consumptionPeriods(Date date)
    {
        // Rows arrive sorted by Period, which the filtering loop below depends on; rows marked for
        // deletion are left out.
        List list = mSession.getConsumptionDao()
                .queryBuilder()
                .where(ConsumptionDao.Properties.NeedsToBeDeleted.eq(false))
                .where(ConsumptionDao.Properties.Date.eq(DateUtilities.toIntDate(date)))
                .orderAsc(ConsumptionDao.Properties.Period)
                .list();

        // Select distinct periods
        Integer lastPeriod = -1;

        // Starting lastPeriod at -1 means the first row is always kept.
        ArrayList<Consumption> filteredList = new ArrayList<Consumption>();

        for (Object item : list)
        {
            Consumption consumption = (Consumption) item;
            // Keeps a row only when its period differs from the row kept before, so runs of equal
            // periods collapse to their first row; for periods 2, 2, 5 the result holds the first
            // period-2 row and the period-5 row.
            if (consumption.getPeriod() != lastPeriod) {
                lastPeriod = consumption.getPeriod();
                filteredList.add(consumption);
            }
        }

        return filteredList;
    }

    public Consumption lastConsumption()
    {
        // Only rows whose NeedsToBeSynced is false are considered, rows marked for deletion are
        // not filtered out, and the row with the largest Date value wins; among rows sharing that
        // date, which one is returned is not fixed.
        List list = mSession.getConsumptionDao()
                .queryBuilder()
                .where(ConsumptionDao.Properties.NeedsToBeSynced.eq(false))
                .orderDesc(ConsumptionDao.Properties.Date)
                .limit(1)
                .list();

        if (list.size() > 0)
        {
            return (Consumption) list.get(0);
        }

        return null;
    }

    public List<Consumption> consumptions(Date date)
    {
        // Sorted by Id first, so Period only orders rows with equal Id; rows marked for deletion
        // are excluded.
        return mSession.getConsumptionDao()
                .queryBuilder()
                .where(ConsumptionDao.Properties.NeedsToBeDeleted.eq(false))
                .where(ConsumptionDao.Properties.Date.eq(DateUtilities.toIntDate(date)))
                .orderAsc(ConsumptionDao.Properties.Id)
                .orderAsc(ConsumptionDao.Properties.Period)
                .list();
    }

    public List<Consumption> consumptions(Integer period, Date date)
    {
        // The two conditions in one where call are ANDed, so only rows on that date and in that
        // period come back.
        return mSession.getConsumptionDao()
                .queryBuilder()
                .where(ConsumptionDao.Properties.NeedsToBeDeleted.eq(false))
                .where(ConsumptionDao.Properties.Date.eq(DateUtilities.toIntDate(date)), ConsumptionDao.Properties.Period.eq(period))
                .orderAsc(ConsumptionDao.Properties.Id)
                .orderAsc(ConsumptionDao.Properties.Period)
                .list();
    }

    public Consumption consumption(String consumptionID)
    {
        // Finds the row even when it is marked for deletion, since no flag condition is applied.
        List list = mSession.getConsumptionDao().queryBuilder().where(ConsumptionDao.Properties.ConsumptionID.eq(consumptionID)).list();

        if (list.size() > 0)
        {
            return (Consumption) list.get(0);
        }

        return null;
    }

    public void deleteConsumption(String consumptionID)
    {
        // A hard delete with no sync trigger and no update of the day marker for that date; an
        // unknown id does nothing.
        Consumption consumption = consumption(consumptionID);

        if (consumption == null)
        {
            return;
        }

        mSession.getConsumptionDao().delete(consumption);
    }

    public void deleteConsumptions(Date startDate, Date endDate)
    {
        // BETWEEN includes both end dates, and every row in the range is removed regardless of its
        // sync or delete flags, one delete call per row and outside a transaction.
        List list = mSession.getConsumptionDao().queryBuilder().where(ConsumptionDao.Properties.Date.between(DateUtilities.toIntDate(startDate), DateUtilities.toIntDate(endDate))).list();

        for (Object value : list)
        {
            Consumption consumption = (Consumption) value;

            mSession.getConsumptionDao().delete(consumption);
        }

        // The day markers for the same inclusive range are removed as well, so no marker outlives
        // the consumptions it described.
        this.deleteConsumptionDays(startDate, endDate);
    }

    /*************************************************************************************************
     * Daily consumptions
     * ***********************************************************************************************/

    public Boolean hasDailyConsumptions(Date consumptionDate)
    {
        // The three conditions are ANDed: a true result needs a row on that date with IsDaily set
        // that is not marked for deletion.
        List list = mSession.getConsumptionDao().queryBuilder()
                .where(ConsumptionDao.Properties.Date.eq(DateUtilities.toIntDate(consumptionDate)))
                .where(ConsumptionDao.Properties.IsDaily.eq(true))
                .where(ConsumptionDao.Properties.NeedsToBeDeleted.eq(false)).list();

        return list.size() > 0;
    }

    /****************************************************************************************************************************************************
     * ConsumptionDay
     ****************************************************************************************************************************************************/

    public List<ConsumptionDay> consumptionDays(Date startDate, Date endDate)
    {
        // Inclusive range sorted by Date ascending; dates that never received a marker are simply
        // absent, so the list can be shorter than the number of days in the range.
        return mSession.getConsumptionDayDao().queryBuilder().where(ConsumptionDayDao.Properties.Date.between(DateUtilities.toIntDate(startDate), DateUtilities.toIntDate(endDate))).orderAsc(ConsumptionDayDao.Properties.Date).list();
    }


    public ConsumptionDay consumptionDay(Date date)
    {
        // setConsumptionDay reuses an existing row for a date, so normally at most one marker
        // exists per date and taking the first is enough.
        List list = mSession.getConsumptionDayDao().queryBuilder().where(ConsumptionDayDao.Properties.Date.eq(DateUtilities.toIntDate(date))).list();

        if (list.size() > 0)
        {
            return (ConsumptionDay) list.get(0);
        }

        return null;
    }

    public void createConsumptionDays(Date startDate, Date endDate, Boolean hasConsumptions)
    {
        // Compares full timestamps, so the time of day matters: with start and end both on 3
        // March, start at 10:00 and end at 08:00 writes nothing; with start at 08:00 and end at
        // 10:00 it writes 3 March once.
        while (startDate.before(endDate) || startDate.equals(endDate))
        {
            // Each day is written with its own insertOrReplace, outside a transaction, so a
            // failure part way leaves the earlier days written.
            setConsumptionDay(DateUtilities.day(startDate), hasConsumptions);

            // Advancing by one day at a time makes a range of n days cost n lookups and n writes.
            startDate = DateUtilities.addDays(startDate, 1);
        }
    }

    public void deleteConsumptionDays(Date startDate, Date endDate)
    {
        // The range is inclusive at both ends, as in deleteConsumptions, and each marker is
        // deleted with a separate call.
        List list = mSession.getConsumptionDayDao().queryBuilder().where(ConsumptionDayDao.Properties.Date.between(DateUtilities.toIntDate(startDate), DateUtilities.toIntDate(endDate))).list();

        for (Object value : list)
        {
            ConsumptionDay consumptionDay = (ConsumptionDay) value;

            mSession.getConsumptionDayDao().delete(consumptionDay);
        }
    }

    /// Get the status for the given consumption date
    ///
    /// @param date The consumption date
    /// @return True if the consumption date has consumptions, false otherwise.
    public Boolean hasConsumptionDayWithDate(Date date)
    {
        // A date without a marker yields false, so a missing marker cannot be told apart from one
        // stored with false.
        ConsumptionDay day = consumptionDay(date);

        if (day != null)
        {
            return day.getHasConsumptions();
        }

        return false;
    }

    public ConsumptionDay setConsumptionDay(Date date, Boolean hasConsumptions)
    {
        // Looking up first keeps one marker per date: an existing row is updated in place, and
        // only a date without a row gets a new one.
        ConsumptionDay day = this.consumptionDay(date);

        if (day == null)
        {
            day = new ConsumptionDay();
            day.setDate(DateUtilities.toIntDate(date));
        }

        day.setHasConsumptions(hasConsumptions);

        // For a new marker, whose key is still empty, insertOrReplace inserts; for a loaded one it
        // overwrites the same row.
        mSession.getConsumptionDayDao().insertOrReplace((ConsumptionDay) day);

        return day;
    }

    /****************************************************************************************************************************************************
     * ConsumptionDayNote
     ****************************************************************************************************************************************************/

    public ConsumptionDayNote consumptionDayNote(String guid)
    {
        // Guards against a null id, which would otherwise be passed into the query condition.
        if (guid == null)
            return null;

        // Notes marked for deletion are invisible here, so markConsumptionDayNoteDeleted does
        // nothing for a note that is already marked.
        List list = mSession.getConsumptionDayNoteDao().queryBuilder()
                .where(ConsumptionDayNoteDao.Properties.ConsumptionDayNoteID.eq(guid))
                .where(ConsumptionDayNoteDao.Properties.NeedsToBeDeleted.eq(false)).list();

        if (list.size() == 0)
        {
            return null;
        }

        return (ConsumptionDayNote) list.get(0);
    }

    public ConsumptionDayNote consumptionDayNote(int date)
    {
        // Picks the first live note stored for that integer date; setConsumptionDayNote falls back
        // to this lookup to keep to one live note per date.
        List list = mSession.getConsumptionDayNoteDao().queryBuilder()
                .where(ConsumptionDayNoteDao.Properties.ConsumptionDate.eq(date))
                .where(ConsumptionDayNoteDao.Properties.NeedsToBeDeleted.eq(false)).list();

        if (list.size() == 0)
        {
            return null;
        }

        return (ConsumptionDayNote) list.get(0);
    }

    public List<ConsumptionDayNote> consumptionDayNotesThatNeedToBeSynced() {
        // The same either-flag rule as the other sync queries, so notes marked for deletion come
        // back here although consumptionDayNote hides them.
        List list = mSession
                .getConsumptionDayNoteDao()
                .queryBuilder()
                .whereOr(ConsumptionDayNoteDao.Properties.NeedsToBeSynced.eq(true),
                        ConsumptionDayNoteDao.Properties.NeedsToBeDeleted.eq(true)).list();

        return list;
    }

    public void deleteConsumptionDayNote(String guid)
    {
        // Unlike consumptionDayNote, this lookup ignores NeedsToBeDeleted, so notes already marked
        // for deletion can be removed; a null id yields an empty list and the method returns
        // without deleting anything.
        List list = guid == null ? new ArrayList() : mSession.getConsumptionDayNoteDao().queryBuilder()
                .where(ConsumptionDayNoteDao.Properties.ConsumptionDayNoteID.eq(guid)).list();
        ConsumptionDayNote note = list.size() == 0 ? null : (ConsumptionDayNote) list.get(0);

        if (note == null)
        {
            return;
        }

        mSession.getConsumptionDayNoteDao().delete(note);
    }

    public void markConsumptionDayNoteDeleted(String guid)
    {
        // Goes through the filtered lookup, so only a live note is marked.
        ConsumptionDayNote note = this.consumptionDayNote(guid);

        if (note == null)
        {
            return;
        }

        note.setNeedsToBeDeleted(true);

        mSession.getConsumptionDayNoteDao().insertOrReplace(note);

        MyApplication.getApplication().getClient().triggerSync();
    }

    public void setConsumptionDayNote(ConsumptionDayNote inNote)
    {
        // Three lookups in order: by id, then by date, then a new note with a fresh id. For
        // example, an incoming note with an unknown id for a date that already has a live note
        // overwrites that note, which keeps its own id.
        ConsumptionDayNote note = this.consumptionDayNote(inNote.getConsumptionDayNoteID());

        if (note == null)
        {
            // Reached only when the id lookup fails, and getConsumptionDate must then be non-null,
            // since intValue is called on it.
            note = this.consumptionDayNote(inNote.getConsumptionDate().intValue());
        }

        if (note == null)
        {
            // Notes marked for deletion are invisible to both lookups, so saving on a date whose
            // only note is marked creates a second row with a new id beside the marked one.
            note = new ConsumptionDayNote();
            note.setConsumptionDayNoteID(newGuid());
        }

        note.setConsumptionDate(inNote.getConsumptionDate());
        note.setNote(inNote.getNote());
        // Clearing the delete flag and setting the sync flag makes the note live and pending, so
        // it shows up in consumptionDayNotesThatNeedToBeSynced.
        note.setNeedsToBeDeleted(false);
        note.setNeedsToBeSynced(true);

        mSession.getConsumptionDayNoteDao().insertOrReplace(note);

        MyApplication.getApplication().getClient().triggerSync();
    }

    /*****************************************************************************************************************************************
     * DailyConsumption
     *****************************************************************************************************************************************/

    public List<DailyConsumption> dailyConsumptions()
    {
        // Live rows only, sorted by period.
        return mSession.getDailyConsumptionDao().queryBuilder().where(DailyConsumptionDao.Properties.NeedsToBeDeleted.eq(false)).orderAsc(DailyConsumptionDao.Properties.Period).list();
    }

    public List<DailyConsumption> dailyConsumptions(Integer period)
    {
        // Live rows in the given period, in no fixed order.
        return mSession.getDailyConsumptionDao().queryBuilder().where(DailyConsumptionDao.Properties.NeedsToBeDeleted.eq(false)).where(DailyConsumptionDao.Properties.Period.eq(period)).list();
    }

    public List<DailyConsumption> dailyConsumptionsThatNeedToBeSynced() {
        // Returns pending saves and pending deletions together, as the other sync queries do.
        List list = mSession
                .getDailyConsumptionDao()
                .queryBuilder()
                .whereOr(DailyConsumptionDao.Properties.NeedsToBeSynced.eq(true),
                        DailyConsumptionDao.Properties.NeedsToBeDeleted.eq(true))
                .list();

        return list;
    }

    public DailyConsumption dailyConsumption(String id)
    {
        // Ignores the delete flag, so setDailyConsumption can reload and revive a row that was
        // marked deleted.
        List list = mSession.getDailyConsumptionDao().queryBuilder().where(DailyConsumptionDao.Properties.DailyConsumptionID.eq(id)).list();

        if (list.size() > 0)
        {
            return (DailyConsumption) list.get(0);
        }

        return null;
    }

    public void deleteAllDailyConsumptions()
    {
        // Removes every row, including ones whose changes have not been synced.
        mSession.getDailyConsumptionDao().deleteAll();
    }

    public void deleteDailyConsumption(String id)
    {
        // Hard delete by id; an unknown id does nothing and no sync is triggered.
        DailyConsumption consumption = this.dailyConsumption(id);

        if (consumption != null)
        {
            mSession.getDailyConsumptionDao().delete(consumption);
        }
    }

    public void markDailyConsumptionDeleted(String id)
    {
        DailyConsumption consumption = this.dailyConsumption(id);

        if (consumption == null)
        {
            return;
        }

        consumption.setNeedsToBeDeleted(true);

        // update rewrites the loaded row; only NeedsToBeDeleted changes, so the row stays in the
        // table and leaves dailyConsumptions().
        mSession.getDailyConsumptionDao().update(consumption);

        MyApplication.getApplication().getClient().triggerSync();
    }

    public void setDailyConsumption(
            String id,
            BrandProduct brandProduct,
            ProductUnit productUnit,
            BaseProductSynonym synonym,
            OwnProductUnit ownProductUnit,
            Double amount,
            Integer period,
            boolean doSyncNow

    )
    {
        // Passes a null handler, so any sync it triggers reports to no response handler.
        setDailyConsumption(
                id,
                brandProduct,
                productUnit,
                synonym,
                ownProductUnit,
                amount,
                period,
                doSyncNow,
                null
        );
    }

    public void setDailyConsumption(
        String id,
        BrandProduct brandProduct,
        ProductUnit productUnit,
        BaseProductSynonym synonym,
        OwnProductUnit ownProductUnit,
        Double amount,
        Integer period,
        boolean doSyncNow,
        IResponseHandler handler
    )
    {
        DailyConsumption consumption;

        // A null id creates a new record with a fresh UUID; a non-null id must name a stored
        // record, because the result of dailyConsumption is used without a null check.
        if (id == null)
        {
            consumption = new DailyConsumption();
            consumption.setDailyConsumptionID(this.newGuid());
        }
        else
        {
            consumption = dailyConsumption(id);
        }

        // These four setters run for every save, so editing a row marked for deletion makes it
        // live again and pending sync.
        consumption.setAmount(amount);
        consumption.setPeriod(period);
        consumption.setNeedsToBeDeleted(false);
        consumption.setNeedsToBeSynced(true);

        // The product source is chosen in order: brandProduct wins over ownProductUnit, and the
        // base-product branch runs only when both are null. Fields a branch does not set keep
        // their earlier values when an existing record is edited, for example BrandName after
        // switching to an own product.
        if (brandProduct != null)
        {
            consumption.setBrandProductID(brandProduct.entityId);

            consumption.setBrandName(brandProduct.brandName);

            if (productUnit != null)
            {
                consumption.setProductUnitID(productUnit.productUnitID);
            }

            consumption.setProductName(brandProduct.productName);

            // Without a product unit a brand product is logged in "gram", and neither
            // ProductUnitID nor the preparation method is set; synonym is not used in this branch.
            if (productUnit == null)
            {
                consumption.setUnitName("gram");
            }
            else
            {
                consumption.setUnitName(productUnit.unitName);
            }

            if (productUnit != null)
            {
                consumption.setPreparationMethodName(productUnit.product.preparationMethodName);
            }
        }
        else if (ownProductUnit != null)
        {
            // Own products carry only their unit id, product name and unit name; no brand, synonym
            // or preparation method is written.
            OwnProduct product = ownProductUnit.getOwnProduct();

            consumption.setOwnProductUnitID(ownProductUnit.getProductUnitID());
            consumption.setProductName(product.getProductName());
            consumption.setUnitName(ownProductUnit.getUnitName());
        }
        else
        {
            // This branch needs a non-null productUnit; the synonym, when given, supplies both the
            // synonym id and the displayed name, otherwise the base product name is used.
            consumption.setProductUnitID(productUnit.productUnitID);
            consumption.setBaseProductSynonymID(synonym == null ? null : synonym.entityId);
            consumption.setProductName(synonym != null ? synonym.name : productUnit.product.baseProductName);
            consumption.setUnitName(productUnit.unitName);
            consumption.setPreparationMethodName(productUnit.product.preparationMethodName);
        }

        // The row is stored with NeedsToBeSynced set even when doSyncNow is false, so it is still
        // returned by dailyConsumptionsThatNeedToBeSynced.
        mSession.getDailyConsumptionDao().insertOrReplace(consumption);

        if (doSyncNow)
        {
            // The handler passed in is handed to triggerSync only when doSyncNow is true;
            // otherwise it is never used.
            MyApplication.getApplication().getClient().triggerSync(handler);
        }

    }

    /*****************************************************************************************************************************************
     * OwnProduct
     *****************************************************************************************************************************************/

    public void deleteAllOwnProducts()
    {
        // Units are removed before products inside one transaction, so a failure rolls both back.
        SQLiteDatabase db = mSession.getDatabase();
        db.beginTransaction();

        try
        {
            mSession.getOwnProductUnitDao().deleteAll();
            mSession.getOwnProductDao().deleteAll();


            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    public void deleteOwnProduct(String productID)
    {
        // An unknown id does nothing; the lookup also finds products already marked for deletion.
        OwnProduct ownProduct = ownProduct(productID);

        if (ownProduct == null)
        {
            // Already deleted
            return;
        }

        mSession.getDatabase().beginTransaction();

        try
        {
            // Deletes the units reached through the product's unit list in the same transaction,
            // then the product itself.
            mSession.getOwnProductUnitDao().deleteInTx(ownProduct.getOwnProductUnitList());
            mSession.getOwnProductDao().delete(ownProduct);

            mSession.getDatabase().setTransactionSuccessful();
        }
        finally
        {
            mSession.getDatabase().endTransaction();
        }
    }

    public void markOwnProductDeleted(String productID)
    {
        OwnProduct ownProduct = ownProduct(productID);

        if (ownProduct == null)
        {
            return;
        }

        // Unlike the other mark methods, this one does not call triggerSync, and no other field of
        // the product changes.
        ownProduct.setNeedsToBeDeleted(true);

        mSession.getOwnProductDao().insertOrReplace(ownProduct);
    }

    public OwnProduct ownProduct(String productID)
    {
        // Matches the string ProductID, not the numeric row key that ownProductUnit(long, String)
        // expects, and includes products marked for deletion.
        List list = mSession.getOwnProductDao().queryBuilder().where(OwnProductDao.Properties.ProductID.eq(productID)).list();

        if (list.size() == 0)
        {
            return null;
        }

        return (OwnProduct)list.get(0);
    }

    public List<OwnProduct> ownProductsThatNeedToBeSynced() {
        // Either flag makes a product pending, matching the other sync queries.
        List list = mSession
                .getOwnProductDao()
                .queryBuilder()
                .whereOr(OwnProductDao.Properties.NeedsToBeSynced.eq(true),
                        OwnProductDao.Properties.NeedsToBeDeleted.eq(true)).list();

        return list;
    }


    public List<OwnProduct> ownProducts()
    {
        return mSession.getOwnProductDao().queryBuilder().where(OwnProductDao.Properties.NeedsToBeDeleted.eq(false)).list();
    }

    public long ownProductsCount()
    {
        // Counts only live products, unlike combinedProductsCount, which counts every row.
        return mSession.getOwnProductDao().queryBuilder().where(OwnProductDao.Properties.NeedsToBeDeleted.eq(false)).count();
    }

    public OwnProduct ownProductWithName(String productName)
    {
        // Exact name match, including products marked for deletion; with duplicate names the first
        // row returned wins.
        List list = mSession.getOwnProductDao().queryBuilder().where(OwnProductDao.Properties.ProductName.eq(productName)).list();

        if (list.size() == 0)
        {
            return null;
        }

        return (OwnProduct)list.get(0);
    }

    public OwnProductUnit ownProductUnit(long productID, String unitID)
    {
        // productID here is the product's numeric row key (OwnProduct.getId), which is what
        // OwnProductUnit.ProductId stores; both conditions are ANDed.
        List list = mSession.getOwnProductUnitDao().queryBuilder().where(OwnProductUnitDao.Properties.ProductId.eq(productID)).where(OwnProductUnitDao.Properties.UnitID.eq(unitID)).list();

        if (list.size() == 0)
        {
            return null;
        }

        return (OwnProductUnit)list.get(0);
    }

    public OwnProductUnit ownProductUnit(String productUnitID)
    {
        // Looks a unit up by its own UUID string rather than by product and unit.
        List list = mSession.getOwnProductUnitDao().queryBuilder().where(OwnProductUnitDao.Properties.ProductUnitID.eq(productUnitID)).list();

        if (list.size() == 0)
        {
            return null;
        }

        return (OwnProductUnit)list.get(0);
    }

    public void deleteOwnProductUnit(OwnProductUnit unit)
    {
        if (unit != null)
        {
            // The owning product is fetched before the delete, so its cached unit list can be
            // reset afterwards.
            OwnProduct product = unit.getOwnProduct();

            mSession.getOwnProductUnitDao().delete(unit);

            // Resetting forces the product to reload its units, so the deleted unit disappears
            // from getOwnProductUnitList; a null unit skips all of this.
            product.resetOwnProductUnitList();
        }
    }
    public void deleteOwnProductUnit(long productID, String unitID)
    {
        // An unknown pair of product key and unit id yields null, which the overload above
        // ignores.
        deleteOwnProductUnit(this.ownProductUnit(productID, unitID));
    }

    public void deleteOwnProductUnit(String productUnitID)
    {
        deleteOwnProductUnit(this.ownProductUnit(productUnitID));
    }


    public void setOwnProductUnit(OwnProduct product, String unitID, int gramsPerUnit, String unitName)
    {
        // The product must already be stored, since its numeric key is read with
        // getId().longValue().
        OwnProductUnit ownProductUnit = this.ownProductUnit(product.getId().longValue(), unitID);

        // Only a missing unit is written: if the product already has this unitID, gramsPerUnit and
        // unitName are left unchanged, so this method cannot update an existing unit.
        if (ownProductUnit == null)
        {
            ownProductUnit = new OwnProductUnit();
            ownProductUnit.setGramsPerUnit(gramsPerUnit);
            ownProductUnit.setProductId(product.getId());
            ownProductUnit.setProductUnitID(this.newGuid());
            ownProductUnit.setUnitID(unitID);
            ownProductUnit.setUnitName(unitName);

            mSession.getOwnProductUnitDao().insertOrReplace(ownProductUnit);

            // Resets the product's cached unit list so the new unit shows up on the next read; no
            // sync flag is set and no sync is triggered.
            product.resetOwnProductUnitList();
        }
    }

    /*****************************************************************************************************************************************
     * UserExerciseQuickPick
     *****************************************************************************************************************************************/


    public void deleteAllUserExerciseQuickPicks()
    {
        // Wipes every quick pick row in one call.
        mSession.getUserExerciseQuickPickDao().deleteAll();
    }

    public UserExerciseQuickPick userExerciseQuickPick(long id)
    {
        // Matches the numeric row key, not a string id.
        List list = mSession.getUserExerciseQuickPickDao().queryBuilder().where(UserExerciseQuickPickDao.Properties.Id.eq(id)).list();

        if (list.size() > 0)
        {
            return (UserExerciseQuickPick) list.get(0);
        }

        return null;
    }

    public List<UserExerciseQuickPick> userExerciseQuickPicks()
    {
        // Loads every quick pick without filtering or ordering.
        return mSession.getUserExerciseQuickPickDao().loadAll();
    }

    /*****************************************************************************************************************************************
     * Exercises
     *****************************************************************************************************************************************/

    public void deleteAllExercises()
    {
        // A single deleteAll inside its own transaction, committed only if
        // setTransactionSuccessful is reached.
        SQLiteDatabase db = mSession.getDatabase();
        db.beginTransaction();

        try
        {
            mSession.getExerciseDao().deleteAll();

            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    public long exercisesCount()
    {
        // Counts every exercise, enabled or not, while exercises() returns only enabled ones.
        return mSession.getExerciseDao().count();
    }

    public UserInfo userInfo()
    {
        // No ordering or filter is applied, so with several rows any one of them may come back;
        // storeUserInfo always rewrites the row found here, which keeps the table to one row.
        List list = mSession.getUserInfoDao().queryBuilder().list();

        if (list.size() > 0)
        {
            return (UserInfo) list.get(0);
        }

        return null;
    }

    public void storeUserInfo(Integer length, Double weight)
    {
        // With no stored user info, date of birth and gender both fall back to 0.
        int dateOfBirth = 0;
        int gender = 0;

        // userInfo() is queried again for each field, so this runs the same query three times.
        if (userInfo() != null)
        {
            dateOfBirth = userInfo().getDateOfBirth();
            gender = userInfo().getGender();
        }

        // Keeps the stored date of birth and gender and replaces only length and weight.
        storeUserInfo(length, weight, Integer.valueOf(dateOfBirth), Integer.valueOf(gender));
    }

    public void storeUserInfo(Integer length, Double weight, Date dateOfBirth, GenderType gender)
    {
        // Gender is stored as the enum's ordinal, so reordering GenderType changes what every
        // stored gender value means; the date of birth is stored as its toIntDate integer.
        storeUserInfo(length, weight, DateUtilities.toIntDate(dateOfBirth), Integer.valueOf(gender.ordinal()));
    }

    private void storeUserInfo(Integer length, Double weight, Integer dateOfBirth, Integer gender)
    {
        // Reusing the row found by userInfo() makes this an update whenever a row exists and an
        // insert only on first use.
        UserInfo userInfo = userInfo();

        if (userInfo == null)
        {
            userInfo = new UserInfo();
        }

        userInfo.setLength(length);
        userInfo.setWeight(weight);
        userInfo.setDateOfBirth(dateOfBirth);
        userInfo.setGender(gender);

        mSession.getUserInfoDao().insertOrReplace(userInfo);
    }


    public List<Exercise> exercises()
    {
        // Only enabled exercises; exercise(String) below does not apply this filter.
        return mSession.getExerciseDao().queryBuilder().where(ExerciseDao.Properties.Enabled.eq(true)).list();
    }

    public Exercise exercise(String id)
    {
        // Finds disabled exercises too, so setDailyExercise accepts an exercise that exercises()
        // would hide.
        List list = mSession.getExerciseDao().queryBuilder().where(ExerciseDao.Properties.ExerciseID.eq(id)).list();

        if (list.size() > 0)
        {
            return (Exercise) list.get(0);
        }

        return null;
    }

    /*****************************************************************************************************************************************
     * UserExerciseDayNote
     *****************************************************************************************************************************************/

    public UserExerciseDayNote userExerciseDayNote(String guid)
    {
        // Guards against a null id, mirroring consumptionDayNote.
        if (guid == null)
            return null;

        List list = mSession.getUserExerciseDayNoteDao().queryBuilder()
                .where(UserExerciseDayNoteDao.Properties.UserExerciseDayNoteID.eq(guid))
                .where(UserExerciseDayNoteDao.Properties.NeedsToBeDeleted.eq(false)).list();

        if (list.size() == 0)
        {
            return null;
        }

        return (UserExerciseDayNote) list.get(0);
    }

    public UserExerciseDayNote userExerciseDayNote(int date)
    {
        // The first live note for the integer date; setUserExerciseDayNote uses this as its
        // fallback lookup.
        List list = mSession.getUserExerciseDayNoteDao().queryBuilder()
                .where(UserExerciseDayNoteDao.Properties.ExerciseDate.eq(date))
                .where(UserExerciseDayNoteDao.Properties.NeedsToBeDeleted.eq(false)).list();

        if (list.size() == 0)
        {
            return null;
        }

        return (UserExerciseDayNote) list.get(0);
    }

    public List<UserExerciseDayNote> userExerciseDayNotesThatNeedToBeSynced() {
        // Notes that are new, edited or marked for deletion all come back here.
        List list = mSession
                .getUserExerciseDayNoteDao()
                .queryBuilder()
                .whereOr(UserExerciseDayNoteDao.Properties.NeedsToBeSynced.eq(true),
                        UserExerciseDayNoteDao.Properties.NeedsToBeDeleted.eq(true)).list();

        return list;
    }

    public void markUserExerciseDayNoteDeleted(String guid)
    {
        // Already-marked notes are hidden by this lookup, so marking twice leaves the second call
        // a no-op.
        UserExerciseDayNote note = this.userExerciseDayNote(guid);

        if (note == null)
        {
            return;
        }

        note.setNeedsToBeDeleted(true);

        mSession.getUserExerciseDayNoteDao().insertOrReplace(note);

        MyApplication.getApplication().getClient().triggerSync();
    }

    public void setUserExerciseDayNote(UserExerciseDayNote inNote)
    {
        // Looks up by id, then by date, then creates a note with a fresh id; an incoming note with
        // an unknown id for a date that already has a live note overwrites that note, which keeps
        // its own id.
        UserExerciseDayNote note = this.userExerciseDayNote(inNote.getUserExerciseDayNoteID());

        if (note == null)
        {
            // Reached only when the id lookup fails, and then getExerciseDate must be non-null.
            note = this.userExerciseDayNote(inNote.getExerciseDate().intValue());
        }

        if (note == null)
        {
            // As marked notes are hidden from both lookups, a marked note on this date is not
            // reused and a second row is created.
            note = new UserExerciseDayNote();
            note.setUserExerciseDayNoteID(newGuid());
        }

        note.setExerciseDate(inNote.getExerciseDate());
        note.setNote(inNote.getNote());
        note.setNeedsToBeDeleted(false);
        note.setNeedsToBeSynced(true);

        mSession.getUserExerciseDayNoteDao().insertOrReplace(note);

        MyApplication.getApplication().getClient().triggerSync();
    }

    public void deleteUserExerciseDayNote(String guid)
    {
        // Ignores NeedsToBeDeleted, so notes already marked can be removed; a null id yields an
        // empty list and nothing is deleted.
        List list = guid == null ? new ArrayList() : mSession.getUserExerciseDayNoteDao().queryBuilder()
                .where(UserExerciseDayNoteDao.Properties.UserExerciseDayNoteID.eq(guid)).list();
        UserExerciseDayNote note = list.size() == 0 ? null : (UserExerciseDayNote) list.get(0);

        if (note == null)
        {
            return;
        }

        mSession.getUserExerciseDayNoteDao().delete(note);
    }

    /*****************************************************************************************************************************************
     * DailyExercise
     *****************************************************************************************************************************************/

    public List<DailyExercise> dailyExercises()
    {
        // Live rows only, in no fixed order.
        return mSession.getDailyExerciseDao().queryBuilder().where(DailyExerciseDao.Properties.NeedsToBeDeleted.eq(false)).list();
    }

    public List<DailyExercise> dailyExercises(Date date)
    {
        // Loads every live row and filters in memory, so each call costs a full read of the table
        // whatever the date.
        List<DailyExercise> result = mSession.getDailyExerciseDao()
                .queryBuilder()
                .where(DailyExerciseDao.Properties.NeedsToBeDeleted.eq(false))
                .list();

        // Keep only the exercises performed on the given date
        Iterator<DailyExercise> iter = result.iterator();
        // Removing through the iterator keeps the loop valid while it shrinks the list it walks.
        while (iter.hasNext()) {
            DailyExercise dailyExercise = iter.next();

            // The weekday test is left to DailyExerciseUtil.isPerformedOn; rows it rejects are
            // dropped.
            if (!DailyExerciseUtil.isPerformedOn(dailyExercise, date))
            {
                iter.remove();
            }
        }

        return result;
    }

    public List<DailyExercise> dailyExercisesThatNeedToBeSynced() {
        // Pending saves and pending deletions come back together.
        List list = mSession
                .getDailyExerciseDao()
                .queryBuilder()
                .whereOr(DailyExerciseDao.Properties.NeedsToBeSynced.eq(true),
                        DailyExerciseDao.Properties.NeedsToBeDeleted.eq(true)).list();

        return list;
    }

    public DailyExercise dailyExercise(String id)
    {
        // Ignores the delete flag, so setDailyExercise can reload a row marked deleted and make it
        // live again.
        List list = mSession.getDailyExerciseDao().queryBuilder().where(DailyExerciseDao.Properties.DailyExerciseID.eq(id)).list();

        if (list.size() > 0)
        {
            return (DailyExercise) list.get(0);
        }

        return null;
    }

    public void deleteAllDailyExercises()
    {
        // Removes every row, including ones whose changes are not yet synced.
        mSession.getDailyExerciseDao().deleteAll();
    }

    public void deleteDailyExercise(String id)
    {
        // A hard delete with no sync trigger; an unknown id does nothing.
        DailyExercise exercise = this.dailyExercise(id);

        if (exercise != null)
        {
            mSession.getDailyExerciseDao().delete(exercise);
        }
    }

    public void markDailyExerciseDeleted(String id)
    {
        // Logs the id before the lookup, so the first message appears even when no row matches.
        Log.d("Tracing", "Mark dailyExercideID deleted: " + id);
        DailyExercise exercise = this.dailyExercise(id);

        if (exercise == null)
        {
            return;
        }

        exercise.setNeedsToBeDeleted(true);

        // update rewrites the loaded row, and the row stays until a hard delete.
        mSession.getDailyExerciseDao().update(exercise);

        Log.d("Tracing", "dailyExercideID " + id + " marked as deleted.");

        MyApplication.getApplication().getClient().triggerSync();
    }

    public void setDailyExercise(
            String id,
            String exerciseID,
            int durationInMinutes,
            boolean mo,
            boolean tu,
            boolean we,
            boolean th,
            boolean fr,
            boolean sa,
            boolean su)
    {

        // Unlike setDailyConsumption, this method never generates an id: a new row takes the
        // caller's id as it is.
        DailyExercise dailyExercise = this.dailyExercise(id);
        Exercise exercise = this.exercise(exerciseID);

        // When exerciseID matches no exercise, nothing is written and no sync is triggered, with
        // no error reported.
        if (exercise != null)
        {
            if (dailyExercise == null)
            {
                dailyExercise = new DailyExercise();
                dailyExercise.setDailyExerciseID(id);
            }

            dailyExercise.setExerciseID(exercise.getExerciseID());
            // The exercise name is copied into the row, so later renaming the exercise does not
            // change rows saved before.
            dailyExercise.setExerciseName(exercise.getName());
            dailyExercise.setDurationInMinutes(durationInMinutes);
            dailyExercise.setMonday(mo);
            dailyExercise.setTuesday(tu);
            dailyExercise.setWednesday(we);
            dailyExercise.setThursday(th);
            dailyExercise.setFriday(fr);
            dailyExercise.setSaturday(sa);
            dailyExercise.setSunday(su);

            this.setDailyExercise(dailyExercise);
        }
    }

    public void setDailyExercise(DailyExercise dailyExercise)
    {
        // Every save through this method revives a row marked deleted and makes it pending sync
        // before it is stored.
        dailyExercise.setNeedsToBeDeleted(false);
        dailyExercise.setNeedsToBeSynced(true);

        mSession.getDailyExerciseDao().insertOrReplace(dailyExercise);

        MyApplication.getApplication().getClient().triggerSync();

    }

    /*****************************************************************************************************************************************
     * UserExerciseDay
     *****************************************************************************************************************************************/

    public List<UserExerciseDay> userExerciseDays(Date startDate, Date endDate)
    {
        // Inclusive range sorted by date; dates without a marker are absent from the result.
        return mSession.getUserExerciseDayDao().queryBuilder().where(UserExerciseDayDao.Properties.Date.between(DateUtilities.toIntDate(startDate), DateUtilities.toIntDate(endDate))).orderAsc(UserExerciseDayDao.Properties.Date).list();
    }

    public UserExerciseDay userExerciseDay(Date date)
    {
        // At most one marker per date is expected, because setUserExerciseDay reuses an existing
        // row.
        List list = mSession.getUserExerciseDayDao().queryBuilder().where(UserExerciseDayDao.Properties.Date.eq(DateUtilities.toIntDate(date))).list();

        if (list.size() > 0)
        {
            return (UserExerciseDay) list.get(0);
        }

        return null;
    }

    public void createUserExerciseDays(Date startDate, Date endDate, Boolean hasExercises)
    {
        // Compares full timestamps, so the end date is written only when startDate, advanced day
        // by day, is not later than endDate's time of day.
        while (startDate.before(endDate) || startDate.equals(endDate))
        {
            setUserExerciseDay(DateUtilities.day(startDate), hasExercises);

            startDate = DateUtilities.addDays(startDate, 1);
        }
    }

    public void deleteUserExerciseDays(Date startDate, Date endDate)
    {
        // Inclusive range, one delete call per marker, outside a transaction.
        List list = mSession.getUserExerciseDayDao().queryBuilder().where(UserExerciseDayDao.Properties.Date.between(DateUtilities.toIntDate(startDate), DateUtilities.toIntDate(endDate))).list();

        for (Object value : list)
        {
            UserExerciseDay exerciseDay = (UserExerciseDay) value;

            mSession.getUserExerciseDayDao().delete(exerciseDay);
        }
    }

    public Boolean hasUserExercisesDayWithDate(Date date)
    {
        // A missing marker yields false, the same answer as a marker stored with false.
        UserExerciseDay day = userExerciseDay(date);

        if (day != null)
        {
            return day.getHasExercises();
        }

        return false;
    }

    public UserExerciseDay setUserExerciseDay(Date date, Boolean hasExercises)
    {
        // An existing marker is updated in place; only a date with no row gets a new one, keeping
        // one marker per date.
        UserExerciseDay day = this.userExerciseDay(date);

        if (day == null)
        {
            day = new UserExerciseDay();
            day.setDate(DateUtilities.toIntDate(date));
        }

        day.setHasExercises(hasExercises);

        mSession.getUserExerciseDayDao().insertOrReplace(day);

        return day;
    }

    /*****************************************************************************************************************************************
     * BmiMeasurement
     *****************************************************************************************************************************************/

    public BmiMeasurement lastBmiMeasurement()
    {
        // BMI measurements are fetched from the server and never stored here: DaoMaster does not
        // create their table, so there is no stored measurement to return.
        return null;
    }
}
