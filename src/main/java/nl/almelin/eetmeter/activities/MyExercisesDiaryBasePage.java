/*
 * Shows one day's exercise diary as a read-only list of rows, built from mUserExercises and the
 * day's note. The day comes from saved state if present, otherwise from the arguments set by
 * newInstance, when onViewCreated calls setDay. setDay fetches the note and calls
 * loadUserExercises, which rebuilds every row and replaces the list adapter. This class never
 * fills mUserExercises, so on its own it shows the empty-day footer.
 */
package nl.almelin.eetmeter.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.adapters.MyExercisesDiaryAdapter;
import nl.almelin.eetmeter.dao.UserExerciseDayNote;
import nl.almelin.eetmeter.dataobjects.UserExercise;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.FooterRow;
import nl.almelin.eetmeter.listrows.LabelTableRow;
import nl.almelin.eetmeter.listrows.MyExercisesDiaryHeaderRow;
import nl.almelin.eetmeter.listrows.MyExercisesDiarySubFooterRow;
import nl.almelin.eetmeter.listrows.MyExercisesDiarySubHeaderRow;
import nl.almelin.eetmeter.listrows.MyExercisesDiaryUserExerciseRow;
import nl.almelin.eetmeter.listrows.SelectableTextHeaderTableRow;
import nl.almelin.eetmeter.listrows.SpacerTableRow;

public class MyExercisesDiaryBasePage extends Fragment {

    /**
     * Null until restored or set; onViewCreated uses null to decide to read the day from the
     * arguments instead.
     */
    protected Date mDay = null;
    /**
     * loadUserExercises, hasDailyExercises and getUserExercise all read this list, and nothing in
     * this class replaces it.
     */
    protected List<UserExercise> mUserExercises = new ArrayList<>();
    protected UserExerciseDayNote mNote = null;
    protected MyExercisesDiaryAdapter mAdapter = null;
    protected ListView mListView = null;
    protected SwipeRefreshLayout mSwipeRefresh;
    /**
     * The inflated root is cached so that later onCreateView calls on the same instance with saved
     * state return it instead of inflating again.
     */
    private View view;

    protected DataStore dataStore() {
        return MyApplication.getApplication().getDataStore();
    }

    public MyExercisesDiaryBasePage() { }

