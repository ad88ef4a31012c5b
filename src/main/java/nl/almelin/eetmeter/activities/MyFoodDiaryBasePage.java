/*
 * Fragment for one diary day that turns the data store's consumptions for mDay into a list of
 * table rows. The rows are grouped by meal period, with per-period and day totals of the nutrient
 * chosen in the user settings, disclaimers for own and brand products, and the day's note. The day
 * comes from saved state or from the arguments set by newInstance. Every setDay reloads the note
 * and calls loadConsumptions, which builds a new adapter each time. When mDay is today and My New
 * Balance is active, a seven-day progress row is placed first. Any failure while building is
 * logged and closes the host activity.
 */
package nl.almelin.eetmeter.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.NutrientType;
import nl.almelin.eetmeter.PeriodHelper;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.UserSettings;
import nl.almelin.eetmeter.adapters.MyDiaryAdapter;
import nl.almelin.eetmeter.communication.ServiceClient;
import nl.almelin.eetmeter.dao.Consumption;
import nl.almelin.eetmeter.dao.ConsumptionDay;
import nl.almelin.eetmeter.dao.ConsumptionDayNote;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.FooterRow;
import nl.almelin.eetmeter.listrows.LabelTableRow;
import nl.almelin.eetmeter.listrows.MyDiaryConsumptionRow;
import nl.almelin.eetmeter.listrows.MyDiaryHeaderRow;
import nl.almelin.eetmeter.listrows.MyDiaryMyNewBalanceProgressRow;
import nl.almelin.eetmeter.listrows.MyDiaryPeriodFooterRow;
import nl.almelin.eetmeter.listrows.MyDiaryPeriodHeaderRow;
import nl.almelin.eetmeter.listrows.SelectableTextHeaderTableRow;
import nl.almelin.eetmeter.listrows.SpacerTableRow;
import nl.almelin.eetmeter.mynewbalance.MyNewBalanceHelper;

public class MyFoodDiaryBasePage extends Fragment {

    protected Date mDay = null;
    protected List<Consumption> mConsumptions = new ArrayList<Consumption>();
    /**
     * Read only by the progress row, for the streak count and the seven day markers; this class
     * does not fill it itself.
     */
    protected ArrayList<ConsumptionDay> mConsumptionDays = new ArrayList<>();
    protected ConsumptionDayNote mNote = null;
    protected SwipeRefreshLayout mSwipeRefresh;
    protected NutrientType mCurrentNutrient = NutrientType.Energie;
    protected MyDiaryAdapter mAdapter = null;
    protected ListView mListView = null;

    private View view;

    protected DataStore dataStore() {
        return MyApplication.getApplication().getDataStore();
    }

    protected ServiceClient client() {
        return MyApplication.getApplication().getClient();
    }

