package nl.almelin.eetmeter.dao;

/**
 * Entity mapped to table "BMI_MEASUREMENT". DaoMaster never creates this table (BMI measurements
 * come from the server), so no row of it is ever stored.
 */
public class BmiMeasurement {

    /**
     * All fields are wrapper types, so each can be null. The DAO stores null as a NULL column and
     * reads it back as null.
     */
    private Long id;
    private Double bmi;
    /**
     * Colour class of the BMI as the server sends it: 0 ok, 1 warning, 2 error.
     */
    private Integer color;

    /**
     * Empty constructor for creating an entity first and filling it through the setters.
     */
    public BmiMeasurement() {
    }

    public BmiMeasurement(Long id, Double bmi, Integer color) {
        this.id = id;
        this.bmi = bmi;
        this.color = color;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getBmi() {
        return bmi;
    }

    public void setBmi(Double bmi) {
        this.bmi = bmi;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

}
