/*
 * Lists every menu destination as one flat enum. The indentation groups sub-entries under the
 * entry above them, but the enum records no parent link. Only declaration order and ordinal
 * reflect that grouping.
 */
package nl.almelin.eetmeter.Menu;

public enum MenuItemType {

    MyFoodDiary,

    Settings,
        SettingsDailyConsumptions,
            SettingsMyFavorites,
            SettingsMyDishes,
            SettingsMyProducts,
            SettingsSnackPeriods,


    Nutrients,
        NutrientsMonthOverview,
        NutrientsDayOrWeekAdvice,
        NutrientsSettings,


    Sv5,
        Sv5DayOverview,
        Sv5DayAdvice,


    MyBmiMeter,


    MyExercises,
        MyExercisesDiary,
        MyExercisesWeekOverview,
        MyExercisesDailyExercises,


    MyNewBalance,

    MyProfile,
        MyProfileAccountInformation,
        MyProfileLogout,


    Help,
        HelpFaq,
        HelpContact,
        HelpNews,
        HelpUserManual,
        HelpAbout
}
