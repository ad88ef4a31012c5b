/*
 * Runs a paged onboarding wizard that collects reminder, weekly measurement, BMI, email and goal
 * settings, then saves them to the server. onCreate fills the configuration with defaults, wires
 * the next button and the page callback, and requests the user's BMI measurements; the page list,
 * adapter and dots are built only when that reply arrives. Each page fragment stores its views in
 * the shared InputControls, and the next button on the last page copies those controls into the
 * configuration, BMI measurement and goal. saveAll then sends one request per step, each
 * successful reply in responseReceived starting the next, and the final reply records activation,
 * schedules notifications and closes the activity.
 */
package nl.almelin.eetmeter.mynewbalance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServiceClient;
import nl.almelin.eetmeter.dataobjects.BmiMeasurement;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceActivationStatus;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceConfiguration;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceGoal;
import nl.almelin.eetmeter.views.ListSelectorItem;
import nl.almelin.eetmeter.views.ListSelectorView;
import nl.almelin.eetmeter.views.NumberInputView;
import nl.almelin.eetmeter.views.TimePickerView;
import nl.almelin.eetmeter.views.TitleBarView;

import org.json.JSONException;

public class MyNewBalanceOnboardingActivity extends FragmentActivity implements IResponseHandler {


    /**
     * Shared by the activity and every page fragment; each field stays null until the page that
     * owns that view has created it.
     */
    private final InputControls _inputControls = new InputControls();

    private ViewPager2 _pager;
    private Button _nextPageButton;
    private LinearLayout _pagerDotsLayout;
    private ImageView[] _pagerDots;
    /**
     * Ordered pages of the wizard, filled once by setupPage; the adapter, the dots and the button
     * labels all index into it by pager position.
     */
    private final ArrayList<MyNewBalanceOnboardingPageType> _pageTypes = new ArrayList<>();

    private MyNewBalanceConfiguration _myNewBalanceConfiguration;
    private BmiMeasurement _bmiMeasurement;
    private MyNewBalanceGoal _goal;
    /**
     * Measurements returned by the server; setupPage reads them to decide on the BMI page and to
     * prefill the length.
     */
    private ArrayList<BmiMeasurement> _bmiMeasurements;

    private ServiceClient _client;

