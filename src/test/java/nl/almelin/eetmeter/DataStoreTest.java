/*
 * Checks DataStore's rules on the app's database, set up by the application before each test, by
 * writing through the store's own calls and reading back what its queries give. The tests cover
 * the user's profile data, daily exercises and the sync queue they join, and consumption days,
 * which are matched by their calendar day and not by the time of the Date passed in.
 */
package nl.almelin.eetmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import nl.almelin.eetmeter.dao.DailyExercise;
import nl.almelin.eetmeter.dao.Exercise;
import nl.almelin.eetmeter.dataobjects.GenderType;

/** The rules of the local store that the jobs rest on, on the app's real database. */
public class DataStoreTest extends AppTestCase {

    /**
     * Replaced before each test by openStore, so every test gets the store of the freshly
     * initialized application.
     */
    private DataStore store;

    @Before
    public void openStore() {
        UserSettings.initialize(context());
        MyApplication.getApplication().initialize(context());
        // Taken from the application after its initialize call, so the test works on the same
        // store object that the app's screens and client use.
        store = MyApplication.getApplication().getDataStore();
    }

    @Test
    public void userInfoGivesTheAgeAndKeepsTheBirthDateOnALaterStore() {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -40);
        // Forty years back plus one day puts the birthday tomorrow, so the age is still 39: on 14
        // March 2026 the birth date becomes 15 March 1986.
        birth.add(Calendar.DAY_OF_MONTH, 1);
        store.storeUserInfo(180, 80.0, birth.getTime(), GenderType.Female);
        assertEquals(39, store.userInfo().getAge());

        // The two-argument store updates only length and weight; the birth date from the first
        // call stays, so the age is unchanged.
        store.storeUserInfo(181, 79.5);
        assertEquals(39, store.userInfo().getAge());
        assertEquals(Integer.valueOf(181), store.userInfo().getLength());
    }

    @Test
    public void dailyExerciseIsQueuedForSyncAndADeletedOneIsHiddenButStillQueued() {
        // The exercise must exist first: setDailyExercise looks up its key "ex-1" to give the
        // daily entry its name.
        store.getSession().getExerciseDao().insert(new Exercise(null, "ex-1", "Fietsen", true, 6.0, 6.0));
        store.setDailyExercise("daily-1", "ex-1", 30, true, false, true, false, false, false, false);

        DailyExercise saved = store.dailyExercise("daily-1");
        assertEquals("Fietsen", saved.getExerciseName());
        assertTrue(saved.getNeedsToBeSynced());
        assertEquals(1, store.dailyExercisesThatNeedToBeSynced().size());
        assertTrue(MyApplication.getApplication().getClient().hasItemsToSync());

        // A deleted entry leaves dailyExercises but stays in the sync queue.
        store.markDailyExerciseDeleted("daily-1");
        assertTrue(store.dailyExercises().isEmpty());
        assertEquals(1, store.dailyExercisesThatNeedToBeSynced().size());

        // With an exercise key the store does not know, nothing is stored.
        store.setDailyExercise("daily-2", "unknown", 30, true, true, true, true, true, true, true);
        assertNull(store.dailyExercise("daily-2"));
    }

    @Test
    public void consumptionDaysAreLookedUpByTheirDayWhateverTheTime() {
        Date morning = new GregorianCalendar(2026, Calendar.MARCH, 14, 8, 0).getTime();
        Date evening = new GregorianCalendar(2026, Calendar.MARCH, 14, 21, 30).getTime();
        // Both calls fall on 14 March; the second replaces the first, so there is one day, and its
        // flag, now false, is what hasConsumptionDayWithDate reports.
        store.setConsumptionDay(morning, true);
        store.setConsumptionDay(evening, false);

        assertEquals(1, store.consumptionDays(morning, evening).size());
        assertFalse(store.hasConsumptionDayWithDate(morning));

        // Creates the 10th, 11th and 12th, both ends included; with the 14th that makes four days
        // from 1 March up to the morning of the 14th.
        store.createConsumptionDays(new GregorianCalendar(2026, Calendar.MARCH, 10).getTime(),
                new GregorianCalendar(2026, Calendar.MARCH, 12).getTime(), true);
        assertEquals(4, store.consumptionDays(new GregorianCalendar(2026, Calendar.MARCH, 1).getTime(), morning).size());
        // A time late on the 12th still finds that day; the 13th was never created.
        assertTrue(store.hasConsumptionDayWithDate(new GregorianCalendar(2026, Calendar.MARCH, 12, 23, 59).getTime()));
        assertFalse(store.hasConsumptionDayWithDate(new GregorianCalendar(2026, Calendar.MARCH, 13).getTime()));
    }
}
