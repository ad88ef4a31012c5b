/*
 * Enumerates the onboarding page types, each with a numeric id; the activity also builds
 * string-resource keys from the constant names.
 */
package nl.almelin.eetmeter.mynewbalance;

public enum MyNewBalanceOnboardingPageType {
    Intro(0),
    HowItWorks(1),
    GetHelp(2),
    DailyReminder(3),
    BmiMeasurement(4),
    WeeklyMeasurement(5),
    Email(6),
    Goal(7);

    private int value;
    MyNewBalanceOnboardingPageType(int value) {
        this.value = value;
    }
    /**
     * Unknown ids fall back to Intro rather than null.
     */
    public static MyNewBalanceOnboardingPageType fromId(int value) {
        for (MyNewBalanceOnboardingPageType pageType : values())
            if (pageType.getValue() == value)
                return pageType;

        return MyNewBalanceOnboardingPageType.Intro;
    }

    public int getValue() { return value; }
}
