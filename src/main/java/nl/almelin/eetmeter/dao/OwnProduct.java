/*
 * Represents a user-defined food product as a greenDAO entity that also serves as an IProduct. It
 * holds identifiers, sync flags and nutrient amounts. Each nutrient getter turns an unset value
 * into 0. __setDaoSession attaches the entity to a session; the product's units are loaded lazily
 * from that session and cached until reset. delete, update and refresh pass through the entity's
 * own DAO and throw DaoException while the entity is detached.
 */
package nl.almelin.eetmeter.dao;

import android.content.Context;
import android.text.TextUtils;

import de.greenrobot.dao.DaoException;

import java.util.List;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.dataobjects.ConsumptionInputTipType;
import nl.almelin.eetmeter.dataobjects.IProduct;
import nl.almelin.eetmeter.dataobjects.IProductUnit;
import nl.almelin.eetmeter.dataobjects.Product;

/**
 * Answers the IProduct questions with fixed values for a custom product: it reports itself as
 * custom, has no preparation variants and gives no consumption input tip.
 */
public class OwnProduct implements IProduct {

    /**
     * Numeric database key; it is also the foreign key used when querying this product's units in
     * getOwnProductUnitList.
     */
    private Long id;
    /**
     * String identifier exposed through getEntityId, kept separate from the numeric id.
     */
    private String productID;
    private String productName;
    private String baseProductId;
    private Boolean isShareable;
    private String productGroupId;
    /**
     * The two flags are boxed Booleans without defaults, so they stay null until set by a
     * constructor or setter.
     */
    private Boolean needsToBeDeleted;
    private Boolean needsToBeSynced;
    /**
     * Nutrient amounts may be null when unknown; the getters below report null as 0.
     */
    private Double eiwit;
    private Double energie;
    private Double koolhydraten;
    private Double verzadigdVet;
    private Double vet;
    private Double vezels;
    private Double zout;
    private Double alcohol;
    private Double calcium;
    private Double foliumzuur;
    private Double ijzer;
    private Double jodium;
    private Double kalium;
    private Double magnesium;
    private Double natrium;
    private Double nicotinezuur;
    private Double selenium;
    private Double vitamineA;
    private Double vitamineB1;
    private Double vitamineB12;
    private Double vitamineB2;
    private Double vitamineB6;
    private Double vitamineC;
    private Double vitamineD;
    private Double vitamineE;
    private Double water;
    private Double suikers;
    private Double fosfor;
    private Double zink;

    @Override
    public String getBrandName(Context context) {
        // The brand is a localized resource string for every own product, not a stored field, so
        // the Context must be able to resolve resources.
        return context.getString(R.string.ownproduct);
    }

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient OwnProductDao myDao;

    /**
     * Cache for the to-many relation; null means not loaded yet or reset, and an empty list is a
     * valid loaded result.
     */
    private List<OwnProductUnit> ownProductUnitList;

    public OwnProduct() {
    }

    public OwnProduct(Long id) {
        this.id = id;
    }

