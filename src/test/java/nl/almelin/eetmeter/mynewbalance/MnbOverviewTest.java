package nl.almelin.eetmeter.mynewbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.time.LocalDate;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.ListSelectorActivity;
import nl.almelin.eetmeter.activities.MeasurementActivity;
import nl.almelin.eetmeter.activities.MyNutritionalValuesAdviceActivity;
import nl.almelin.eetmeter.activities.MySv5AdviceActivity;
import standin.Account;
import standin.Dates;

/**
 * The weekly overview and the screens its links open: week note, goal and small steps.
 */
public class MnbOverviewTest extends MnbTestCase {

    /**
     * The overview opens on the current week with what was measured and kept that week; the week
     * picker and previous/next move between weeks; the links start their screens, mail the week
     * and hide the info, tip and steps parts.
     */
    @Test
    public void weeksAndLinksOfTheOverview() throws Exception {
        Account account = mnbAccount("overview@example.nl", 15);
        LocalDate today = Dates.today();
        synchronized (server.state()) {
            addMeasurement(account, today, 80);
            addMeasurement(account, today.minusDays(8), 81.5);
            for (int i = 0; i < 2; i++) {
                account.consumptions.put("c" + i, new JSONObject().put("Id", "c" + i).put("ConsumptionDate", Dates.json(today.minusDays(i))));
            }
        }
        MyNewBalanceOverviewActivity overview = openOverview();
        waitForPage(overview, "Week 3");
        assertTrue(html(overview).contains("Gewicht 80,0 kg"));
        assertTrue(html(overview).contains("-1,5 kg"));
        assertTrue(html(overview).contains("op 2 van de 7 dagen bijgehouden"));

        overview.findViewById(R.id.previous_day_button).performClick();
        waitForPage(overview, "Week 2");
        overview.findViewById(R.id.next_day_button).performClick();
        waitForPage(overview, "Week 3");

        overview.findViewById(R.id.sv5advice_calendarbutton).performClick();
        ListSelectorActivity picker = next(overview, ListSelectorActivity.class);
        ListView list = picker.findViewById(R.id.listselector_listview);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        returnResult(picker, overview, picker.getIntent());
        waitForPage(overview, "Week 1");

        tapLink(overview, "mnb://mail/1");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        synchronized (server.state()) {
            assertEquals(Collections.singletonList(1), account.myNewBalanceEmailedWeeks);
        }

        tapLink(overview, "mnb://info/hide");
        tapLink(overview, "mnb://tip/hide");
        tapLink(overview, "mnb://steps/hide");
        overview.findViewById(R.id.next_day_button).performClick();
        waitForPage(overview, "Week 2");
        assertFalse(html(overview).contains("id=\"info\""));
        assertFalse(html(overview).contains("id=\"tip\""));
        assertFalse(html(overview).contains("Kleine stapjes"));

        tapLink(overview, "mnb://bmi/" + today.minusDays(7));
        Intent bmi = startedIntent(overview);
        assertEquals(MeasurementActivity.class.getName(), bmi.getComponent().getClassName());
        assertEquals(Integer.parseInt(today.minusDays(7).toString().replace("-", "")), bmi.getIntExtra(MeasurementActivity.EXTRA_DATE, 0));

        tapLink(overview, "mnb://steps/info");
        MyNewBalanceSmallStepsInfoActivity info = next(overview, MyNewBalanceSmallStepsInfoActivity.class);
        assertNotNull(((ListView) info.findViewById(R.id.info_listview)).getAdapter());

        tapLink(overview, "mnb://nutrients");
        assertEquals(MyNutritionalValuesAdviceActivity.class.getName(), startedIntent(overview).getComponent().getClassName());
        tapLink(overview, "mnb://sv5");
        assertEquals(MySv5AdviceActivity.class.getName(), startedIntent(overview).getComponent().getClassName());
    }
}
