package nl.almelin.eetmeter.dao;

import de.greenrobot.dao.DaoException;

import nl.almelin.eetmeter.dataobjects.IProductUnit;

/**
 * Entity mapped to table "OWN_PRODUCT_UNIT": a unit of a user-defined product, linked to its
 * OwnProduct through productId.
 */
public class OwnProductUnit implements IProductUnit {

    /**
     * Numeric database key. It is null until the row is inserted and OwnProductUnitDao writes the
     * rowid back.
     */
    private Long id;
    /**
     * Guid of the unit, shared with the server; the column is UNIQUE.
     */
    private String productUnitID;
    /**
     * Database id of the parent OwnProduct; getOwnProduct loads the parent by this value.
     */
    private Long productId;
    private String unitID;
    private String unitName;
    /**
     * Only whole grams can be stored here, because the column and field are integers.
     */
    private Integer gramsPerUnit;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Cached parent; valid only while ownProduct__resolvedKey equals productId.
     */
    private OwnProduct ownProduct;
    private Long ownProduct__resolvedKey;

    /**
     * An instance built here has no DaoSession until attachEntity sets one, so getOwnProduct
     * throws on it.
     */
    public OwnProductUnit() {
    }

    /**
     * Argument order matches the column order that OwnProductUnitDao.readEntity reads, offsets 0
     * to 5.
     */
    public OwnProductUnit(Long id, String productUnitID, Long productId, String unitID, String unitName, Integer gramsPerUnit) {
        this.id = id;
        this.productUnitID = productUnitID;
        this.productId = productId;
        this.unitID = unitID;
        this.unitName = unitName;
        this.gramsPerUnit = gramsPerUnit;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProductUnitID() {
        return productUnitID;
    }

    public void setProductUnitID(String productUnitID) {
        this.productUnitID = productUnitID;
    }

    /**
     * The entity id used elsewhere is productUnitID, not unitID or the numeric database id.
     */
    @Override
    public String getEntityId() {
        return productUnitID;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getUnitID() {
        return unitID;
    }

    public void setUnitID(String unitID) {
        this.unitID = unitID;
    }

    @Override
    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public Integer getGramsPerUnit() {
        return gramsPerUnit;
    }

    public void setGramsPerUnit(Integer gramsPerUnit) {
        this.gramsPerUnit = gramsPerUnit;
    }

    @Override
    public Double getGramsPerUnitDouble() {
        // Whole grams are stored; a unit without a value gives null, as for other products.
        return gramsPerUnit == null ? null : gramsPerUnit.doubleValue();
    }

    @Override
    public boolean isObsolete() {
        // Units of own products are never marked obsolete.
        return false;
    }

    /** To-one relationship, resolved on first access. */
    public OwnProduct getOwnProduct() {
        // The cache is keyed on the foreign key value, so changing productId through its setter
        // makes the next call reload instead of returning the stale product.
        Long __key = this.productId;
        // A parent loaded as null is cached with its key, so a missing product is looked up again
        // only after productId changes. When productId is null, the cache never counts as
        // resolved, so each call goes to the DAO.
        if (ownProduct__resolvedKey == null || !ownProduct__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OwnProductDao targetDao = daoSession.getOwnProductDao();
            OwnProduct ownProductNew = targetDao.load(__key);
            // The load runs outside the lock. Only the paired write of product and key is guarded,
            // so the two fields change together.
            synchronized (this) {
                ownProduct = ownProductNew;
                ownProduct__resolvedKey = __key;
            }
        }
        return ownProduct;
    }

}