    /**
     * Arguments are positional and all nutrients share the type Double, so swapping two of them
     * still compiles; the order must match the field order above, including suikers, fosfor, zink
     * at the end.
     */
    public OwnProduct(Long id, String productID, String productName, String baseProductId, Boolean isShareable, String productGroupId, Boolean needsToBeDeleted, Boolean needsToBeSynced, Double eiwit, Double energie, Double koolhydraten, Double verzadigdVet, Double vet, Double vezels, Double zout, Double alcohol, Double calcium, Double foliumzuur, Double ijzer, Double jodium, Double kalium, Double magnesium, Double natrium, Double nicotinezuur, Double selenium, Double vitamineA, Double vitamineB1, Double vitamineB12, Double vitamineB2, Double vitamineB6, Double vitamineC, Double vitamineD, Double vitamineE, Double water, Double suikers, Double fosfor, Double zink) {
        this.id = id;
        this.productID = productID;
        this.productName = productName;
        this.baseProductId = baseProductId;
        this.isShareable = isShareable;
        this.productGroupId = productGroupId;
        this.needsToBeDeleted = needsToBeDeleted;
        this.needsToBeSynced = needsToBeSynced;
        this.eiwit = eiwit;
        this.energie = energie;
        this.koolhydraten = koolhydraten;
        this.verzadigdVet = verzadigdVet;
        this.vet = vet;
        this.vezels = vezels;
        this.zout = zout;
        this.alcohol = alcohol;
        this.calcium = calcium;
        this.foliumzuur = foliumzuur;
        this.ijzer = ijzer;
        this.jodium = jodium;
        this.kalium = kalium;
        this.magnesium = magnesium;
        this.natrium = natrium;
        this.nicotinezuur = nicotinezuur;
        this.selenium = selenium;
        this.vitamineA = vitamineA;
        this.vitamineB1 = vitamineB1;
        this.vitamineB12 = vitamineB12;
        this.vitamineB2 = vitamineB2;
        this.vitamineB6 = vitamineB6;
        this.vitamineC = vitamineC;
        this.vitamineD = vitamineD;
        this.vitamineE = vitamineE;
        this.water = water;
        this.suikers = suikers;
        this.fosfor = fosfor;
        this.zink = zink;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Deriving myDao from the session keeps both in step; passing null detaches the entity for
        // relation loading and for delete, update and refresh alike.
        myDao = daoSession != null ? daoSession.getOwnProductDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProductID() {
        return productID;
    }

    @Override
    public String getEntityId() {
        // Returns the string productID, not the numeric database id.
        return productID;
    }

    @Override
    public Boolean isCustom() { return true; }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    @Override
    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getBaseProductId() {
        return baseProductId;
    }

    public void setBaseProductId(String baseProductId) {
        this.baseProductId = baseProductId;
    }

    public Boolean getIsShareable() {
        return isShareable;
    }

    public void setIsShareable(Boolean isShareable) {
        this.isShareable = isShareable;
    }

    public String getProductGroupId() {
        return productGroupId;
    }

    public void setProductGroupId(String productGroupId) {
        this.productGroupId = productGroupId;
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

    public Double getEiwit() {
        // The ternary mixes int 0 with Double, so it unboxes to double and boxes again: a null
        // eiwit yields 0.0 and a stored 12.5 yields 12.5. The same pattern applies to every
        // nutrient getter.
        return eiwit == null ? 0 : eiwit;
    }

    public void setEiwit(Double eiwit) {
        this.eiwit = eiwit;
    }

    public Double getEnergie() {
        return energie == null ? 0 : energie;
    }

    public void setEnergie(Double energie) {
        this.energie = energie;
    }

    public Double getKoolhydraten() {
        return koolhydraten == null ? 0 : koolhydraten;
    }

    public void setKoolhydraten(Double koolhydraten) {
        this.koolhydraten = koolhydraten;
    }

    public Double getVerzadigdVet() {
        return verzadigdVet == null ? 0 : verzadigdVet;
    }

    public void setVerzadigdVet(Double verzadigdVet) {
        this.verzadigdVet = verzadigdVet;
    }

    public Double getVet() {
        return vet == null ? 0 : vet;
    }

    public void setVet(Double vet) {
        this.vet = vet;
    }

    public Double getVezels() {
        return vezels == null ? 0 : vezels;
    }

    public void setVezels(Double vezels) {
        this.vezels = vezels;
    }

    public Double getZout() {
        return zout == null ? 0 : zout;
    }

    public void setZout(Double zout) {
        this.zout = zout;
    }

    public Double getAlcohol() {
        return alcohol == null ? 0 : alcohol;
    }

    public void setAlcohol(Double alcohol) {
        this.alcohol = alcohol;
    }

    public Double getCalcium() {
        return calcium == null ? 0 : calcium;
    }

    public void setCalcium(Double calcium) {
        this.calcium = calcium;
    }

    public Double getFoliumzuur() {
        return foliumzuur == null ? 0 : foliumzuur;
    }

    public void setFoliumzuur(Double foliumzuur) {
        this.foliumzuur = foliumzuur;
    }

    public Double getIjzer() {
        return ijzer == null ? 0 : ijzer;
    }

    public void setIjzer(Double ijzer) {
        this.ijzer = ijzer;
    }

    public Double getJodium() {
        return jodium == null ? 0 : jodium;
    }

    public void setJodium(Double jodium) {
        this.jodium = jodium;
    }

    public Double getKalium() {
        return kalium == null ? 0 : kalium;
    }

    public void setKalium(Double kalium) {
        this.kalium = kalium;
    }

    public Double getMagnesium() {
        return magnesium == null ? 0 : magnesium;
    }

    public void setMagnesium(Double magnesium) {
        this.magnesium = magnesium;
    }

    public Double getNatrium() {
        return natrium == null ? 0 : natrium;
    }

    public void setNatrium(Double natrium) {
        this.natrium = natrium;
    }

    public Double getNicotinezuur() {
        return nicotinezuur == null ? 0 : nicotinezuur;
    }

    public void setNicotinezuur(Double nicotinezuur) {
        this.nicotinezuur = nicotinezuur;
    }

    public Double getSelenium() {
        return selenium == null ? 0 : selenium;
    }

    public void setSelenium(Double selenium) {
        this.selenium = selenium;
    }

    public Double getVitamineA() {
        return vitamineA == null ? 0 : vitamineA;
    }

    public void setVitamineA(Double vitamineA) {
        this.vitamineA = vitamineA;
    }

    public Double getVitamineB1() {
        return vitamineB1 == null ? 0 : vitamineB1;
    }

    public void setVitamineB1(Double vitamineB1) {
        this.vitamineB1 = vitamineB1;
    }

    public Double getVitamineB12() {
        return vitamineB12 == null ? 0 : vitamineB12;
    }

    public void setVitamineB12(Double vitamineB12) {
        this.vitamineB12 = vitamineB12;
    }

    public Double getVitamineB2() {
        return vitamineB2 == null ? 0 : vitamineB2;
    }

    public void setVitamineB2(Double vitamineB2) {
        this.vitamineB2 = vitamineB2;
    }

    public Double getVitamineB6() {
        return vitamineB6 == null ? 0 : vitamineB6;
    }

    public void setVitamineB6(Double vitamineB6) {
        this.vitamineB6 = vitamineB6;
    }

    public Double getVitamineC() {
        return vitamineC == null ? 0 : vitamineC;
    }

    public void setVitamineC(Double vitamineC) {
        this.vitamineC = vitamineC;
    }

    public Double getVitamineD() {
        return vitamineD == null ? 0 : vitamineD;
    }

    public void setVitamineD(Double vitamineD) {
        this.vitamineD = vitamineD;
    }

    public Double getVitamineE() {
        return vitamineE == null ? 0 : vitamineE;
    }

    public void setVitamineE(Double vitamineE) {
        this.vitamineE = vitamineE;
    }

    public Double getWater() {
        return water == null ? 0 : water;
    }

    public void setWater(Double water) {
        this.water = water;
    }

    public Double getZink() {
        return zink == null ? 0 : zink;
    }

    public void setZink(Double zink) {
        this.zink = zink;
    }

    public Double getFosfor() {
        return fosfor == null ? 0 : fosfor;
    }

    public void setFosfor(Double fosfor) {
        this.fosfor = fosfor;
    }

    @Override
    public List<Product> getPreparationVariantProducts() {
        // Returns null rather than an empty list, so callers must check for null before iterating.
        return null;
    }

    public Double getSuikers() {
        return suikers == null ? 0 : suikers;
    }

    public void setSuikers(Double suikers) {
        this.suikers = suikers;
    }

    @Override
    public List<? extends IProductUnit> getProductUnits() {
        // Delegates to the lazy loader, so it throws DaoException if the units were never loaded
        // and the entity is detached.
        return getOwnProductUnitList();
    }

    @Override
    public ConsumptionInputTipType getConsumptionInputTipType()
    {
        // Own products never ask for a consumption input tip.
        return ConsumptionInputTipType.None;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<OwnProductUnit> getOwnProductUnitList() {
        // The query runs only while the cache is null; after a reset this path runs again.
        if (ownProductUnitList == null) {
            if (daoSession == null) {
                // Fails only when a load is actually needed; an already cached list is still
                // returned while detached.
                throw new DaoException("Entity is detached from DAO context");
            }
            // Queries outside the lock, so two threads may both query; the synchronized recheck
            // keeps only the first result so every caller ends up sharing one list.
            List<OwnProductUnit> ownProductUnitListNew = daoSession.getOwnProductUnitDao()._queryOwnProduct_OwnProductUnitList(id);
            synchronized (this) {
                if(ownProductUnitList == null) {
                    ownProductUnitList = ownProductUnitListNew;
                }
            }
        }
        return ownProductUnitList;
    }

    public IProductUnit getOwnProductUnit(String unitID) {

        // Calling the getter forces the lazy load before the loop reads the field directly; a
        // detached entity without a cached list throws here rather than returning null.
        if (getOwnProductUnitList() == null)
            return null;

        for (IProductUnit productunit : this.ownProductUnitList) {
            // TextUtils.equals treats two nulls as equal, so a null unitID matches a unit whose
            // entity id is null. When several units share an id, the first one in list order wins.
            if (TextUtils.equals(productunit.getEntityId(), unitID))
                return productunit;
        }

        // No unit matched, including when the loaded list is empty.
        return null;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetOwnProductUnitList() {
        // Synchronized with the assignment in the getter. The next access re-queries, which needs
        // an attached session.
        ownProductUnitList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Removes the row for this entity through its own DAO; the cached unit list is not touched
        // here.
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes the current values of all fields to the existing row; nutrient fields are written
        // as stored, so nulls stay null in the row.
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads the fields from the database, overwriting unsaved changes made through the
        // setters.
        myDao.refresh(this);
    }

}
