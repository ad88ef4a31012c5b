/*
 * Holds one daily consumption entry as boxed fields with plain getters and setters that do no
 * checks. Every field can be null, and DailyConsumptionDao stores a null field as a NULL column.
 * The full constructor's parameter order is the column order that DailyConsumptionDao.readEntity
 * relies on.
 */
package nl.almelin.eetmeter.dao;

public class DailyConsumption {

    /**
     * Null until the row is inserted, at which point DailyConsumptionDao.updateKeyAfterInsert sets
     * it to the SQLite rowid.
     */
    private Long id;
    private String brandProductID;
    /**
     * Boxed so a missing amount stays null instead of becoming 0.0, which DailyConsumptionDao
     * writes to a REAL column.
     */
    private Double amount;
    private String dailyConsumptionID;
    /**
     * Null, true or false, and stored by DailyConsumptionDao as NULL, 1 or 0.
     */
    private Boolean needsToBeDeleted;
    private Boolean needsToBeSynced;
    /**
     * Stored in the INTEGER column PERIOD, and null when not set.
     */
    private Integer period;
    private String ownProductUnitID;
    private String productUnitID;
    private String brandName;
    private String preparationMethodName;
    private String productName;
    private String unitName;
    /**
     * Stored in the column BPS_ID, whose name differs from the field name.
     */
    private String baseProductSynonymID;

    /**
     * Leaves every field null.
     */
    public DailyConsumption() {
    }

    /**
     * Sets only the key and leaves every other field null.
     */
    public DailyConsumption(Long id) {
        this.id = id;
    }

    /**
     * The parameter order must match the column order in DailyConsumptionDao.readEntity, and
     * because most parameters are String, swapping two of them compiles but silently swaps the
     * stored data.
     */
    public DailyConsumption(Long id, String brandProductID, Double amount, String dailyConsumptionID, Boolean needsToBeDeleted, Boolean needsToBeSynced, Integer period, String ownProductUnitID, String productUnitID, String brandName, String preparationMethodName, String productName, String unitName, String baseProductSynonymID) {
        this.id = id;
        this.brandProductID = brandProductID;
        this.amount = amount;
        this.dailyConsumptionID = dailyConsumptionID;
        this.needsToBeDeleted = needsToBeDeleted;
        this.needsToBeSynced = needsToBeSynced;
        this.period = period;
        this.ownProductUnitID = ownProductUnitID;
        this.productUnitID = productUnitID;
        this.brandName = brandName;
        this.preparationMethodName = preparationMethodName;
        this.productName = productName;
        this.unitName = unitName;
        this.baseProductSynonymID = baseProductSynonymID;
    }

    public Long getId() {
        return id;
    }

    /**
     * Called by DailyConsumptionDao after an insert with the new rowid, and any value is accepted
     * without checks.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getBrandProductID() {
        return brandProductID;
    }

    public void setBrandProductID(String brandProductID) {
        this.brandProductID = brandProductID;
    }

    public Double getAmount() {
        return amount;
    }

    /**
     * Accepts null, which is then written as a NULL column.
     */
    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getDailyConsumptionID() {
        return dailyConsumptionID;
    }

    public void setDailyConsumptionID(String dailyConsumptionID) {
        this.dailyConsumptionID = dailyConsumptionID;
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

    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public String getOwnProductUnitID() {
        return ownProductUnitID;
    }

    public void setOwnProductUnitID(String ownProductUnitID) {
        this.ownProductUnitID = ownProductUnitID;
    }

    public String getProductUnitID() {
        return productUnitID;
    }

    public void setProductUnitID(String productUnitID) {
        this.productUnitID = productUnitID;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getPreparationMethodName() {
        return preparationMethodName;
    }

    public void setPreparationMethodName(String preparationMethodName) {
        this.preparationMethodName = preparationMethodName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getBaseProductSynonymID() {
        return baseProductSynonymID;
    }

    /**
     * Accepts any value or null, and the value is persisted to the BPS_ID column.
     */
    public void setBaseProductSynonymID(String baseProductSynonymID) {
        this.baseProductSynonymID = baseProductSynonymID;
    }

}
