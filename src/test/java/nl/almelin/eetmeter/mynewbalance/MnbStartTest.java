package nl.almelin.eetmeter.mynewbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.MainActivity;
import nl.almelin.eetmeter.activities.MeasurementActivity;
import nl.almelin.eetmeter.activities.MyFoodDiaryActivity;
import nl.almelin.eetmeter.views.NumberInputView;
import standin.Account;
import standin.Dates;

/**
 * The start flow's My NewBalance branches, the onboarding and the reminders.
 */
public class MnbStartTest extends MnbTestCase {

    /**
     * ShowIntroduction with only an old measurement: the BMI request, a new measurement, then the
     * introduction, whose OK starts the onboarding.
     */
    @Test
    public void bmiRequestThenMeasurementThenIntroductionThenOnboarding() throws Exception {
        Account account = account("intro@example.nl");
        synchronized (server.state()) {
            account.myNewBalanceActivationStatus = 1;
            addMeasurement(account, Dates.today().minusMonths(2), 84);
        }
        MainActivity main = start(MainActivity.class, new Intent());

        MyNewBalanceRequestBmiActivity request = next(main, MyNewBalanceRequestBmiActivity.class);
        request.findViewById(R.id.mnb_requestbmi_ok).performClick();
        assertTrue(request.isFinishing());
        returnResult(request, main, request.getIntent());

        MeasurementActivity measurement = next(main, MeasurementActivity.class);
        ((NumberInputView) measurement.findViewById(R.id.measurement_length)).setValue(180.0);
        ((NumberInputView) measurement.findViewById(R.id.measurement_weight)).setValue(82.0);
        measurement.findViewById(R.id.measurement_donebutton).performClick();
        waitUntil(measurement::isFinishing);
        returnResult(measurement, main, measurement.getIntent());
        synchronized (server.state()) {
            assertEquals(2, account.measurements.size());
        }

        MyNewBalanceIntroActivity intro = next(main, MyNewBalanceIntroActivity.class);
        intro.findViewById(R.id.mnb_intro_ok).performClick();
        assertTrue(intro.isFinishing());
        returnResult(intro, main, intro.getIntent());

        next(main, MyNewBalanceOnboardingActivity.class);
    }

    /** Cancelling the BMI request ends the introduction on the server and goes to the diary. */
    @Test
    public void cancelledBmiRequestEndsTheIntroduction() {
        Account account = account("cancel@example.nl");
        synchronized (server.state()) {
            account.myNewBalanceActivationStatus = 1;
        }
        MainActivity main = start(MainActivity.class, new Intent());

        MyNewBalanceRequestBmiActivity request = next(main, MyNewBalanceRequestBmiActivity.class);
        request.findViewById(R.id.mnb_requestbmi_cancel).performClick();
        waitUntil(request::isFinishing);
        synchronized (server.state()) {
            assertEquals(0, account.myNewBalanceActivationStatus);
        }
        returnResult(request, main, request.getIntent());

        assertEquals(MyFoodDiaryActivity.class.getName(), startedIntent(main).getComponent().getClassName());
    }
}
