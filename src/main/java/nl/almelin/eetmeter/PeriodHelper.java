package nl.almelin.eetmeter;

import android.content.Context;

/**
 * Helper to get proper name for period name (snack name).
 */
public class PeriodHelper {

    /**
     * @param context
     * @param number Period nummer (Snack)
     * @return Period Description
     */
    public static String getPeriodName(Context context, int number) {
        // For example, number 3 looks up the string resource named "period_3"; a missing resource
        // makes getString throw.
        String id = String.format("period_%d", number);
        return context.getString(context.getResources().getIdentifier(id, "string", context.getPackageName()));}
}
