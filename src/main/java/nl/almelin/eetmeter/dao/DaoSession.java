/*
 * Builds the greenDAO session that hands out one data-access object for each of the app's fifteen
 * entity types. The constructor takes a template config for each DAO class, clones it, attaches an
 * identity scope of the requested type, builds the DAO on that copy and registers it under its
 * entity class. All DAOs share the one SQLiteDatabase passed to the superclass. clear() empties
 * every per-type entity cache without touching stored rows.
 */
package nl.almelin.eetmeter.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per DAO, each a private clone that carries this session's identity scope; clear()
     * reaches the caches through these fields.
     */
    private final DaoConfig bmiMeasurementDaoConfig;
    private final DaoConfig combinedProductDaoConfig;
    private final DaoConfig combinedProductItemDaoConfig;
    private final DaoConfig consumptionDaoConfig;
    private final DaoConfig consumptionDayDaoConfig;
    private final DaoConfig consumptionDayNoteDaoConfig;
    private final DaoConfig dailyConsumptionDaoConfig;
    private final DaoConfig ownProductDaoConfig;
    private final DaoConfig ownProductUnitDaoConfig;
    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig exerciseDaoConfig;
    private final DaoConfig dailyExerciseDaoConfig;
    private final DaoConfig userExerciseDayDaoConfig;
    private final DaoConfig userExerciseQuickPickDaoConfig;
    private final DaoConfig userExerciseDayNoteDaoConfig;

    /**
     * Each DAO is created once in the constructor, and the getters return these same instances for
     * the life of the session.
     */
    private final BmiMeasurementDao bmiMeasurementDao;
    private final CombinedProductDao combinedProductDao;
    private final CombinedProductItemDao combinedProductItemDao;
    private final ConsumptionDao consumptionDao;
    private final ConsumptionDayDao consumptionDayDao;
    private final ConsumptionDayNoteDao consumptionDayNoteDao;
    private final DailyConsumptionDao dailyConsumptionDao;
    private final OwnProductDao ownProductDao;
    private final OwnProductUnitDao ownProductUnitDao;
    private final UserInfoDao userInfoDao;
    private final ExerciseDao exerciseDao;
    private final DailyExerciseDao dailyExerciseDao;
    private final UserExerciseDayDao userExerciseDayDao;
    private final UserExerciseQuickPickDao userExerciseQuickPickDao;
    private final UserExerciseDayNoteDao userExerciseDayNoteDao;

    /**
     * daoConfigMap must hold an entry for each of the fifteen DAO classes used below; a missing
     * key makes get return null and the clone call throw a NullPointerException. The type argument
     * decides what kind of identity scope each cloned config receives.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Hands the shared database to AbstractDaoSession before any DAO exists, so the session's
        // generic operations work on the same handle as the DAOs.
        super(db);

        // Cloning before initIdentityScope puts the cache on this session's copy, so the template
        // in the map stays without one and other sessions built from the same map get caches of
        // their own.
        bmiMeasurementDaoConfig = daoConfigMap.get(BmiMeasurementDao.class).clone();
        bmiMeasurementDaoConfig.initIdentityScope(type);

        combinedProductDaoConfig = daoConfigMap.get(CombinedProductDao.class).clone();
        combinedProductDaoConfig.initIdentityScope(type);

        combinedProductItemDaoConfig = daoConfigMap.get(CombinedProductItemDao.class).clone();
        combinedProductItemDaoConfig.initIdentityScope(type);

        consumptionDaoConfig = daoConfigMap.get(ConsumptionDao.class).clone();
        consumptionDaoConfig.initIdentityScope(type);

        consumptionDayDaoConfig = daoConfigMap.get(ConsumptionDayDao.class).clone();
        consumptionDayDaoConfig.initIdentityScope(type);

        consumptionDayNoteDaoConfig = daoConfigMap.get(ConsumptionDayNoteDao.class).clone();
        consumptionDayNoteDaoConfig.initIdentityScope(type);

        dailyConsumptionDaoConfig = daoConfigMap.get(DailyConsumptionDao.class).clone();
        dailyConsumptionDaoConfig.initIdentityScope(type);

        ownProductDaoConfig = daoConfigMap.get(OwnProductDao.class).clone();
        ownProductDaoConfig.initIdentityScope(type);

        ownProductUnitDaoConfig = daoConfigMap.get(OwnProductUnitDao.class).clone();
        ownProductUnitDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        exerciseDaoConfig = daoConfigMap.get(ExerciseDao.class).clone();
        exerciseDaoConfig.initIdentityScope(type);

        dailyExerciseDaoConfig = daoConfigMap.get(DailyExerciseDao.class).clone();
        dailyExerciseDaoConfig.initIdentityScope(type);

        userExerciseDayDaoConfig = daoConfigMap.get(UserExerciseDayDao.class).clone();
        userExerciseDayDaoConfig.initIdentityScope(type);

        userExerciseQuickPickDaoConfig = daoConfigMap.get(UserExerciseQuickPickDao.class).clone();
        userExerciseQuickPickDaoConfig.initIdentityScope(type);

        userExerciseDayNoteDaoConfig = daoConfigMap.get(UserExerciseDayNoteDao.class).clone();
        userExerciseDayNoteDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its identity scope, because each DAO takes
        // the scope from its config when constructed; building them earlier would leave them
        // without the cache.
        bmiMeasurementDao = new BmiMeasurementDao(bmiMeasurementDaoConfig, this);
        combinedProductDao = new CombinedProductDao(combinedProductDaoConfig, this);
        combinedProductItemDao = new CombinedProductItemDao(combinedProductItemDaoConfig, this);
        consumptionDao = new ConsumptionDao(consumptionDaoConfig, this);
        consumptionDayDao = new ConsumptionDayDao(consumptionDayDaoConfig, this);
        consumptionDayNoteDao = new ConsumptionDayNoteDao(consumptionDayNoteDaoConfig, this);
        dailyConsumptionDao = new DailyConsumptionDao(dailyConsumptionDaoConfig, this);
        ownProductDao = new OwnProductDao(ownProductDaoConfig, this);
        ownProductUnitDao = new OwnProductUnitDao(ownProductUnitDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        exerciseDao = new ExerciseDao(exerciseDaoConfig, this);
        dailyExerciseDao = new DailyExerciseDao(dailyExerciseDaoConfig, this);
        userExerciseDayDao = new UserExerciseDayDao(userExerciseDayDaoConfig, this);
        userExerciseQuickPickDao = new UserExerciseQuickPickDao(userExerciseQuickPickDaoConfig, this);
        userExerciseDayNoteDao = new UserExerciseDayNoteDao(userExerciseDayNoteDaoConfig, this);

        // Registration keys each DAO by its entity class, which lets the session's generic
        // methods, such as inserting or deleting an arbitrary entity, find the right DAO; an
        // entity class not registered here has no DAO to handle it.
        registerDao(BmiMeasurement.class, bmiMeasurementDao);
        registerDao(CombinedProduct.class, combinedProductDao);
        registerDao(CombinedProductItem.class, combinedProductItemDao);
        registerDao(Consumption.class, consumptionDao);
        registerDao(ConsumptionDay.class, consumptionDayDao);
        registerDao(ConsumptionDayNote.class, consumptionDayNoteDao);
        registerDao(DailyConsumption.class, dailyConsumptionDao);
        registerDao(OwnProduct.class, ownProductDao);
        registerDao(OwnProductUnit.class, ownProductUnitDao);
        registerDao(UserInfo.class, userInfoDao);
        registerDao(Exercise.class, exerciseDao);
        registerDao(DailyExercise.class, dailyExerciseDao);
        registerDao(UserExerciseDay.class, userExerciseDayDao);
        registerDao(UserExerciseQuickPick.class, userExerciseQuickPickDao);
        registerDao(UserExerciseDayNote.class, userExerciseDayNoteDao);
    }
    
    /**
     * Empties the in-memory identity caches of all fifteen DAOs while leaving database rows
     * untouched. Entities loaded after this call are new objects rather than the instances handed
     * out before, so older references are no longer shared with later loads.
     */
    public void clear() {
        bmiMeasurementDaoConfig.getIdentityScope().clear();
        combinedProductDaoConfig.getIdentityScope().clear();
        combinedProductItemDaoConfig.getIdentityScope().clear();
        consumptionDaoConfig.getIdentityScope().clear();
        consumptionDayDaoConfig.getIdentityScope().clear();
        consumptionDayNoteDaoConfig.getIdentityScope().clear();
        dailyConsumptionDaoConfig.getIdentityScope().clear();
        ownProductDaoConfig.getIdentityScope().clear();
        ownProductUnitDaoConfig.getIdentityScope().clear();
        userInfoDaoConfig.getIdentityScope().clear();
        exerciseDaoConfig.getIdentityScope().clear();
        dailyExerciseDaoConfig.getIdentityScope().clear();
        userExerciseDayDaoConfig.getIdentityScope().clear();
        userExerciseQuickPickDaoConfig.getIdentityScope().clear();
        userExerciseDayNoteDaoConfig.getIdentityScope().clear();
    }

    /**
     * The accessors below each return the DAO built in the constructor and never create a new one.
     */
    public BmiMeasurementDao getBmiMeasurementDao() {
        return bmiMeasurementDao;
    }

    public CombinedProductDao getCombinedProductDao() {
        return combinedProductDao;
    }

    public CombinedProductItemDao getCombinedProductItemDao() {
        return combinedProductItemDao;
    }

    public ConsumptionDao getConsumptionDao() {
        return consumptionDao;
    }

    public ConsumptionDayDao getConsumptionDayDao() {
        return consumptionDayDao;
    }

    public ConsumptionDayNoteDao getConsumptionDayNoteDao() {
        return consumptionDayNoteDao;
    }

    public DailyConsumptionDao getDailyConsumptionDao() {
        return dailyConsumptionDao;
    }

    public OwnProductDao getOwnProductDao() {
        return ownProductDao;
    }

    public OwnProductUnitDao getOwnProductUnitDao() {
        return ownProductUnitDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public ExerciseDao getExerciseDao() {
        return exerciseDao;
    }

    public DailyExerciseDao getDailyExerciseDao() {
        return dailyExerciseDao;
    }

    public UserExerciseDayDao getUserExerciseDayDao() {
        return userExerciseDayDao;
    }

    public UserExerciseQuickPickDao getUserExerciseQuickPickDao() {
        return userExerciseQuickPickDao;
    }

    /**
     * This is the last DAO created and registered in the constructor; clear() empties its cache
     * along with the others.
     */
    public UserExerciseDayNoteDao getUserExerciseDayNoteDao() {
        return userExerciseDayNoteDao;
    }

}
