package nl.almelin.eetmeter.dao;

/**
 * Entity mapped to table "CONSUMPTION_DAY": whether consumptions exist on one date. Every field is
 * boxed, so null means "not set".
 */
public class ConsumptionDay {

    private Long id;
    /**
     * The day as an int date; the column is UNIQUE, so there is one row per day.
     */
    private Integer date;
    /**
     * Null means the flag was never set, which differs from false; unboxing a null value into
     * boolean throws NullPointerException.
     */
    private Boolean hasConsumptions;

    /**
     * Leaves every field null, including id.
     */
    public ConsumptionDay() {
    }

    /**
     * Argument order matches the column order that ConsumptionDayDao.readEntity reads.
     */
    public ConsumptionDay(Long id, Integer date, Boolean hasConsumptions) {
        this.id = id;
        this.date = date;
        this.hasConsumptions = hasConsumptions;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getDate() {
        return date;
    }

    public void setDate(Integer date) {
        this.date = date;
    }

    public Boolean getHasConsumptions() {
        return hasConsumptions;
    }

    public void setHasConsumptions(Boolean hasConsumptions) {
        this.hasConsumptions = hasConsumptions;
    }

}