    /**
     * The day is stored under "date" in the arguments, where onViewCreated reads it when no saved
     * day exists.
     */
    public static MyExercisesDiaryBasePage newInstance(Date day) {
        MyExercisesDiaryBasePage basePage = new MyExercisesDiaryBasePage();
        Bundle args = new Bundle();
        args.putSerializable("date", day);
        basePage.setArguments(args);
        return basePage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored day takes precedence over the arguments in onViewCreated.
        if (savedInstanceState != null) {
            mDay = (Date) savedInstanceState.getSerializable("date");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The current day is saved even when it is null.
        savedInstanceState.putSerializable("date", mDay);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates when there is no saved state or no cached view; otherwise the cached view is
        // returned.
        if (savedInstanceState == null || view == null) {
            view = inflater.inflate(R.layout.fragment_mydiary_page, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        mSwipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        mListView = (ListView) v.findViewById(R.id.mydiary_listview);
        // Here we support no interactivity
        if (mDay == null) {
            // This branch needs the arguments from newInstance; with the no-argument constructor
            // alone, getArguments() returns null here.
            setDay((Date) getArguments().getSerializable("date"));
        } else {
            setDay(mDay);
        }
    }

    /**
     * The day is turned into an integer date key to look up the note. If the data store is null,
     * mNote keeps its previous value. The list is rebuilt in every case.
     */
    public void setDay(Date day){
        this.mDay = day;
        if (dataStore() != null)
            mNote = dataStore().userExerciseDayNote(DateUtilities.toIntDate(this.mDay));
        loadUserExercises();
    }

    /**
     * Stops at the first daily exercise; an empty list gives false.
     */
    protected boolean hasDailyExercises() {
        boolean hasDailyExercises = false;
        for (UserExercise exercise : mUserExercises) {
            if (exercise.getIsDaily()) {
                hasDailyExercises = true;
                break;
            }
        }
        return hasDailyExercises;
    }

    protected UserExercise getUserExercise(String userExerciseID) {
        for (UserExercise userExercise : mUserExercises) {
            // Returns the first exercise whose ID matches exactly, or null if none does.
            if (userExercise.getUserExerciseID().equals(userExerciseID) == true)
                return userExercise;
        }
        return null;
    }

    protected void loadUserExercises(){
        try{
            ArrayList<BaseTableRow> items = new ArrayList<>();
            // This is captured before the loop; the loop only builds rows and totals.
            boolean hasUserExercises = !(mUserExercises.size() == 0);
            // Holds each positive disclaimer type once, in the order first seen; the inner loop
            // below skips duplicates.
            ArrayList<Integer> disclaimerTypes = new ArrayList();
            Double totalCalories = 0.0;
            DecimalFormat formatter = new DecimalFormat("0.0");

            // Duration text is special
            String format = getString(R.string.listitem_myexercisesdiary_column_duration);

            // Only disclaimer types 0 and 4 add to the duration, but calories add up for every
            // exercise. For example, 30 min of type 0, 20 min of type 1 and 10 min of type 4 give
            // a total of 40 minutes.
            int totalDuration = 0;
            for(UserExercise item : mUserExercises){
                int duration = item.getDurationInMinutes();
                Double calories = item.getBurnedCalories();
                totalCalories += calories;
                if (item.getDisclaimerType() > 0) {
                    boolean disclaimerExists = false;
                    for (int index = 0; index < disclaimerTypes.size(); index++) {
                        if (disclaimerTypes.get(index) == item.getDisclaimerType()) {
                            disclaimerExists = true;
                            break;
                        }
                    }
                    if (!disclaimerExists) {
                        disclaimerTypes.add(item.getDisclaimerType());
                    }
                }
                if (item.getDisclaimerType() == 0 || item.getDisclaimerType() == 4)
                {
                    totalDuration += duration;
                }
                // The duration cell uses a resource format string; calories are shown with one
                // decimal.
                items.add(new MyExercisesDiaryUserExerciseRow(item.getExerciseName(), String.format(format, duration), formatter.format(calories), item.getUserExerciseID(), item.getDisclaimerType()));
            }

            if(hasUserExercises == false)
            {
                // The list is empty in this branch, so hasDailyExercises() is always false here,
                // and the footer depends only on whether the data store has daily exercises for
                // the day.
                if (dataStore().dailyExercises(mDay).size() > 0 && !hasDailyExercises()) {
                    items.add(new FooterRow(getResources().getString(R.string.nouserexercisesonthisdaywithdailyexercises), FooterRow.DotColor.none));
                } else {
                    items.add(new FooterRow(getResources().getString(R.string.nouserexercisesonthisday), FooterRow.DotColor.none));
                }
            }
            else
            {
                // The subfooter follows the exercise rows and the subheader goes in front of them;
                // disclaimer footers are then added after the subfooter in first-seen order. Case
                // 0 cannot occur because only positive types were collected.
                MyExercisesDiarySubFooterRow exercisesSubFooterRow = new MyExercisesDiarySubFooterRow(String.format(getString(R.string.listitem_myexercisesdiary_subfooter_column_duration), totalDuration), String.format(getString(R.string.listitem_myexercisesdiary_subfooter_column_calories), formatter.format(totalCalories)));
                items.add(exercisesSubFooterRow);
                items.add(0, new MyExercisesDiarySubHeaderRow());
                for (int disclaimerType : disclaimerTypes) {
                    switch (disclaimerType) {
                        case 0:
                            break;
                        case 1:
                            items.add(new FooterRow(getResources().getString(R.string.exercise_does_not_qualify), FooterRow.DotColor.red));
                            LabelTableRow labelTableRow = new LabelTableRow(getResources().getString(R.string.exercise_does_not_qualify_link_text), "faq://WhySomeActivitiesDontCount");
                            items.add(labelTableRow);
                            break;
                        case 2:
                            items.add(new FooterRow(getResources().getString(R.string.exercise_user_is_too_young), FooterRow.DotColor.red));
                            labelTableRow = new LabelTableRow(getResources().getString(R.string.exercise_user_is_too_young_link_text), "faq://UserIsTooYoungForExercise");
                            items.add(labelTableRow);
                            break;
                        case 3:
                            items.add(new FooterRow(getResources().getString(R.string.exercise_is_for_kids), FooterRow.DotColor.blue));
                            labelTableRow = new LabelTableRow(getResources().getString(R.string.exercise_is_for_kids_link_text), "faq://ActivityIsForKids");
                            items.add(labelTableRow);
                            break;
                        case 4:
                            items.add(new FooterRow(getResources().getString(R.string.myNewBalance_ActivityFootnote), FooterRow.DotColor.green));
                            break;
                    }
                }
            }

            // The header is inserted at index 0 after the subheader, so the final order is header,
            // subheader, rows, subfooter, disclaimers. If every exercise has type 1, 2 or 3,
            // totalDuration stays 0 and the no-activities header appears above rows that do exist.
            if(totalDuration > 0)
            {
                MyExercisesDiaryHeaderRow exercisesHeaderRow = new MyExercisesDiaryHeaderRow(String.format(getString(R.string.listitem_myexercisesdiary_header), totalDuration));
                items.add(0, exercisesHeaderRow);
            }
            else
            {
                MyExercisesDiaryHeaderRow exercisesHeaderRow = new MyExercisesDiaryHeaderRow(getString(R.string.noDailyActivitiesHeader));
                items.add(0, exercisesHeaderRow);
            }

            // Note
            items.add(new SpacerTableRow(R.color.White));
            // The note section is a white spacer, a title and the note label between two
            // cell-background spacers; a null note shows a placeholder text.
            items.add(new SelectableTextHeaderTableRow(getString(R.string.note)));
            items.add(new SpacerTableRow(R.color.ListCellBackground));
            if (mNote == null) {
                items.add(new LabelTableRow(getString(R.string.noNoteOnThisDay)));
            } else {
                items.add(new LabelTableRow(mNote.getNote()));
            }
            items.add(new SpacerTableRow(R.color.ListCellBackground));

            // White row for done
            items.add(new SpacerTableRow(R.color.White));

            // A new adapter replaces the whole list on each call. If this runs before
            // onViewCreated has set mListView, or while detached, the exception goes to the catch
            // below.
            mAdapter = new MyExercisesDiaryAdapter(getActivity(), items);
            mListView.setAdapter(mAdapter);

        }
        catch (Exception ex) {
            // Any failure while building the list closes the hosting activity, if the fragment is
            // still attached to one, instead of showing a partial list.
            Log.d("MyExercisesDiaryActivity - loadUserExercises()",
                    ex.getMessage() + " - " + ex.getStackTrace());
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
