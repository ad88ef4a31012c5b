/*
 * Holds one COMBINED_PRODUCT_ITEM row as nullable fields and lazily links it to its parent
 * CombinedProduct through combinedProductId. The DAO builds instances from cursor rows and
 * attaches a DaoSession to each one. That session is what lets getCombinedProduct load the parent
 * and lets delete, update and refresh act on the stored row. The cached parent stays valid only
 * while combinedProductId equals the key it was loaded for.
 */
package nl.almelin.eetmeter.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "COMBINED_PRODUCT_ITEM".
 */
public class CombinedProductItem {

    private Long id;
    private String combinedProductItemID;
    /**
     * Foreign key that getCombinedProduct loads by; setting it to another value makes the next
     * getCombinedProduct call reload instead of using the cache.
     */
    private Long combinedProductId;
    private Double amount;
    private String productUnitID;
    private String brandProductID;
    private String ownProductUnitID;
    private String baseProductSynonymID;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CombinedProductItemDao myDao;

    private CombinedProduct combinedProduct;
    /**
     * Key the cached combinedProduct was loaded or set for; null means nothing has been resolved
     * yet.
     */
    private Long combinedProduct__resolvedKey;

    public CombinedProductItem() {
    }

    public CombinedProductItem(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches column offsets 0 to 7, which CombinedProductItemDao.readEntity relies
     * on when it builds entities from a cursor.
     */
    public CombinedProductItem(Long id, String combinedProductItemID, Long combinedProductId, Double amount, String productUnitID, String brandProductID, String ownProductUnitID, String baseProductSynonymID) {
        this.id = id;
        this.combinedProductItemID = combinedProductItemID;
        this.combinedProductId = combinedProductId;
        this.amount = amount;
        this.productUnitID = productUnitID;
        this.brandProductID = brandProductID;
        this.ownProductUnitID = ownProductUnitID;
        this.baseProductSynonymID = baseProductSynonymID;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, so delete, update and refresh
        // throw a DaoException.
        myDao = daoSession != null ? daoSession.getCombinedProductItemDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCombinedProductItemID() {
        return combinedProductItemID;
    }

    public void setCombinedProductItemID(String combinedProductItemID) {
        this.combinedProductItemID = combinedProductItemID;
    }

    public Long getCombinedProductId() {
        return combinedProductId;
    }

    public void setCombinedProductId(Long combinedProductId) {
        this.combinedProductId = combinedProductId;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getProductUnitID() {
        return productUnitID;
    }

    public void setProductUnitID(String productUnitID) {
        this.productUnitID = productUnitID;
    }

    public String getBrandProductID() {
        return brandProductID;
    }

    public void setBrandProductID(String brandProductID) {
        this.brandProductID = brandProductID;
    }

    public String getOwnProductUnitID() {
        return ownProductUnitID;
    }

    public void setOwnProductUnitID(String ownProductUnitID) {
        this.ownProductUnitID = ownProductUnitID;
    }

    /** To-one relationship, resolved on first access. */
    public CombinedProduct getCombinedProduct() {
        Long __key = this.combinedProductId;
        // Reloads when nothing is cached or the key changed, for example cached for key 5 after
        // combinedProductId was set to 7. With a null combinedProductId the resolved key stays
        // null, so every call goes through the session again.
        if (combinedProduct__resolvedKey == null || !combinedProduct__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CombinedProductDao targetDao = daoSession.getCombinedProductDao();
            CombinedProduct combinedProductNew = targetDao.load(__key);
            // Stores the object and its key together, under the same lock that setCombinedProduct
            // uses.
            synchronized (this) {
                combinedProduct = combinedProductNew;
            	combinedProduct__resolvedKey = __key;
            }
        }
        return combinedProduct;
    }

    public String getBaseProductSynonymID() {
        return baseProductSynonymID;
    }

    public void setBaseProductSynonymID(String baseProductSynonymID) {
        this.baseProductSynonymID = baseProductSynonymID;
    }

    public void setCombinedProduct(CombinedProduct combinedProduct) {
        synchronized (this) {
            this.combinedProduct = combinedProduct;
            // A null product, or one not yet saved and so with a null id, leaves combinedProductId
            // null.
            combinedProductId = combinedProduct == null ? null : combinedProduct.getId();
            // Marks the new object as resolved, so the next getCombinedProduct returns it without
            // a database load.
            combinedProduct__resolvedKey = combinedProductId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Works only after the entity has been attached to a session, for example by being loaded
        // or inserted through its DAO.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
