/*
 * Carries the values of one consumption record, each held in a nullable boxed field with a plain
 * getter and setter. No method checks, converts or computes anything: whatever is set is returned
 * unchanged, including null. Because every field is a wrapper type, an unset value reads back as
 * null, not as zero or false. Nothing shown here ties the class to a DAO or session.
 */
package nl.almelin.eetmeter.dao;

public class Consumption {

    /**
     * Null until a key is assigned; there is no check that it is unique or positive.
     */
    private Long id;
    private Double amount;
    private String consumptionID;
    /**
     * Stored as an Integer whatever encoding callers use for it. A null value throws
     * NullPointerException if it is unboxed into an int.
     */
    private Integer date;
    /**
     * These Double fields are independent and unrelated: no setter validates ranges or keeps any
     * sum or ratio between them consistent.
     */
    private Double eiwit;
    private Double energie;
    /**
     * Boolean wrapper fields can hold null as a third state. A test such as if (getIsDaily())
     * throws NullPointerException when the field was never set.
     */
    private Boolean isDaily;
    private Double koolhydraten;
    /**
     * needsToBeDeleted and needsToBeSynced are plain flags that only callers read and write;
     * nothing in this class clears or sets them on its own.
     */
    private Boolean needsToBeDeleted;
    private Boolean needsToBeSynced;
    private Integer period;
    private String productName;
    private String brandProductID;
    private String ownProductUnitID;
    private String productUnitID;
    private String unitName;
    private Double verzadigdVet;
    private Double vet;
    private Double vezels;
    private Double zout;
    private String preparationMethodName;
    private String brandName;
    private String baseProductSynonymID;

    /**
     * Leaves every field null, id included.
     */
    public Consumption() {
    }

    /**
     * Sets only the id; every other field stays null until its setter is called.
     */
    public Consumption(Long id) {
        this.id = id;
    }

    /**
     * Many neighbouring parameters share a type, for example the Double values eiwit, energie and
     * koolhydraten, or the String IDs. Swapping two of them still compiles and stores the values
     * in the wrong fields, so callers must keep exactly this order.
     */
    public Consumption(Long id, Double amount, String consumptionID, Integer date, Double eiwit, Double energie, Boolean isDaily, Double koolhydraten, Boolean needsToBeDeleted, Boolean needsToBeSynced, Integer period, String productName, String brandProductID, String ownProductUnitID, String productUnitID, String unitName, Double verzadigdVet, Double vet, Double vezels, Double zout, String preparationMethodName, String brandName, String baseProductSynonymID) {
        this.id = id;
        this.amount = amount;
        this.consumptionID = consumptionID;
        this.date = date;
        this.eiwit = eiwit;
        this.energie = energie;
        this.isDaily = isDaily;
        this.koolhydraten = koolhydraten;
        this.needsToBeDeleted = needsToBeDeleted;
        this.needsToBeSynced = needsToBeSynced;
        this.period = period;
        this.productName = productName;
        this.brandProductID = brandProductID;
        this.ownProductUnitID = ownProductUnitID;
        this.productUnitID = productUnitID;
        this.unitName = unitName;
        this.verzadigdVet = verzadigdVet;
        this.vet = vet;
        this.vezels = vezels;
        this.zout = zout;
        this.preparationMethodName = preparationMethodName;
        this.brandName = brandName;
        this.baseProductSynonymID = baseProductSynonymID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getConsumptionID() {
        return consumptionID;
    }

    public void setConsumptionID(String consumptionID) {
        this.consumptionID = consumptionID;
    }

    public Integer getDate() {
        return date;
    }

    public void setDate(Integer date) {
        this.date = date;
    }

    public Double getEiwit() {
        return eiwit;
    }

    public void setEiwit(Double eiwit) {
        this.eiwit = eiwit;
    }

    public Double getEnergie() {
        return energie;
    }

    public void setEnergie(Double energie) {
        this.energie = energie;
    }

    public Boolean getIsDaily() {
        return isDaily;
    }

    public void setIsDaily(Boolean isDaily) {
        this.isDaily = isDaily;
    }

    public Double getKoolhydraten() {
        return koolhydraten;
    }

    public void setKoolhydraten(Double koolhydraten) {
        this.koolhydraten = koolhydraten;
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

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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

    public String getProductUnitID() {
        return productUnitID;
    }

    public void setProductUnitID(String productUnitID) {
        this.productUnitID = productUnitID;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public Double getVerzadigdVet() {
        return verzadigdVet;
    }

    public void setVerzadigdVet(Double verzadigdVet) {
        this.verzadigdVet = verzadigdVet;
    }

    public Double getVet() {
        return vet;
    }

    public void setVet(Double vet) {
        this.vet = vet;
    }

    public Double getVezels() {
        return vezels;
    }

    public void setVezels(Double vezels) {
        this.vezels = vezels;
    }

    public Double getZout() {
        return zout;
    }

    public void setZout(Double zout) {
        this.zout = zout;
    }

    /**
     * The order of accessors here differs from the constructor's parameter order, where
     * preparationMethodName comes before brandName.
     */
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

    /**
     * Like the other ID fields, baseProductSynonymID is an opaque String that is stored and
     * returned as given, never parsed or checked.
     */
    public String getBaseProductSynonymID() {
        return baseProductSynonymID;
    }

    public void setBaseProductSynonymID(String baseProductSynonymID) {
        this.baseProductSynonymID = baseProductSynonymID;
    }

}
