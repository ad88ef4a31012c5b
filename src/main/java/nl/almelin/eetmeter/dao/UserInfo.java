package nl.almelin.eetmeter.dao;

import nl.almelin.eetmeter.dataobjects.Account;

/**
 * Entity mapped to table "USER_INFO": the body data of the user, kept as a single row.
 */
public class UserInfo {

    /**
     * Null until inserted; UserInfoDao then sets it to the row id.
     */
    private Long id;
    private Integer length;
    private Double weight;
    /**
     * Date of birth as an int date; 0 when it was never known (see DataStore.storeUserInfo).
     */
    private Integer dateOfBirth;
    /**
     * GenderType ordinal.
     */
    private Integer gender;

    public UserInfo() {
    }

    /**
     * Argument order matches the column order that UserInfoDao.readEntity reads.
     */
    public UserInfo(Long id, Integer length, Double weight, Integer dateOfBirth, Integer gender) {
        this.id = id;
        this.length = length;
        this.weight = weight;
        this.dateOfBirth = dateOfBirth;
        this.gender = gender;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Integer getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(Integer dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    /**
     * Age in whole years on today's date, computed from the stored date of birth.
     */
    public int getAge() {
        // Passes this whole entity to Account.getAge, which reads the stored date of birth.
        return Account.getAge(this);
    }

}
