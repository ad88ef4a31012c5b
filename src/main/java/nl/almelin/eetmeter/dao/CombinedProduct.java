package nl.almelin.eetmeter.dao;

import android.content.Context;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.List;

import nl.almelin.eetmeter.dataobjects.CombinedProductUnit;
import nl.almelin.eetmeter.dataobjects.ConsumptionInputTipType;
import nl.almelin.eetmeter.dataobjects.IProduct;
import nl.almelin.eetmeter.dataobjects.IProductUnit;
import nl.almelin.eetmeter.dataobjects.Product;

/**
 * Entity mapped to table "COMBINED_PRODUCT": a dish the user composed from other products. Its
 * items are the CombinedProductItem rows whose combinedProductId is this row's id.
 */
public class CombinedProduct implements IProduct {

    /**
     * Numeric database key. It is null until the dish is inserted, then set from the row id.
     */
    private Long id;
    private String combinedProductID;
    private String name;
    private Integer numberOfPortions;
    /**
     * Stored as 0 or 1; null means the flag was never set.
     */
    private Boolean needsToBeDeleted;
    private Boolean needsToBeSynced;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Null means not loaded yet; filled on first access to getCombinedProductItemList and cleared
     * by resetCombinedProductItemList.
     */
    private List<CombinedProductItem> combinedProductItemList;

    public CombinedProduct() {
    }

    /**
     * The argument order matches the column order read in CombinedProductDao.readEntity.
     */
    public CombinedProduct(Long id, String combinedProductID, String name, Integer numberOfPortions, Boolean needsToBeDeleted, Boolean needsToBeSynced) {
        this.id = id;
        this.combinedProductID = combinedProductID;
        this.name = name;
        this.numberOfPortions = numberOfPortions;
        this.needsToBeDeleted = needsToBeDeleted;
        this.needsToBeSynced = needsToBeSynced;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Set by CombinedProductDao.attachEntity for every loaded or inserted dish.
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCombinedProductID() {
        return combinedProductID;
    }

    public void setCombinedProductID(String combinedProductID) {
        this.combinedProductID = combinedProductID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getNumberOfPortions() {
        return numberOfPortions;
    }

    public void setNumberOfPortions(Integer numberOfPortions) {
        this.numberOfPortions = numberOfPortions;
    }

    public Boolean getNeedsToBeDeleted() {
        return needsToBeDeleted;
    }

    public void setNeedsToBeDeleted(Boolean needsToBeDeleted) {
        this.needsToBeDeleted = needsToBeDeleted;
    }

    public Boolean getNeedsToBeSynced() {
        return needsToBeSynced;
    }

    public void setNeedsToBeSynced(Boolean needsToBeSynced) {
        this.needsToBeSynced = needsToBeSynced;
    }

    /**
     * The entity id used elsewhere (favourites, the server) is combinedProductID, not the numeric
     * database id.
     */
    @Override
    public String getEntityId() {
        return combinedProductID;
    }

    @Override
    public String getProductName() {
        return name;
    }

    @Override
    public Boolean isCustom() { return true; }

    @Override
    public List<? extends IProductUnit> getProductUnits() {
        // A dish is always consumed in portions: its only unit is the fixed "portie" unit.
        List<IProductUnit> productUnits = new ArrayList<IProductUnit>();
        productUnits.add(new CombinedProductUnit());
        return productUnits;
    }

    @Override
    public String getBrandName(Context context) {
        // A dish has no brand, so the label shows the dish name alone.
        return null;
    }

    @Override
    public List<Product> getPreparationVariantProducts() {
        // Dishes have no preparation variants; callers get null, not an empty list.
        return null;
    }

    @Override
    public ConsumptionInputTipType getConsumptionInputTipType() {
        // Dishes never show a consumption input tip.
        return ConsumptionInputTipType.None;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<CombinedProductItem> getCombinedProductItemList() {
        // Throws DaoException only when the list has not been loaded yet and no session is
        // attached; a new dish gets its session when it is first inserted.
        if (combinedProductItemList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CombinedProductItemDao targetDao = daoSession.getCombinedProductItemDao();
            // The query returns a new ArrayList, so callers may add to it; such additions are not
            // stored until the items themselves are inserted.
            List<CombinedProductItem> combinedProductItemListNew = targetDao._queryCombinedProduct_CombinedProductItemList(id);
            // Two threads may both run the query, but only the first list is kept, so all callers
            // share one list object.
            synchronized (this) {
                if(combinedProductItemList == null) {
                    combinedProductItemList = combinedProductItemListNew;
                }
            }
        }
        // The same list is returned until reset. Items changed in the database afterwards are not
        // seen.
        return combinedProductItemList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCombinedProductItemList() {
        // Only drops the cached list; the items in the database are untouched.
        combinedProductItemList = null;
    }

}