    /**
     * The date goes into the arguments under "date", and onViewCreated uses it when no saved day
     * exists.
     */
    public static MyFoodDiaryBasePage newInstance(Date day) {
        MyFoodDiaryBasePage page = new MyFoodDiaryBasePage();
        Bundle args = new Bundle();
        args.putSerializable("date", day);
        page.setArguments(args);
        return page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A day restored from saved state takes precedence over the arguments in onViewCreated.
        if (savedInstanceState != null) {
            mDay = (Date) savedInstanceState.getSerializable("date");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("date", mDay);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When restoring with a view already held in the field, that same view is returned instead
        // of inflating a new one.
        if (savedInstanceState == null || view == null) {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_mydiary_page, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        mListView = (ListView) view.findViewById(R.id.mydiary_listview);

        if (mDay == null) {
            setDay((Date)getArguments().getSerializable("date"));
        } else {
            setDay(mDay);
        }
    }

    public void setDay(Date day) {
        mDay = day;

        // Load new day consumption note if possible
        if (dataStore() != null) {
            // Notes are looked up by the integer form of the date. If dataStore() is null, mNote
            // keeps its previous value.
            mNote = dataStore().consumptionDayNote(DateUtilities.toIntDate(mDay));
        }

        // Load the consumptions for the selected date
        loadConsumptions();
    }

    protected void loadConsumptions() {
        // Get current nutrient type from preferences
        try {
            // The setting stores an enum ordinal as text. A missing value, a non-number or an
            // out-of-range index all fall back to Energie.
            mCurrentNutrient = NutrientType.values()[Integer.parseInt(UserSettings.getSetting(UserSettings.Setting.NutrientType))];
        } catch (Exception e) {
            // Fall back to energy as default nutrient type
            mCurrentNutrient = NutrientType.Energie;
        }

        try {
            // Create diary table content (separated rows with content)
            ArrayList<BaseTableRow> rows = new ArrayList<BaseTableRow>();

            // Get consumptions for this day and add to the table rows
            if (dataStore() == null) return;

            // Holds the header's insert index plus one: 1 puts the day header at index 0, and 2
            // puts it after the progress row at index 1.
            int nextConsumptionForDay = 1;
            // Add "My new balance" progress
            MyDiaryMyNewBalanceProgressRow myNewBalanceProgressRow = GetMyNewBalanceProgressRow();
            if (myNewBalanceProgressRow != null) {
                rows.add(myNewBalanceProgressRow);
                nextConsumptionForDay++;
            }

            mConsumptions = dataStore().consumptions(mDay);

            // Iterate each meal period for grouping the consumption list and add the meal row
            boolean hasConsumptions = false;
            boolean containsOwnProduct = false;
            boolean containsBrandProduct = false;
            int period;
            double currentTotal = 0.0;
            double total = 0.0;

            // Determine array of validPeriods
            List<Integer> validPeriods;
            if (client().account().useMultipleSnackPeriods) {
                // The list order is the display order of the period groups; PeriodHelper supplies
                // their names.
                validPeriods = Arrays.asList(1, 5, 2, 6, 3, 7);
            } else {
                validPeriods = Arrays.asList(1, 2, 3, 4);
            }

            // Iterate through validPeriods and add data if it is found in the periods of the consumptions
            ArrayList<Integer> currentDayDistinctPeriods = new ArrayList<>();
            // Collects each listed period that has at least one consumption, at most once because
            // of the break, in validPeriods order. Two periods also take in others: in
            // single-snack mode, 4 takes every period from 4 up, so a consumption with period 6 is
            // shown under 4. In multi-snack mode, 7 also takes period 4, which is not listed
            // itself.
            for(Integer p : validPeriods) {
                for (Consumption c : mConsumptions) {
                    if (p == c.getPeriod().intValue() || (p == 4 && c.getPeriod() >= 4) || (p == 7 && c.getPeriod() == 4) ) {
                        currentDayDistinctPeriods.add(p);
                        break;
                    }
                }
            }

            for (Integer p : currentDayDistinctPeriods) {
                // Add period and total diary values
                period = p;
                String periodName = PeriodHelper.getPeriodName(getActivity(), period);
                MyDiaryPeriodHeaderRow mdpt = new MyDiaryPeriodHeaderRow(period, periodName);
                rows.add(mdpt);

                // Add all consumptions that are in the specified period
                for (Consumption c : mConsumptions) {
                    // This uses the same matching rule as the selection loop, so every consumption
                    // lands under the group that collected its period.
                    if (Objects.equals(c.getPeriod(), period) || (period == 4 && c.getPeriod() >= 4) || (period == 7 && c.getPeriod() == 4) ) {

                        // Determine current nutrient total value
                        Double currentNutrientValue = 0.0;
                        // A null value for the chosen nutrient adds nothing to the totals and
                        // leaves the value cell empty.
                        switch (mCurrentNutrient) {
                            case Eiwit:
                                currentNutrientValue = c.getEiwit();
                                break;
                            case Vet:
                                currentNutrientValue = c.getVet();
                                break;
                            case Energie:
                                currentNutrientValue = c.getEnergie();
                                break;
                            case Koolhydraten:
                                currentNutrientValue = c.getKoolhydraten();
                                break;
                            case Vezels:
                                currentNutrientValue = c.getVezels();
                                break;
                            case VerzadigdVet:
                                currentNutrientValue = c.getVerzadigdVet();
                                break;
                            case Zout:
                                currentNutrientValue = c.getZout();
                                break;
                        }

                        // Add to current total
                        if (currentNutrientValue != null) {
                            currentTotal += currentNutrientValue;
                        }

                        // Build properties
                        String productName = c.getProductName();
                        // "#.#" shows at most one decimal and drops a zero fraction: 150.0 gives
                        // "150" and 0.5 gives "0.5".
                        String amount = new DecimalFormat("#.#").format(c.getAmount()) + " " + c.getUnitName();
                        String productDescription = null;
                        // The description prefers the brand name, then the own-product label, then
                        // the general label. A visible preparation method is appended in lower
                        // case after a comma, or used alone when no description was set.
                        if (c.getBrandProductID() != null) {
                            productDescription =  c.getBrandName();
                            containsBrandProduct = true;
                        } else if (c.getOwnProductUnitID() != null) {
                            productDescription =  getString(R.string.ownproduct);
                        } else if (c.getProductUnitID() != null && c.getBrandProductID() == null) {
                            productDescription = getString(R.string.general);
                        }
                        if (c.getPreparationMethodName() != null && !ServiceClient.isHiddenPreparationMethod(c.getPreparationMethodName())) {
                            if (TextUtils.isEmpty(productDescription)) {
                                productDescription = c.getPreparationMethodName();
                            } else {
                                productDescription = String.format("%s, %s", productDescription, c.getPreparationMethodName().toLowerCase());
                            }
                        }
                        boolean isOwnProduct = c.getOwnProductUnitID() != null;
                        if (isOwnProduct) {
                            containsOwnProduct = true;
                        }
                        // "0.0" always shows one decimal, so 12 becomes "12.0".
                        DecimalFormat df = new DecimalFormat("0.0");

                        // Create and add row
                        MyDiaryConsumptionRow mdcr = new MyDiaryConsumptionRow(productName, productDescription, amount, currentNutrientValue == null ? "" : df.format(currentNutrientValue), c.getConsumptionID(), isOwnProduct);
                        rows.add(mdcr);
                        hasConsumptions = true;
                    }
                }

                // Add period Footer
                DecimalFormat df = new DecimalFormat("0.0");
                // The footer shows only this period's sum; it is then added to the day total and
                // reset for the next group.
                rows.add(new MyDiaryPeriodFooterRow(String.format("%s %s", df.format(currentTotal), mCurrentNutrient.getExpression(getActivity()))));

                // Adjust and reset total(s)
                total += currentTotal;
                currentTotal = 0.0;
            }

            // The empty-day message differs depending on whether the user has any daily
            // consumptions set up.
            if (!hasConsumptions) {
                if (dataStore().dailyConsumptions().size() > 0) {
                    rows.add(new FooterRow(this.getResources().getString(R.string.noconsumptionsonthisdaywithdailyconsumptions), false));
                } else {
                    rows.add(new FooterRow(this.getResources().getString(R.string.noconsumptionsonthisday), false));
                }
            } else {
                // Add disclaimers for own and brand products
                if (containsOwnProduct) {
                    rows.add(new FooterRow(this.getResources().getString(R.string.unsureNutientValues), true));
                }
                if (containsBrandProduct) {
                    rows.add(new LabelTableRow(this.getResources().getString(R.string.brandProductNutritionalValuesNotGuaranteed)));
                    rows.add(new LabelTableRow(this.getResources().getString(R.string.brandProductNutritionalValuesNotGuaranteedLinkText), "faq://BrandProductNutritionalValuesNotGuaranteed"));
                }
            }

            // Add header with total + name of value before the consumptions
            DecimalFormat df = new DecimalFormat("0.0");
            // Built last because the day total is only known now, but inserted before all period
            // groups. That is index 0, or index 1 when the progress row came first.
            rows.add(nextConsumptionForDay - 1, new MyDiaryHeaderRow(mCurrentNutrient.getName(), String.format("%s %s", df.format(total), mCurrentNutrient.getExpression(getActivity()))));

            // Add spacer after consumptions
            rows.add(new SpacerTableRow(R.color.White));

            // Add header of note
            rows.add(new SelectableTextHeaderTableRow(getString(R.string.note)));

            // Add details cell and value cell
            rows.add(new SpacerTableRow(R.color.ListCellBackground));
            if (mNote == null) {
                rows.add(new LabelTableRow(getString(R.string.noNoteOnThisDay)));
            } else {
                rows.add(new LabelTableRow(mNote.getNote()));
            }
            rows.add(new SpacerTableRow(R.color.ListCellBackground));

            // Add spacer after note
            rows.add(new SpacerTableRow(R.color.White));

            // Add all rows to the listview and refresh it
            mAdapter = new MyDiaryAdapter(getActivity(), rows);
            mListView.setAdapter(mAdapter);
        } catch (Exception e) {
            // Log the error and close the screen
            Log.d("MyDiaryActivity - loadConsumptions()", e.getMessage() + " - " + e.getStackTrace());
            getActivity().finish();
        }
    }

    /**
     * Returns null unless My New Balance is active and mDay equals today's DateUtilities.day()
     * value to the millisecond.
     */
    private MyDiaryMyNewBalanceProgressRow GetMyNewBalanceProgressRow() {
        boolean userMyNewBalance = client().myNewBalanceStatus() != null && client().myNewBalanceStatus().useMyNewBalance;
        Date today = DateUtilities.day();
        if (userMyNewBalance && today.getTime() == mDay.getTime()) {
            final MyDiaryMyNewBalanceProgressRow row = new MyDiaryMyNewBalanceProgressRow();

            // Determine number of consecutive days with consumptions
            int numberOfConsecutiveConsumptionDays = MyNewBalanceHelper.getNumberOfConsecutiveConsumptionDays(mConsumptionDays);

            int week = client().myNewBalanceStatus().currentWeek;

            // Set text
            ConsumptionDay todaysConsumptionDay = MyNewBalanceHelper.getConsumptionDay(DateUtilities.day(), mConsumptionDays);
            // If today already has consumptions the text is cleared and only the day markers
            // remain.
            if (todaysConsumptionDay != null && todaysConsumptionDay.getHasConsumptions()) {
                row.setText(null);  // Removes the text
            } else {

                // Streaks above 30 are shown as 30. Streaks of 2 to 30 show the real count. A
                // streak of 0 in week 1 gets the first-week text, and any other case, including a
                // streak of 1, gets the general text.
                if (numberOfConsecutiveConsumptionDays > 30) {
                    row.setText(String.format(getString(R.string.myNewBalance_Diary_Text_WellDoneMax), 30));
                    row.setTitle(getString(R.string.myNewBalance_Diary_Header_WellDone));
                } else if (numberOfConsecutiveConsumptionDays >= 2) {
                    row.setText(String.format(getString(R.string.myNewBalance_Diary_Text_WellDone), numberOfConsecutiveConsumptionDays));
                    row.setTitle(getString(R.string.myNewBalance_Diary_Header_WellDone));
                } else if (numberOfConsecutiveConsumptionDays == 0 && week == 1) {
                    row.setText(getString(R.string.myNewBalance_Diary_Text_FirstWeek));
                    row.setTitle(getString(R.string.myNewBalance_Diary_Header));
                } else {
                    row.setText(getString(R.string.myNewBalance_Diary_Text));
                    row.setTitle(getString(R.string.myNewBalance_Diary_Header));
                }
            }

            // Add day labels and indication whether there are consumptions on that day
            for (int i = 0; i < 7; i++) {
                String identifier = String.format("dayShort%d", DateUtilities.dayOfWeek(DateUtilities.addDays(mDay, i - 6)));
                row.setDayLabel(i, getString(getResources().getIdentifier(identifier, "string", getActivity().getPackageName())));

                ConsumptionDay consumptionDay = MyNewBalanceHelper.getConsumptionDay(DateUtilities.addDays(mDay, i - 6), mConsumptionDays);
                row.setDayHasConsumptions(i, consumptionDay != null && consumptionDay.getHasConsumptions());
            }

            return row;
        } else {
            return null;
        }
    }
}
