/*
 * Lists the onboarding pages with numeric ids equal to their order; the constant names also build
 * button-title resource names.
 */
package nl.almelin.eetmeter.twoFactor;

public enum TwoFactorOnboardingPageType {
    Intro(0),
    GetSecret(1);

    private int value;
    TwoFactorOnboardingPageType(int value) {
        this.value = value;
    }

    /**
     * An unknown id, such as 7, yields Intro.
     */
    public static TwoFactorOnboardingPageType fromId(int value) {
        for (TwoFactorOnboardingPageType type : TwoFactorOnboardingPageType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return Intro;
    }

    public int getValue() {
        return value;
    }
}