    public static Intent getIntent(Context context) {
        return new Intent(context, MyNewBalanceOnboardingActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A day picked in the measurement day selector changes which weekly push days are allowed,
        // so the push day options are rebuilt; a result for the weekly push day selector needs no
        // follow-up.
        if(_inputControls.measurementDay.onActivityResult_2(requestCode, resultCode, data)) {
            _inputControls.measurementDayChanged();
        }
        else if(_inputControls.weeklyPushDay.onActivityResult_2(requestCode, resultCode, data)) {
            ;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _client = MyApplication.getApplication().getClient();

        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.BarBackground));
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        _myNewBalanceConfiguration = new MyNewBalanceConfiguration();
        // The day after today, wrapped into 0..6: a result of 7 becomes 0. The weekly push day
        // starts on the same day.
        _myNewBalanceConfiguration.measurementDay = DateUtilities.dayOfWeek(DateUtilities.day()) + 1;
        if(_myNewBalanceConfiguration.measurementDay == 7)
            _myNewBalanceConfiguration.measurementDay = 0;
        _myNewBalanceConfiguration.weeklyPushDay = _myNewBalanceConfiguration.measurementDay;
        // Times are stored as total minutes: 20 * 60 = 1200 and 8 * 60 = 480, as read and written
        // by the time pickers.
        _myNewBalanceConfiguration.dailyPushTime = 20 * 60;
        _myNewBalanceConfiguration.weeklyPushTime = 8 * 60;
        _myNewBalanceConfiguration.useMyNewBalance = true;
        _myNewBalanceConfiguration.useMyActivities = true;

        setContentView(R.layout.activity_mynewbalance_onboarding);

        _nextPageButton = findViewById(R.id.pager_next_button);
        // Until setupPage has set the adapter the button does nothing; before the last page it
        // only advances, and on the last page it gathers every input and starts saving.
        _nextPageButton.setOnClickListener(v -> {
            int pos = _pager.getCurrentItem();
            if (_pager.getAdapter() == null) {
                return;
            }
            if (pos < _pager.getAdapter().getItemCount() -1) {
                _pager.setCurrentItem(pos+1);
            } else {
                // A switched-off reminder is stored with a null time, so no stale default is
                // saved.
                _myNewBalanceConfiguration.sendDailyPush = _inputControls.sendDailyPush.isChecked();
                if(_myNewBalanceConfiguration.sendDailyPush) {
                    _myNewBalanceConfiguration.dailyPushTime = _inputControls.dailyPushTime.getTotalMinutes();
                }
                else {
                    _myNewBalanceConfiguration.dailyPushTime = null;
                }

                // Selector keys are the day numbers "0".."6" as strings, so they parse straight
                // back to the configured day.
                _myNewBalanceConfiguration.measurementDay = Integer.parseInt(_inputControls.measurementDay.getValue());
                _myNewBalanceConfiguration.sendWeeklyPush = _inputControls.sendWeeklyPush.isChecked();
                if(_myNewBalanceConfiguration.sendWeeklyPush) {
                    _myNewBalanceConfiguration.weeklyPushDay = Integer.parseInt(_inputControls.weeklyPushDay.getValue());
                    _myNewBalanceConfiguration.weeklyPushTime = _inputControls.weeklyPushTime.getTotalMinutes();
                }
                else {
                    _myNewBalanceConfiguration.weeklyPushDay = null;
                    _myNewBalanceConfiguration.weeklyPushTime = null;
                }

                _myNewBalanceConfiguration.sendMonthlyEmail = _inputControls.sendMonthlyMail.isChecked();
                _myNewBalanceConfiguration.useHealthOrFitIntegration =  false;
                // save

                if(_bmiMeasurement != null && _pageTypes.contains(MyNewBalanceOnboardingPageType.BmiMeasurement)) {
                    if(_inputControls.length.getValue() != null && _inputControls.weight.getValue() != null) {
                        _bmiMeasurement.setLength(_inputControls.length.getValue().intValue());
                        _bmiMeasurement.setWeight(_inputControls.weight.getValue());
                    }
                }
                // An empty goal leaves _goal null, which makes the save chain skip the goal
                // request.
                if(_inputControls.goal.getText().length() > 0) {
                    _goal = new MyNewBalanceGoal();
                    _goal.goal = _inputControls.goal.getText().toString();
                }

                // After a failed step _saveStep still points at that step, so another tap resumes
                // the chain there instead of starting over.
                saveAll();
            }
        });

        _pagerDotsLayout = findViewById(R.id.pager_dots);

        _pager = findViewById(R.id.pager);
        // Runs on every page change, hiding the keyboard, moving the selected dot and relabelling
        // the button.
        _pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isAcceptingText())
                        imm.hideSoftInputFromWindow(_inputControls.weight.getWindowToken(), 0);
                }
                catch(Exception ex) {
                }
                for(int i = 0; i < _pagerDots.length; i ++) {
                    _pagerDots[i].setImageResource(R.drawable.shape_pagerdot_unselected);
                }
                _pagerDots[position].setImageResource(R.drawable.shape_pagerdot_selected);

                if((position+1) < _pageTypes.size()) {
                    // The label names the page that follows: at position 0, with HowItWorks next,
                    // the key is "myNewBalance_OnboardingButtonTitleHowItWorks".
                    String key = String.format("myNewBalance_OnboardingButtonTitle%s", _pageTypes.get(position+1).toString());
                    int resourceId = getResources().getIdentifier(key, "string", getPackageName());
                    _nextPageButton.setText(resourceId);
                }
                else {
                    _nextPageButton.setText(R.string.myNewBalance_OnboardingButtonTitleFinished);
                }
            }
        });
        // Its reply in responseReceived calls setupPage, so the wizard has no pages until the
        // server answers.
        _client.getBmiMeasurements(this);
    }

    private void setupPage() {
        // add pages
        int currentDate = DateUtilities.toIntDate(DateUtilities.day());
        _pageTypes.add(MyNewBalanceOnboardingPageType.Intro);
        _pageTypes.add(MyNewBalanceOnboardingPageType.HowItWorks);
        _pageTypes.add(MyNewBalanceOnboardingPageType.GetHelp);
        _pageTypes.add(MyNewBalanceOnboardingPageType.DailyReminder);

        boolean skipBmiPage = false;
        // Any measurement dated today drops the BMI page; with no page, _bmiMeasurement stays null
        // and step 1 of the save sends nothing.
        if (_bmiMeasurements != null && _bmiMeasurements.size() > 0) {
            for(BmiMeasurement bmiMeasurement : _bmiMeasurements) {
                if (bmiMeasurement.getDate() == currentDate) skipBmiPage = true;
            }
        }
        if(!skipBmiPage) {
            _pageTypes.add(MyNewBalanceOnboardingPageType.BmiMeasurement);
            _bmiMeasurement = new BmiMeasurement();
            _bmiMeasurement.setDate(currentDate);
            if(_bmiMeasurements != null && _bmiMeasurements.size() > 0) {
                // The new measurement takes its length from the last entry of the list, so the
                // user mainly has to enter a weight.
                BmiMeasurement bmiMeasurement = _bmiMeasurements.get(_bmiMeasurements.size() - 1);
                _bmiMeasurement.setLength(bmiMeasurement.getLength());
            }
        }
        _pageTypes.add(MyNewBalanceOnboardingPageType.WeeklyMeasurement);
        _pageTypes.add(MyNewBalanceOnboardingPageType.Email);
        _pageTypes.add(MyNewBalanceOnboardingPageType.Goal);

        MyNewBalanceOnboardingAdapter onboardingAdapter = new MyNewBalanceOnboardingAdapter(this);
        _pager.setAdapter(onboardingAdapter);
        // A limit equal to the page count makes the pager create and keep every page, so all
        // InputControls fields are set by the time the last page reads them.
        _pager.setOffscreenPageLimit(_pageTypes.size());

        setupPagerDots();
        // The first page is shown at start, so its dot is marked selected right away.
        _pagerDots[0].setImageResource(R.drawable.shape_pagerdot_selected);
    }

    @Override
    protected void onResume() {
        super.onResume();

        TitleBarView titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftButtonVisibility(View.INVISIBLE);
        titleBar.setRightButtonVisibility(View.INVISIBLE);
    }

    private String getDayText(int dayOfWeek) { // 0..6, wraps around outside that range
        // Only one step beyond either end is meant: -1 becomes 6 and 7 becomes 0, which covers the
        // measurement day minus one passed in by measurementDayChanged.
        if(dayOfWeek < 0) dayOfWeek = 6;
        if(dayOfWeek > 6) dayOfWeek = 0;
        int resourceId =  getResources().getIdentifier(String.format("day%d", dayOfWeek), "string", getPackageName());
        return getString(resourceId);
    }

    private void setupPagerDots() {
        // One dot per page, in page order, so a dot's index equals the pager position.
        _pagerDots = new ImageView[_pageTypes.size()];
        for (int i = 0; i < _pagerDots.length; i++) {
            _pagerDots[i] = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Margins are given in pixels, leaving 5 pixels on each side of a dot.
            params.setMargins(5, 0, 5, 0);
            _pagerDots[i].setLayoutParams(params);

            _pagerDots[i].setImageResource(R.drawable.shape_pagerdot_unselected);
            // Tapping a dot only makes it fully opaque; it does not change the page.
            _pagerDots[i].setOnClickListener(view -> view.setAlpha(1f));

            _pagerDotsLayout.addView(_pagerDots[i]);
            _pagerDotsLayout.bringToFront();
        }
    }

    /**
     * Index of the next save request: 0 configuration, 1 BMI measurement, 2 goal, 3 status fetch,
     * 4 menu status fetch, 5 finished.
     */
    private int _saveStep = 0;

    /**
     * Each call sends at most one request and advances _saveStep first, so the matching successful
     * response in responseReceived calls this again for the next step. Steps with nothing to send
     * recurse straight on. A failed response steps _saveStep back and returns false without calling
     * back, so the chain stops at that step and the next call sends it again.
     */
    private void saveAll() {
        switch (_saveStep) {
            case 0:
                _saveStep ++;
                // The step is advanced before sending, so the reply handler's call to saveAll runs
                // the next step.
                try {
                    _client.saveMyNewBalanceConfiguration(_myNewBalanceConfiguration, this);
                } catch (JSONException e) {
                    // The request could not be built, so no reply comes back; the step is undone
                    // and an error dialog shown so a later tap can retry.
                    _saveStep --;
                    final AlertDialog errorDialog = new AlertDialog.Builder(this).create();
                    errorDialog.setMessage(getString(R.string.mySettingsError));
                    errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> dialog.dismiss());
                    errorDialog.show();
                }
            break;
            case 1:
                _saveStep ++;
                // A measurement missing weight or length, for example an untouched weight field,
                // is not sent and the chain moves straight to the goal.
                if(_bmiMeasurement != null && _bmiMeasurement.getWeight() > 0 && _bmiMeasurement.getLength() > 0) {
                    try {
                        _client.saveBmiMeasurement(_bmiMeasurement, this);
                    } catch (JSONException e) {
                        _saveStep --;
                        final AlertDialog errorDialog = new AlertDialog.Builder(this).create();
                        errorDialog.setMessage(getString(R.string.mySettingsError));
                        errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> dialog.dismiss());
                        errorDialog.show();
                    }
                }
                else {
                    saveAll();
                }
                break;
            case 2:
                _saveStep ++;
                if(_goal != null) {
                    _client.saveMyNewBalanceGoal(_goal, this);
                }
                else {
                    saveAll();
                }
                break;
            case 3:
                // Steps 3 and 4 only fetch the updated status; each reply drives the next step.
                _saveStep ++;
                _client.getMyNewBalanceStatus(this);
                break;
            case 4:
                _saveStep ++;
                _client.getMyNewBalanceMenuStatus(this);
                break;
            case 5:
                // finished
                break;
        }
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {
        if (!response.success) {
            // A failed reply comes as an Error response; the save step it belongs to is sent
            // again on the next tap.
            if (_saveStep > 0)
                _saveStep --;
            return false;
        }

        switch (response.responseType) {
            case MyNewBalanceConfiguration:
                saveAll();
                return true;
            case BmiMeasurement:
                saveAll();
                return true;
            case BmiMeasurements:
                // Reply to the request from onCreate, not a save step; it builds the wizard pages.
                _bmiMeasurements = response.items;
                setupPage();
                return true;
            case MyNewBalanceGoal:
                saveAll();
                return true;
            case MyNewBalanceStatus:
                saveAll();
                return true;
            case MyNewBalanceMenuStatus:
                // Last reply of the chain: the account no longer needs activation, the caller gets
                // RESULT_OK, reminders are scheduled from the saved configuration, and the
                // activity closes.
                _client.account().myNewBalanceActivationStatus = MyNewBalanceActivationStatus.NoActionRequired;
                setResult(RESULT_OK);
                new NotificationManager(this).scheduleNotifications(_myNewBalanceConfiguration);
                finish();
                return true;
        }

        return false;
    }

    @Override
    public Boolean showProgressDialog() {
        return true;
    }

    /**
     * Builds one fragment per entry of _pageTypes, handing each the activity's shared
     * configuration, controls and page list.
     */
    private class MyNewBalanceOnboardingAdapter extends FragmentStateAdapter {

        public MyNewBalanceOnboardingAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = new MyNewBalanceOnboardingFragment(_myNewBalanceConfiguration, _inputControls, _pageTypes);
            Bundle args = new Bundle();
            args.putInt(MyNewBalanceOnboardingFragment.ARG_OBJECT, position);
            // The page list also goes into the arguments so a fragment recreated without the
            // adapter can still find its page type.
            args.putSerializable(MyNewBalanceOnboardingFragment.ARG_PAGE_TYPES, _pageTypes);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getItemCount() {
            return _pageTypes.size();
        }
    }

    public static class MyNewBalanceOnboardingFragment extends Fragment {
        public static final String ARG_OBJECT = "object"; // argument key for the page position
        public static final String ARG_PAGE_TYPES = "pageTypes"; // argument key for the page list

        private MyNewBalanceConfiguration _myNewBalanceConfiguration;
        private InputControls _inputControls;
        private ArrayList<MyNewBalanceOnboardingPageType> _pageTypes;

        /**
         * The framework recreates a page through this constructor, after a rotation for example.
         * Such a page takes its page list from its arguments, and the configuration and controls
         * of its new activity when it creates its view.
         */
        public MyNewBalanceOnboardingFragment() {
        }

        /**
         * The adapter builds its pages with the activity's configuration, controls and page list.
         */
        public MyNewBalanceOnboardingFragment(MyNewBalanceConfiguration myNewBalanceConfiguration, InputControls inputControls, ArrayList<MyNewBalanceOnboardingPageType> pageTypes) {
            _myNewBalanceConfiguration = myNewBalanceConfiguration;
            _inputControls = inputControls;
            _pageTypes = pageTypes;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            // Null controls mark a fragment made through the empty constructor, so it takes the
            // shared objects from its activity and the page list from its arguments.
            if (_inputControls == null) {
                MyNewBalanceOnboardingActivity activity = (MyNewBalanceOnboardingActivity) requireActivity();
                _myNewBalanceConfiguration = activity._myNewBalanceConfiguration;
                _inputControls = activity._inputControls;
                _pageTypes = (ArrayList<MyNewBalanceOnboardingPageType>) requireArguments().getSerializable(ARG_PAGE_TYPES);
            }

            switch(getCurrentPageType()) {
                case Intro: return inflater.inflate(R.layout.fragment_onboarding_intro, container, false);
                case HowItWorks: return inflater.inflate(R.layout.fragment_onboarding_howitworks, container, false);
                case GetHelp: return inflater.inflate(R.layout.fragment_onboarding_gethelp, container, false);
                case DailyReminder: return inflater.inflate(R.layout.fragment_onboarding_dailyreminder, container, false);
                case BmiMeasurement: return inflater.inflate(R.layout.fragment_onboarding_bmimeasurement, container, false);
                case WeeklyMeasurement: return inflater.inflate(R.layout.fragment_onboarding_weeklymeasurement, container, false);
                case Email: return inflater.inflate(R.layout.fragment_onboarding_email, container, false);
                // Goal, the only remaining page type, falls to the default branch.
                default: return inflater.inflate(R.layout.fragment_onboarding_goal, container, false);
            }
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            switch(getCurrentPageType()) {
                case Intro:
                    break;
                case HowItWorks:
                    break;
                case GetHelp:
                    break;
                case DailyReminder:
                    // The time picker starts hidden and is shown only while the checkbox is
                    // ticked; its value is read on finish only when the box is checked.
                    _inputControls.sendDailyPush = view.findViewById(R.id.onboardingSendDailyPush);
                    _inputControls.dailyPushTime = view.findViewById(R.id.onboardingDailyPushTime);
                    _inputControls.dailyPushTime.setTotalMinutes(_myNewBalanceConfiguration.dailyPushTime);
                    _inputControls.dailyPushTime.setVisibility(View.GONE);
                    _inputControls.sendDailyPush.setOnClickListener(v -> {
                        if(_inputControls.sendDailyPush.isChecked()) {
                            _inputControls.dailyPushTime.setVisibility(View.VISIBLE);
                        }
                        else {
                            _inputControls.dailyPushTime.setVisibility(View.GONE);
                        }
                    });
                    break;
                case BmiMeasurement:
                    _inputControls.length = view.findViewById(R.id.onboardingLength);
                    _inputControls.weight = view.findViewById(R.id.onboardingWeight);

                    break;
                case WeeklyMeasurement:
                    _inputControls.measurementDay = view.findViewById(R.id.onboardingMeasurementDay);
                    // Both selectors open through a listener tied to the activity, and the
                    // activity's onActivityResult passes their results back to them.
                    _inputControls.measurementDay.setOnClickListener(ListSelectorView.GetOnClickListener((MyNewBalanceOnboardingActivity)view.getContext()));
                    // Seven options with keys "0".."6" and labels from the string resources
                    // day0..day6.
                    for(int i = 0; i <= 6; i++) {
                        String key = String.format("%d", i);
                        String dayText = String.format("day%d", i);
                        int resourceId =  getResources().getIdentifier(dayText, "string", getContext().getPackageName());
                        ListSelectorItem item = new ListSelectorItem(key, getString(resourceId));
                        _inputControls.measurementDay.items.add(item);
                    }

                    _inputControls.sendWeeklyPush = view.findViewById(R.id.onboardingSendWeeklyPush);
                    _inputControls.weeklyPushDay = view.findViewById(R.id.onboardingWeeklyPushDay);
                    // The push day gets its configured value before measurementDayChanged, so that
                    // method treats it as the earlier choice and keeps it when it is still
                    // allowed.
                    _inputControls.weeklyPushDay.setValue(_myNewBalanceConfiguration.weeklyPushDay.toString());
                    _inputControls.weeklyPushDay.setOnClickListener(ListSelectorView.GetOnClickListener((MyNewBalanceOnboardingActivity)view.getContext()));
                    _inputControls.weeklyPushDay.setVisibility(View.GONE);
                    _inputControls.weeklyPushTime = view.findViewById(R.id.onboardingWeeklyPushTime);
                    _inputControls.weeklyPushTime.setTotalMinutes(_myNewBalanceConfiguration.weeklyPushTime);
                    _inputControls.weeklyPushTime.setVisibility(View.GONE);
                    _inputControls.sendWeeklyPush.setOnClickListener(v -> {
                        if(_inputControls.sendWeeklyPush.isChecked()) {
                            _inputControls.weeklyPushDay.setVisibility(View.VISIBLE);
                            _inputControls.weeklyPushTime.setVisibility(View.VISIBLE);
                        }
                        else {
                            _inputControls.weeklyPushDay.setVisibility(View.GONE);
                            _inputControls.weeklyPushTime.setVisibility(View.GONE);
                        }
                    });
                    _inputControls.measurementDay.setValue(_myNewBalanceConfiguration.measurementDay.toString());
                    // With the configured default, measurement and push day are equal, say 3: the
                    // options become "2" and "3" and "3" stays selected.
                    _inputControls.measurementDayChanged();
                    _inputControls.weeklyPushDay.setValue(_myNewBalanceConfiguration.weeklyPushDay.toString());

                    break;
                case Email:
                    _inputControls.sendMonthlyMail = view.findViewById(R.id.onboardingSendEmail);
                    break;
                case Goal:
                    _inputControls.goal = view.findViewById(R.id.onboardingGoal);
                    break;
            }
       }

        /**
         * Position from the arguments, or 0 when arguments are missing.
         */
        private int getCurrentPosition() {
            Bundle args = getArguments();
            int retval = 0;
            if(args != null)
                retval = args.getInt(ARG_OBJECT, 0);
            return retval;
        }

        private MyNewBalanceOnboardingPageType getCurrentPageType() {
            return _pageTypes.get(getCurrentPosition());
        }

    }

    /**
     * References to the page views that hold user input, filled in by each page fragment and read
     * when the wizard finishes.
     */
    private class InputControls {
        public CheckBox sendDailyPush, sendWeeklyPush, sendMonthlyMail, useHealthOrFit;
        public ListSelectorView measurementDay, weeklyPushDay;
        public NumberInputView length, weight;
        public EditText goal;
        public TimePickerView dailyPushTime, weeklyPushTime;

        /**
         * Rebuilds the weekly push day options from the measurement day, keeping the earlier push
         * day when it is still one of them.
         */
        public void measurementDayChanged() {
            // With no measurement day selected yet, today's day number is used.
            int dotNetMeasurementDay = DateUtilities.dotNetDayOfWeek(DateUtilities.day());
            if (measurementDay.getValue() != null) {
                dotNetMeasurementDay = Integer.parseInt(measurementDay.getValue());
            }
            String weeklyPushDay_value = weeklyPushDay.getValue();
            // With no earlier push day, the measurement day itself counts as the earlier choice.
            int weeklyPushDay_dotNetInt = (weeklyPushDay_value == null ? dotNetMeasurementDay : Integer.parseInt(weeklyPushDay_value));
            weeklyPushDay.items.clear();
            if (dotNetMeasurementDay < 0) dotNetMeasurementDay = 6;
            if (dotNetMeasurementDay > 6) dotNetMeasurementDay = 0;

            // the weekly push day is either the day before the measurement day or the measurement day itself;
            // a previous choice outside these two falls back to the measurement day
            if (dotNetMeasurementDay == 0) {
                weeklyPushDay.items.add(new ListSelectorItem("6", getString(R.string.day6)));
                weeklyPushDay.items.add(new ListSelectorItem("0", getString(R.string.day0)));
                // For measurement day 0 the options are "6" and "0"; an earlier choice such as "3"
                // is replaced by "0".
                if (weeklyPushDay_dotNetInt != 6 && weeklyPushDay_dotNetInt != 0) {
                    weeklyPushDay.setValue(weeklyPushDay.items.get(1).key);
                    return;
                }
            }
            else {
                int dotNetLastDayMinus1 = dotNetMeasurementDay - 1;
                weeklyPushDay.items.add(new ListSelectorItem(String.format("%d", dotNetLastDayMinus1), getDayText(dotNetLastDayMinus1)));
                weeklyPushDay.items.add(new ListSelectorItem(String.format("%d", dotNetMeasurementDay), getDayText(dotNetMeasurementDay)));
                // For measurement day 4 the options are "3" and "4"; an earlier choice of "5" is
                // replaced by "4", while "3" falls through and is kept.
                if (weeklyPushDay_dotNetInt != dotNetLastDayMinus1 && weeklyPushDay_dotNetInt != dotNetMeasurementDay) {
                    weeklyPushDay.setValue(weeklyPushDay.items.get(1).key);
                    return;
                }
            }
            // If the selector still reports a value after its options were cleared, the earlier
            // choice is restored; otherwise the measurement day is selected.
            if (weeklyPushDay.getValue() != null)
                weeklyPushDay.setValue(weeklyPushDay_value);
            else
                weeklyPushDay.setValue(weeklyPushDay.items.get(1).key);
        }
    }
}
