/*
 * Static helpers that compute the calories burned for an exercise entry and whether its exercise
 * counts toward the norm, looking the exercise up by id in the application's data store. For
 * adults, the adult MET value is multiplied by body weight and hours. For anyone under 18, a rest
 * metabolism derived from age, gender and weight is multiplied by the child MET value and hours.
 */
package nl.almelin.eetmeter.dataobjects;

import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.dao.Exercise;
import nl.almelin.eetmeter.dao.UserInfo;

public abstract class UserExerciseUtil {

    /**
     * Example for an adult: MET 4, 70 kg and 30 minutes give 4 * 70 * 0.5 = 140. A child MET value
     * of zero or less falls back to the adult MET value.
     */
    public static double calculateBurnedCalories(UserExercise userExercise, UserInfo userInfo) {
        Exercise exercise = MyApplication.getApplication().getDataStore().exercise(userExercise.getExerciseID());

        int age = Account.getAge(userInfo);

        double burnedCalories = 0;

        if (age >= 18) {
            burnedCalories = exercise.getMetAdults() * userInfo.getWeight() * ((double)userExercise.getDurationInMinutes() / 60);
        } else {

            double metChildren = exercise.getMetChildren();
            if (metChildren <= 0) {
                metChildren = exercise.getMetAdults();
            }

            // Gender code 1 is treated as Female, and any other code as Male.
            GenderType gender = userInfo.getGender() == 1 ? GenderType.Female : GenderType.Male;
            double restMetabolismAsCalories = getRestMetabolism(age, gender, userInfo.getWeight());

            // Example: a boy aged 8 weighing 30 kg, with MET 4 for 30 minutes, gives
            // (22.706*30+504.3)/24 = 49.395, and multiplying by 4 * 0.5 gives about 98.79. Below
            // age 4 the rest value is 0, so the result is 0.
            burnedCalories = restMetabolismAsCalories * metChildren * ((double)userExercise.getDurationInMinutes() / 60);
        }
        return burnedCalories;
    }

    /**
     * The result is true only when the adult MET value is at least 3; the duration and the user
     * data play no part.
     */
    public static boolean determineIfQualifiesForNorm(UserExercise userExercise, UserInfo userInfo) {
        Exercise exercise = MyApplication.getApplication().getDataStore().exercise(userExercise.getExerciseID());

        // this is based on the exercise's met adults compared to the fixed level
        return exercise.getMetAdults() >= 3;
    }

    /**
     * The value is linear in weight within each age band and is divided by 24. Only ages below 18
     * reach this method from calculateBurnedCalories.
     */
    private static double getRestMetabolism(int age, GenderType genderType, double weightKg) {

        boolean female = genderType == GenderType.Female;

        if (age < 4) {
            return 0;
        }

        if (age < 10) {
            if (female) {
                double restWatt = 20.315 * weightKg + 485.9;
                return restWatt / 24;
            } else {
                double restWatt = 22.706 * weightKg + 504.3;
                return restWatt / 24;
            }
        }

        // Age < 18
        if (age < 18) {
            if (female) {
                double restWatt = 13.384 * weightKg + 692.6;
                return restWatt / 24;
            } else {
                double restWatt = 17.686 * weightKg + 658.2;
                return restWatt / 24;
            }
        }

        // 18+: the weight itself is returned
        return weightKg;
    }
}
