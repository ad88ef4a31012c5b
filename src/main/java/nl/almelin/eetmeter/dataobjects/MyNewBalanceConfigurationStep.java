/*
 * Carries one configuration step with its user-entered values between Android components as a
 * Parcelable, and copies it with clone. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them: date, isActive, isHabit, numberOfCompanions, numberOfWeeks,
 * sortOrder, stepId, title. Each nullable Integer is preceded by a flag byte, 0 for null and 1 for
 * present, so a null value survives the round trip.
 */
package nl.almelin.eetmeter.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class MyNewBalanceConfigurationStep extends Entity implements Parcelable, Cloneable {
    public String stepId;
    public int sortOrder;
    public String title;

    // User values
    public Boolean isActive;
    public Boolean isHabit;
    public Integer numberOfWeeks;
    public Integer numberOfCompanions;
    public Integer date;

    public MyNewBalanceConfigurationStep() {
    }

    protected MyNewBalanceConfigurationStep(Parcel in) {
        if (in.readByte() == 0) {
            date = null;
        } else {
            date = in.readInt();
        }
        // The Booleans come back as plain true or false, decided by whether the stored byte is 1.
        isActive = in.readByte() == 1;
        isHabit = in.readByte() == 1;
        if (in.readByte() == 0) {
            numberOfCompanions = null;
        } else {
            numberOfCompanions = in.readInt();
        }
        if (in.readByte() == 0) {
            numberOfWeeks = null;
        } else {
            numberOfWeeks = in.readInt();
        }
        sortOrder = in.readInt();
        stepId = in.readString();
        title = in.readString();
    }

    /**
     * Android's Parcel machinery looks up this field by its name to rebuild steps and to allocate
     * typed arrays of them.
     */
    public static final Creator<MyNewBalanceConfigurationStep> CREATOR = new Creator<MyNewBalanceConfigurationStep>() {
        @Override
        public MyNewBalanceConfigurationStep createFromParcel(Parcel in) {
            return new MyNewBalanceConfigurationStep(in);
        }

        @Override
        public MyNewBalanceConfigurationStep[] newArray(int size) {
            return new MyNewBalanceConfigurationStep[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new field must be written here and read in the constructor at the same position; otherwise
     * every later field is read from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (date == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(date);
        }
        dest.writeByte((byte) (isActive ? 1 : 0));
        dest.writeByte((byte) (isHabit ? 1 : 0));
        if (numberOfCompanions == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(numberOfCompanions);
        }
        if (numberOfWeeks == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(numberOfWeeks);
        }
        dest.writeInt(sortOrder);
        dest.writeString(stepId);
        dest.writeString(title);
    }

    /**
     * This is a shallow copy through super.clone, so the copy shares its strings and boxed values,
     * none of which can be changed in place. It returns null only if CloneNotSupportedException is
     * thrown.
     */
    @Override
    public MyNewBalanceConfigurationStep clone() {
        try {
            MyNewBalanceConfigurationStep clone = (MyNewBalanceConfigurationStep)super.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

}
