/*
 * Edits the signed-in user's profile, password, two-factor setting, account deletion and
 * MyNewBalance configuration on one screen. onCreate binds the views, wires the listeners and asks
 * the client for the account and the MyNewBalance configuration. Each server reply arrives in
 * responseReceived, which stores it and calls reload to copy the stored objects into the views.
 * Button listeners validate input, set one of the in-flight flags and call the client;
 * responseReceived then reads those flags to pick the success or failure dialog. The MyNewBalance
 * checkboxes write straight into the cached configuration, which is only sent when the update or
 * activate button is pressed.
 */
package nl.almelin.eetmeter.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.Account;
import nl.almelin.eetmeter.dataobjects.GenderType;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceConfiguration;
import nl.almelin.eetmeter.dataobjects.ServerError;
import nl.almelin.eetmeter.dataobjects.TotpState;
import nl.almelin.eetmeter.mynewbalance.MyNewBalanceHelper;
import nl.almelin.eetmeter.mynewbalance.MyNewBalanceOnboardingActivity;
import nl.almelin.eetmeter.mynewbalance.NotificationManager;
import nl.almelin.eetmeter.twoFactor.TwoFactorOnboardingActivity;
import nl.almelin.eetmeter.views.CheckBoxView;
import nl.almelin.eetmeter.views.DatePickerView;
import nl.almelin.eetmeter.views.ListSelectorItem;
import nl.almelin.eetmeter.views.ListSelectorView;
import nl.almelin.eetmeter.views.NumberInputView;
import nl.almelin.eetmeter.views.TimePickerView;

import org.json.JSONException;

public class MySettingsActivity extends MenuActivity implements IResponseHandler
{
	/**
	 * Request codes that onActivityResult recognises by itself; any other code is offered to the
	 * list selector views, which open their own pickers.
	 */
	private final int REQUEST_CODE_MNB_ONBOARDING = 1;
	private final int REQUEST_CODE_TWO_FACTOR_ONBOARDING = 2;

	EditText mEmailAddress = null;
	EditText mFirstname = null;
	EditText mPrefix = null;
	EditText mSurname = null;
	ListSelectorView mGender = null;
	ListSelectorView mMovement = null;
	CheckBoxView mPregnant = null;
	CheckBoxView mBreastfeeds = null;
	CheckBoxView mEatsMeat = null;
	CheckBoxView mEatsFish = null;
	DatePickerView mDateOfBirth = null;
	NumberInputView mLength = null;
	NumberInputView mWeight = null;
	Button mUpdateAccountButton = null;
	LinearLayout mMyNewBalanceLayoutActive = null;
	LinearLayout mMyNewBalanceLayoutActiveInner = null;
	LinearLayout mMyNewBalanceLayoutInactive = null;
	Button mMyNewBalanceActivateButton = null;
	CheckBoxView mUseMyNewBalance = null;
	CheckBoxView mUseMyNewBalanceActive = null;
	ListSelectorView mMeasurementDay = null;
	CheckBoxView mSendWeeklyPush = null;
	ListSelectorView mWeeklyPushDay = null;
	TimePickerView mWeeklyPushTime = null;
	CheckBoxView mSendDailyPush = null;

	TimePickerView mDailyPushTime = null;
	CheckBoxView mUseMyActivities = null;
	CheckBoxView mUseHealthOrFitIntegration = null;
	Button mMyNewBalanceUpdateButton = null;
	EditText mOldPassword = null;
	EditText mNewPassword = null;
	EditText mRepeatPassword = null;
	Button mChangePasswordButton = null;
	EditText mDeleteAccountPassword = null;

	Button mDeleteAccountButton = null;
	/**
	 * Height and top margin of the pregnant row as first laid out, captured in onCreate so
	 * genderChanged can restore both pregnancy rows after collapsing them to zero.
	 */
	private int mFieldHeight = 0;
	private int mFieldMargin = 0;
	private Account mAccount = null;
	private MyNewBalanceConfiguration mMyNewBalanceConfiguration = null;
	/**
	 * These flags mark which server call is awaiting a reply. responseReceived uses them to pick
	 * dialog texts and clears them when the reply arrives. mSavingAccountInfo is shared by the
	 * account save and both MyNewBalance saves.
	 */
	private Boolean mSavingAccountInfo = false;
	private Boolean mDeletingAccount = false;
	private Boolean mChangingPassword = false;
	/**
	 * True while the user has unchecked the active MyNewBalance box but not yet saved. In this
	 * state reload hides the inner settings, and the update button saves useMyNewBalance as false.
	 */
	private boolean mDeactivatingMyNewBalance = false;
	TextView mTwoFactorEnabledText;
	Button mTwoFactorButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mysettings);

		mEmailAddress = findViewById(R.id.mysettings_emailaddress);
		mFirstname = findViewById(R.id.mysettings_firstname);
		mPrefix = findViewById(R.id.mysettings_prefix);
		mSurname = findViewById(R.id.mysettings_surname);

		mGender = findViewById(R.id.mysettings_gender);
		mGender.items.add(new ListSelectorItem("m", getResources().getString(R.string.male)));
		mGender.items.add(new ListSelectorItem("v", getResources().getString(R.string.female)));
		mGender.setTitle(getResources().getString(R.string.gender));
		mGender.setValue("m");
		mGender.setOnClickListener(ListSelectorView.GetOnClickListener(this));

		mMovement = findViewById(R.id.mysettings_movement);
		mMovement.items.add(new ListSelectorItem("0", getResources().getString(R.string.movement_inactive), getResources().getString(R.string.movement_inactive_description)));
		mMovement.items.add(new ListSelectorItem("1", getResources().getString(R.string.movement_active), getResources().getString(R.string.movement_active_description)));
		mMovement.setTitle(getResources().getString(R.string.movement));
		mMovement.setValue("0");
		mMovement.setOnClickListener(ListSelectorView.GetOnClickListener(this));

		// The pregnant row's layout values are read here, before genderChanged can zero them,
		// because this is the only record of its normal size.
		mPregnant = findViewById(R.id.mysettings_pregnant);
		LinearLayout.LayoutParams pregnantParams = (LinearLayout.LayoutParams) mPregnant.getLayoutParams();
		mFieldHeight = pregnantParams.height;
		mFieldMargin = pregnantParams.topMargin;

		mBreastfeeds = findViewById(R.id.mysettings_breastfeeds);

		mEatsMeat = findViewById(R.id.mysettings_eatsmeat);
		mEatsFish = findViewById(R.id.mysettings_eatsfish);

		mDateOfBirth = findViewById(R.id.mysettings_dateofbirth);
		mLength = findViewById(R.id.mysettings_length);
		mWeight = findViewById(R.id.mysettings_weight);
		mUpdateAccountButton = findViewById(R.id.mysettings_updateaccountbutton);
		mUpdateAccountButton.setOnClickListener(UpdateAccount_OnClickListener);

		mOldPassword = findViewById(R.id.mysettings_oldpassword);
		mNewPassword = findViewById(R.id.mysettings_newpassword);
		mRepeatPassword = findViewById(R.id.mysettings_repeatpassword);
		mChangePasswordButton = findViewById(R.id.mysettings_changepasswordbutton);
		mChangePasswordButton.setOnClickListener(ChangePassword_OnClickListener);

		mDeleteAccountPassword = findViewById(R.id.mysettings_deleteaccountpassword);
		mDeleteAccountButton = findViewById(R.id.mysettings_deleteaccountbutton);
		mDeleteAccountButton.setOnClickListener(DeleteAccount_OnClickListener);

		mMyNewBalanceLayoutActive = findViewById(R.id.mySettings_MyNewBalance_Active);
		mMyNewBalanceLayoutActiveInner = findViewById(R.id.mySettings_MyNewBalance_Active_Inner);
		mMyNewBalanceLayoutInactive = findViewById(R.id.mySettings_MyNewBalance_InActive);
		mMyNewBalanceActivateButton = findViewById(R.id.mySettings_mnb_ActivateButton);
		mMyNewBalanceActivateButton.setOnClickListener(ActivateMyNewBalance_OnClickListener);

		mMyNewBalanceUpdateButton = findViewById(R.id.mysettings_mnb_update_button);
		mMyNewBalanceUpdateButton.setOnClickListener(UpdateMyNewBalance_OnClickListener);

		mUseMyNewBalance = findViewById(R.id.mySettings_mnb_UseMyNewBalance);
		// The activate button is usable only while the opt-in box is checked.
		mUseMyNewBalance.setOnCheckedChangeListener((buttonView, isChecked) -> mMyNewBalanceActivateButton.setEnabled(isChecked));

		mUseMyNewBalanceActive = findViewById(R.id.mySettings_mnb_UseMyNewBalance_Active);
		mUseMyNewBalanceActive.setOnCheckedChangeListener((buttonView, isChecked) ->
			{
				// Unchecking enters deactivation mode, checking again leaves it
				if ((!mDeactivatingMyNewBalance && !isChecked) || (mDeactivatingMyNewBalance && isChecked))
				{
					// With the mode off, unchecking turns the mode on and reload collapses the
					// inner settings. Checking the box again while the mode is on turns it off,
					// and reload shows the settings again. Nothing is sent to the server until the
					// update button is pressed.
					mDeactivatingMyNewBalance = !isChecked;
					reload();
				}
				else
				{
					mMyNewBalanceConfiguration.useMyNewBalance = isChecked;
				}
			});

		mMeasurementDay = findViewById(R.id.mysettings_mnb_MeasurementDay);
		mMeasurementDay.setOnClickListener(ListSelectorView.GetOnClickListener(this));

		mSendWeeklyPush = findViewById(R.id.mysettings_mnb_SendWeeklyPush);
		mSendWeeklyPush.setOnCheckedChangeListener((buttonView, isChecked) -> weeklyPushChanged());

		mWeeklyPushDay = findViewById(R.id.mysettings_mnb_WeeklyPushDay);
		mWeeklyPushDay.setOnClickListener(ListSelectorView.GetOnClickListener(this));

		mWeeklyPushTime = findViewById(R.id.mysettings_mnb_WeeklyPushTime);
		mSendDailyPush = findViewById(R.id.mysettings_mnb_SendDailyPush);
		mSendDailyPush.setOnCheckedChangeListener((buttonView, isChecked) -> dailyPushChanged());

		mDailyPushTime = findViewById(R.id.mysettings_mnb_DailyPushTime);
		mUseMyActivities = findViewById(R.id.mysettings_mnb_UseMyActivities);
		// These two write straight into the cached configuration object; the value reaches the
		// server with the next save.
		mUseMyActivities.setOnCheckedChangeListener((buttonView, isChecked) -> mMyNewBalanceConfiguration.useMyActivities = isChecked);
		mUseHealthOrFitIntegration = findViewById(R.id.mysettings_mnb_UseHealthIntegration);
		mUseHealthOrFitIntegration.setOnCheckedChangeListener((buttonView, isChecked) -> mMyNewBalanceConfiguration.useHealthOrFitIntegration = isChecked);

		// Keys "0" to "6" pair with string resources named day0 to day6, looked up by name.
		// measurementDayChanged and the update listener parse these keys back to integers.
		for(int i = 0; i <= 6; i++)
		{
			String key = String.format("%d", i);
			String day = String.format("day%d", i);
			String dayText = getString(getResources().getIdentifier(day, "string", getPackageName()));
			ListSelectorItem item = new ListSelectorItem(key, dayText);
			mMeasurementDay.items.add(item);
		}

		// Run once with the default selections, so the pregnancy rows and the push-day choices
		// match them before any server data arrives.
		genderChanged();
		measurementDayChanged();

		mTwoFactorEnabledText = findViewById(R.id.mysettings_twofactor_enabled);
		mTwoFactorButton = findViewById(R.id.mysettings_twofactor_button);
		mTwoFactorButton.setOnClickListener(v -> {
			// Any state other than Set starts onboarding, whose result returns to onActivityResult
			// under REQUEST_CODE_TWO_FACTOR_ONBOARDING; Set asks for confirmation before
			// deactivating.
			if(mAccount.totpState != TotpState.Set)
			{
				Intent intent = TwoFactorOnboardingActivity.getIntent(MySettingsActivity.this);
				startActivityForResult(intent, REQUEST_CODE_TWO_FACTOR_ONBOARDING);
			}
			else
			{
				final AlertDialog alert = new AlertDialog.Builder(MySettingsActivity.this).create();
				alert.setTitle(MySettingsActivity.this.getString(R.string.twoFactorDeactivateConfirmTitle));
				alert.setMessage(MySettingsActivity.this.getString(R.string.twoFactorDeactivateConfirmMessage));
				alert.setButton(AlertDialog.BUTTON_POSITIVE, MySettingsActivity.this.getString(R.string.ok), (dialog, which) -> {
					dialog.dismiss();
					// The local state is switched to NotSet and the screen redrawn right away,
					// without waiting for the delete reply.
					client().deleteTotp(MySettingsActivity.this);
					mAccount.totpState = TotpState.NotSet;
					reload();
				});
				alert.setButton(AlertDialog.BUTTON_NEGATIVE, MySettingsActivity.this.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
				alert.show();
			}
		});

		// Both replies come back to responseReceived, and each one triggers reload, so either may
		// arrive first. reload fills the views only once the account is known, and the
		// MyNewBalance section also needs the configuration.
		MyApplication.getApplication().getClient().getAccount(this);
		MyApplication.getApplication().getClient().getMyNewBalanceConfiguration(this);
	}

	@Override
	protected void onResume()
	{
		mMyProfileCollapsed = false;
		super.onResume();
		mTitleBar.setRightButtonVisibility(View.INVISIBLE);
		setSelectedMenuItem(MenuItemType.MyProfileAccountInformation);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if(requestCode == REQUEST_CODE_MNB_ONBOARDING)
		{
			// The configuration is fetched again whatever the onboarding result, so any change
			// made during onboarding shows up in the section.
			MyApplication.getApplication().getClient().getMyNewBalanceConfiguration(this);
		}
		else if(requestCode == REQUEST_CODE_TWO_FACTOR_ONBOARDING && resultCode == RESULT_OK)
		{
			// Only a successful onboarding marks two-factor as Set; a cancelled one leaves the
			// state and the button text as they were.
			mAccount.totpState = TotpState.Set;
			reload();
		}
		else if(mGender.onActivityResult_2(requestCode, resultCode, intent))
		{
			// onActivityResult_2 is used as a test of whether the result belonged to that
			// selector; only then are the rows that depend on it updated.
			genderChanged();
		}
		else if(mMeasurementDay.onActivityResult_2(requestCode, resultCode, intent))
		{
			measurementDayChanged();
		}
		else
		{
			// These two selectors need no follow-up update, so both are offered the result without
			// checking which one it was for.
			mWeeklyPushDay.onActivityResult_2(requestCode, resultCode, intent);
			mMovement.onActivityResult_2(requestCode, resultCode, intent);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Reports the screen view to the analytics tracker each time the activity starts.
		GoogleTracker.trackScreen(this, "Persoonlijke instellingen");
	}

	private void dailyPushChanged()
	{
		// The time picker is shown only while daily push is on, and the choice goes straight into
		// the cached configuration.
		Boolean sendDailyPush = mSendDailyPush.isChecked();
		mDailyPushTime.setVisibility(getVisibility(sendDailyPush));
		mMyNewBalanceConfiguration.sendDailyPush = sendDailyPush;
	}

	private void genderChanged()
	{
		// Value "m" collapses the pregnancy and breastfeeding rows; any other value restores them.
		if ( mGender.getValue().equals("m") )
		{
			// INVISIBLE alone would keep the rows' space, so their height and both margins are
			// also set to zero.
			mPregnant.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams pregnantParams = (LinearLayout.LayoutParams) mPregnant.getLayoutParams();
			pregnantParams.height = 0;
			pregnantParams.bottomMargin = 0;
			pregnantParams.topMargin = 0;
			mPregnant.setLayoutParams(pregnantParams);
			mBreastfeeds.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams breastFeedParams = (LinearLayout.LayoutParams) mBreastfeeds.getLayoutParams();
			breastFeedParams.height = 0;
			breastFeedParams.bottomMargin = 0;
			breastFeedParams.topMargin = 0;
			mBreastfeeds.setLayoutParams(breastFeedParams);
		}
		else
		{
			mPregnant.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams pregnantParams = (LinearLayout.LayoutParams) mPregnant.getLayoutParams();
			pregnantParams.height = mFieldHeight;
			// Both margins are restored from the captured top margin.
			pregnantParams.bottomMargin = mFieldMargin;
			pregnantParams.topMargin = mFieldMargin;
			mPregnant.setLayoutParams(pregnantParams);
			mBreastfeeds.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams breastFeedParams = (LinearLayout.LayoutParams) mBreastfeeds.getLayoutParams();
			breastFeedParams.height = mFieldHeight;
			breastFeedParams.bottomMargin = mFieldMargin;
			breastFeedParams.topMargin = mFieldMargin;
			mBreastfeeds.setLayoutParams(breastFeedParams);
		}
	}

	private String getDayText(int day)
	{
		// Builds the resource name from the index, so 3 gives "day3". A name with no matching
		// resource makes getIdentifier return 0, and getString then throws
		// Resources.NotFoundException.
		String dayText = String.format("day%d", day);
		return getString(getResources().getIdentifier(dayText, "string", getPackageName()));
	}

	private void measurementDayChanged()
	{
		// Without a selected measurement day, today's weekday is used, numbered 0 to 6 by
		// DateUtilities.dotNetDayOfWeek.
		int day = DateUtilities.dotNetDayOfWeek(DateUtilities.day()); // 0 - 6
		if (mMeasurementDay.getValue() != null)
		{
			day = Integer.parseInt(mMeasurementDay.getValue());
		}
		// The push day is read before the items are cleared; with no push day yet, it defaults to
		// the measurement day.
		String pushDayText = mWeeklyPushDay.getValue();
		int pushDay;
		if (pushDayText == null)
		{
			pushDay = day;
		}
		else
		{
			pushDay = Integer.parseInt(pushDayText);
		}

		// The weekly push day can only be the measurement day or the day before. The list is
		// rebuilt here as two items, with the measurement day always at index 1.
		mWeeklyPushDay.items.clear();

		// Day 0 wraps to 6 for the day before: measurement day 0 gives items "6","0", and
		// measurement day 3 gives "2","3".
		if (day == 0)
		{
			mWeeklyPushDay.items.add(new ListSelectorItem("6", getString(R.string.day6)));
			mWeeklyPushDay.items.add(new ListSelectorItem("0", getString(R.string.day0)));
			if (pushDay == 6 || pushDay == 0)
			{
			}
			else
			{
				// A push day outside the two choices is replaced by the measurement day. For
				// example, measurement day 3 with push day 5 selects "3".
				String pushDayKey = mWeeklyPushDay.items.get(1).key;
				mWeeklyPushDay.setValue(pushDayKey);
				return;
			}
		}
		else
		{
			mWeeklyPushDay.items.add(new ListSelectorItem(String.format("%d", day - 1), getDayText(day - 1)));
			mWeeklyPushDay.items.add(new ListSelectorItem(String.format("%d", day), getDayText(day)));
			if (pushDay == day - 1 || pushDay == day)
			{
			}
			else
			{
				String pushDayKey = mWeeklyPushDay.items.get(1).key;
				mWeeklyPushDay.setValue(pushDayKey);
				return;
			}
		}

		// Otherwise the earlier push day is put back after the rebuild, or the measurement day at
		// index 1 is chosen when the selector has no value.
		if (mWeeklyPushDay.getValue() != null)
		{
			mWeeklyPushDay.setValue(pushDayText);
		}
		else
		{
			String pushDayKey = mWeeklyPushDay.items.get(1).key;
			mWeeklyPushDay.setValue(pushDayKey);
		}
	}

	private void weeklyPushChanged()
	{
		Boolean sendWeeklyPush = mSendWeeklyPush.isChecked();

		if (sendWeeklyPush)
		{
			// Only a switch from off to on resets the push day to the measurement day. The switch
			// is detected by comparing against the configuration's flag before it is overwritten
			// below. During reload the flag and the checkbox already agree, so the saved push day
			// is kept.
			if (!mMyNewBalanceConfiguration.sendWeeklyPush)
			{
				mMyNewBalanceConfiguration.weeklyPushDay = mMyNewBalanceConfiguration.measurementDay;
				measurementDayChanged();
				String pushDayKey = mWeeklyPushDay.items.get(1).key;
				mWeeklyPushDay.setValue(pushDayKey);
			}
		}
		// getVisibility uses GONE, so the hidden day and time rows take no space.
		mWeeklyPushDay.setVisibility(getVisibility(sendWeeklyPush));
		mWeeklyPushTime.setVisibility(getVisibility(sendWeeklyPush));
		// Written last because the check above needs the previous value.
		mMyNewBalanceConfiguration.sendWeeklyPush = sendWeeklyPush;
	}

	private void reload()
	{
		// Nothing is filled until the account has arrived; the configuration alone does not
		// trigger any filling.
		if (mAccount != null)
		{
			// Null text fields show as empty.
			mEmailAddress.setText(mAccount.emailAddress != null ? mAccount.emailAddress : "");
			mFirstname.setText(mAccount.firstName != null ? mAccount.firstName : "");
			mPrefix.setText(mAccount.prefix != null ? mAccount.prefix : "");
			mSurname.setText(mAccount.surname != null ? mAccount.surname : "");

			// Only Female and Male map to a selector value; any other gender leaves the current
			// selection. genderChanged then sizes the pregnancy rows to match.
			switch(mAccount.gender)
			{
				case Female:
					mGender.setValue("v");
					break;
				case Male:
					mGender.setValue("m");
					break;
			}
			genderChanged();
			mMovement.setValue(mAccount.movement ? "1" : "0");
			mPregnant.setChecked(mAccount.pregnant);
			mBreastfeeds.setChecked(mAccount.breastFeeds);
			// The meat and fish boxes are ticked when the account does not eat meat or fish; the
			// update listener inverts them back the same way.
			mEatsMeat.setChecked(!mAccount.eatsMeat);
			mEatsFish.setChecked(!mAccount.eatsFish);
			mDateOfBirth.setDate(mAccount.dateOfBirth);
			// Length is converted through intValue, so any fractional part is dropped before
			// display.
			mLength.setValue((double) mAccount.length.intValue());
			mWeight.setValue(mAccount.weight);

			if(mAccount.totpState == TotpState.Set)
			{
				mTwoFactorEnabledText.setText(R.string.twoFactorEnabled);
				mTwoFactorButton.setText(R.string.twoFactorDeactivate);
			}
			else
			{
				mTwoFactorEnabledText.setText(R.string.twoFactorDisabled);
				mTwoFactorButton.setText(R.string.twoFactorActivate);
			}

			// The password fields are cleared on every reload, including the one after a
			// successful password change.
			mOldPassword.setText("");
			mNewPassword.setText("");
			mRepeatPassword.setText("");
			mDeleteAccountPassword.setText("");

			// The MyNewBalance section appears only when the configuration is loaded and it is
			// either already in use or reported available for this account by MyNewBalanceHelper.
			// Otherwise both layouts are hidden and activation is disabled.
			if (mMyNewBalanceConfiguration != null && (mMyNewBalanceConfiguration.useMyNewBalance || MyNewBalanceHelper.myNewBalanceIsAvailable(mAccount)))
			{
				if (mMyNewBalanceConfiguration.useMyNewBalance)
				{
					mMyNewBalanceLayoutActive.setVisibility(View.VISIBLE);
					mMyNewBalanceLayoutInactive.setVisibility(View.GONE);

					mUseMyNewBalanceActive.setChecked(mMyNewBalanceConfiguration.useMyNewBalance && !mDeactivatingMyNewBalance);

					// The measurement day is set first so measurementDayChanged builds the
					// push-day choices from it. The saved push day is set after weeklyPushChanged,
					// once those choices exist.
					mMeasurementDay.setValue(String.format("%d", mMyNewBalanceConfiguration.measurementDay));
					measurementDayChanged();
					mSendWeeklyPush.setChecked(mMyNewBalanceConfiguration.sendWeeklyPush);
					// weeklyPushChanged is called explicitly, so visibility and the configuration
					// flag are updated whether or not setChecked fired the listener.
					weeklyPushChanged();
					mWeeklyPushDay.setValue(String.format("%d", mMyNewBalanceConfiguration.weeklyPushDay));
					// With push off, the picker shows a default of 8 * 60 = 480 minutes, that is
					// 08:00. The daily default below, 20 * 60 = 1200 minutes, is 20:00.
					mWeeklyPushTime.setTotalMinutes(mMyNewBalanceConfiguration.sendWeeklyPush ? mMyNewBalanceConfiguration.weeklyPushTime : 8 * 60);
					mSendDailyPush.setChecked(mMyNewBalanceConfiguration.sendDailyPush);
					dailyPushChanged();
					mDailyPushTime.setTotalMinutes(mMyNewBalanceConfiguration.sendDailyPush ? mMyNewBalanceConfiguration.dailyPushTime : 20 * 60);
					mUseMyActivities.setChecked(mMyNewBalanceConfiguration.useMyActivities);
					mUseHealthOrFitIntegration.setChecked(mMyNewBalanceConfiguration.useHealthOrFitIntegration);
					// In deactivation mode only the active checkbox stays visible; the detailed
					// settings are hidden.
					mMyNewBalanceLayoutActiveInner.setVisibility(mDeactivatingMyNewBalance ? View.GONE : View.VISIBLE);
				}
				else
				{
					mMyNewBalanceLayoutActive.setVisibility(View.GONE);
					mMyNewBalanceLayoutInactive.setVisibility(View.VISIBLE);
					mUseMyNewBalance.setChecked(false);
				}
			}
			else
			{
				mMyNewBalanceActivateButton.setEnabled(false);
				mMyNewBalanceLayoutActive.setVisibility(View.GONE);
				mMyNewBalanceLayoutInactive.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public Boolean responseReceived(ServerResponse response)
	{
		// Each case that shows a dialog or refreshes the screen returns true. Three cases return
		// false: an error with no message to show, a failed configuration reply, and any response
		// type not listed here.
		switch(response.responseType)
		{
			case Account:
				mAccount = (Account) response.item;
				// The length, weight, birth date and gender are also cached in the data store on
				// every account reply.
				dataStore().storeUserInfo(mAccount.length, mAccount.weight, mAccount.dateOfBirth, mAccount.gender);
				reload();
				// Only a save started by the update button shows the success dialog; the initial
				// fetch loads silently.
				if(mSavingAccountInfo)
				{
					final AlertDialog alert = new AlertDialog.Builder(this).create();
					alert.setMessage(getResources().getString(R.string.changeaccountsuccess));
					alert.setTitle(getResources().getString(R.string.changeaccounttitle));
					alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> dialog.dismiss());
					alert.show();
				}
				mSavingAccountInfo = false;
				return true;
			case Error:
				String title = null;
				String message = null;
				// A server-supplied message survives only when no operation flag is set; the flag
				// checks below overwrite it.
				if (response.statusCode == ServerResponse.HttpStatusCode.ServerMessage)
				{
					ServerError serverError = (ServerError) response.item;
					title = getString(R.string.serverMessageTitle);
					message = serverError.errorMessage;
				}
				if (mSavingAccountInfo)
				{
					title = getString(R.string.serverMessageTitle);
					// A BadRequest while saving shows the settings error text; any other status
					// shows the general server message.
					switch (response.statusCode)
					{
						case BadRequest:
							message = getString(R.string.mySettingsError);
							break;
						default:
							message = getString(R.string.serverMessage);
							break;
					}
				}
				else if (mDeletingAccount)
				{
					message = getString(R.string.deleteaccountfailed);
					title = getString(R.string.deleteaccounttitle);
				}
				else if (mChangingPassword)
				{
					message = getString(R.string.passwordchangedfailed);
					title = getString(R.string.passwordchangedtitle);
				}
				// All three flags are cleared so that a later reply is not taken for the failed
				// operation.
				mSavingAccountInfo = false;
				mDeletingAccount = false;
				mChangingPassword = false;

				if (message != null)
				{
					final AlertDialog alert = new AlertDialog.Builder(this).create();
					alert.setMessage(message);
					alert.setTitle(title);
					alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> dialog.dismiss());
					alert.show();
					return true;
				}

				// Without any message, no dialog is shown.
				return false;
			case DeleteAccountMailResponse:
				mDeletingAccount = false;
				if(response.success)
				{
					// The local session, stored data and scheduled notifications are removed
					// before the dialog appears. Pressing OK opens MainActivity and closes this
					// screen.
					MyApplication.getApplication().getClient().logout();
					MyApplication.getApplication().getDataStore().removeStore();
					new NotificationManager(this).cancelAll();
					final AlertDialog alert = new AlertDialog.Builder(this).create();
					alert.setMessage(getResources().getString(R.string.deleteaccountsuccess));
					alert.setTitle(getResources().getString(R.string.deleteaccounttitle));
					alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> {

						dialog.dismiss();
						Intent intent = new Intent(MySettingsActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					});
					alert.show();
				}
				else
				{
					final AlertDialog alert = new AlertDialog.Builder(this).create();
					alert.setMessage(getResources().getString(R.string.deleteaccountfailed));
					alert.setTitle(getResources().getString(R.string.deleteaccounttitle));
					alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> dialog.dismiss());
					alert.show();
				}
				return true;
			case MyNewBalanceConfiguration:
				if(response.success)
				{
					// A fresh configuration ends deactivation mode, so reload shows the section as
					// the server now holds it.
					mDeactivatingMyNewBalance = false;
					mMyNewBalanceConfiguration = (MyNewBalanceConfiguration) response.item;
					client().getMyNewBalanceStatus(MySettingsActivity.this);
					reload();
					// This flag is set by the activate and update buttons, so a configuration save
					// gets a success dialog while the initial fetch does not.
					if(mSavingAccountInfo)
					{
						mSavingAccountInfo = false;
						final AlertDialog alert = new AlertDialog.Builder(this).create();
						alert.setMessage(getResources().getString(R.string.changeaccountsuccess));
						alert.setTitle(getResources().getString(R.string.changeaccounttitle));
						alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> dialog.dismiss());
						alert.show();
					}
					return true;
				}
				return false;
			case PasswordChangedMailResponse:
				mChangingPassword = false;
				if(response.success)
				{
					final AlertDialog alert = new AlertDialog.Builder(this).create();
					alert.setMessage(getResources().getString(R.string.passwordchangedsuccess));
					alert.setTitle(getResources().getString(R.string.passwordchangedtitle));
					alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> dialog.dismiss());
					alert.show();
					// reload clears the three password fields after the success.
					reload();
				}
				else
				{
					final AlertDialog alert = new AlertDialog.Builder(this).create();
					alert.setMessage(getResources().getString(R.string.passwordchangedfailed));
					alert.setTitle(getResources().getString(R.string.passwordchangedtitle));
					alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> dialog.dismiss());
					alert.show();
				}
				return true;
		}

		return false;
	}

	@Override
	public Boolean showProgressDialog()
	{
		return true;
	}

	private final View.OnClickListener UpdateAccount_OnClickListener = view ->
	{
		// Fields are checked in order and only the first missing one is reported; the prefix is
		// optional.
		String message = null;
		String emailAddress = mEmailAddress.getText().toString();
		String firstName = mFirstname.getText().toString();
		String surname = mSurname.getText().toString();
		Date dateOfBirth = mDateOfBirth.getDate();
		// Length is truncated before the check, so 0.7 counts as missing; weight fails only when
		// exactly zero.
		int length = mLength.getValue().intValue();
		double weight = mWeight.getValue();
		if(emailAddress.length() == 0)
		{
			message = getString(R.string.enteremailaddress);
		}
		else if(firstName.length() == 0)
		{
			message = getString(R.string.enterfirstname);
		}
		else if(surname.length() == 0)
		{
			message = getString(R.string.entersurname);
		}
		else if(dateOfBirth == null)
		{
			message = getString(R.string.enterdateofbirth);
		}
		else if(length == 0)
		{
			message = getString(R.string.enterlength);
		}
		else if(weight == 0)
		{
			message = getString(R.string.enterweight);
		}
		if(message != null)
		{
			final AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setMessage(message);
			alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> dialog.dismiss());
			alert.show();
		}
		else
		{
			Account account = new Account();
			account.emailAddress = emailAddress;
			account.firstName = firstName;
			account.prefix = mPrefix.getText().toString();
			account.surname = surname;
			account.dateOfBirth = dateOfBirth;

			// For "m" the pregnancy flags are sent as false, whatever the hidden boxes hold.
			if(mGender.getValue().equals("m"))
			{
				account.gender = GenderType.Male;
				account.pregnant = false;
				account.breastFeeds = false;
			}
			else
			{
				account.gender = GenderType.Female;
				account.pregnant = mPregnant.isChecked();
				account.breastFeeds = mBreastfeeds.isChecked();
			}
			// Movement counts as active only for the key "1"; TextUtils.equals also accepts a null
			// value.
			account.movement = TextUtils.equals("1",mMovement.getValue());
			account.length = length;
			account.weight = weight;
			account.eatsMeat = !mEatsMeat.isChecked();
			account.eatsFish = !mEatsFish.isChecked();
			// Only the saving flag is set, so responseReceived treats the reply as an account
			// save.
			mDeletingAccount = false;
			mSavingAccountInfo = true;
			mChangingPassword = false;
			try
			{
				MyApplication.getApplication().getClient().saveAccount(account, MySettingsActivity.this);
			}
			catch(JSONException e1)
			{
				e1.printStackTrace();
			}
		}
	};

	private final View.OnClickListener ChangePassword_OnClickListener = view ->
	{
		String oldPassword = mOldPassword.getText().toString();
		String newPassword = mNewPassword.getText().toString();
		String repeatPassword = mRepeatPassword.getText().toString();

		String message = null;
		// The new password must be non-empty, then at least 8 characters and pass
		// Account.passwordRulesApply, then equal the repeated entry. The old password is sent
		// without any local check.
		if(newPassword.length() == 0)
		{
			message = getString(R.string.enterpassword);
		}
		else if(newPassword.length() < 8 || !Account.passwordRulesApply(newPassword))
		{
			message = getString(R.string.passwordsRulesDoNotApply);
		}
		else if(!newPassword.equals(repeatPassword))
		{
			message = getString(R.string.passwordsDoNotMatch);
		}

		if(message == null)
		{
			try
			{
				// Marking the password change lets an error reply show the password failure text.
				mSavingAccountInfo = false;
				mDeletingAccount = false;
				mChangingPassword = true;
				MyApplication.getApplication().getClient().changePassword(oldPassword, newPassword, MySettingsActivity.this);
			}
			catch(JSONException e1)
			{
				e1.printStackTrace();
			}
		}
		else
		{
			final AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setMessage(message);
			alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> dialog.dismiss());
			alert.show();
		}
	};

	private final View.OnClickListener DeleteAccount_OnClickListener = view ->
	{
		// The password is sent as entered. The outcome arrives as DeleteAccountMailResponse, or as
		// Error with the delete failure text.
		mSavingAccountInfo = false;
		mDeletingAccount = true;
		mChangingPassword = false;
		try
		{
			MyApplication.getApplication().getClient().deleteAccount(mDeleteAccountPassword.getText().toString(), MySettingsActivity.this);
		}
		catch(JSONException e1)
		{
		}
	};

	private final View.OnClickListener ActivateMyNewBalance_OnClickListener = view ->
	{
		// The opt-in box is copied into the configuration; when it is unchecked, nothing is sent.
		mMyNewBalanceConfiguration.useMyNewBalance = mUseMyNewBalance.isChecked();
		if (!mMyNewBalanceConfiguration.useMyNewBalance)
		{
			return;
		}

		// If a completion date is already present, it is cleared and the configuration saved
		// directly. Without one, onboarding runs first, and onActivityResult fetches the
		// configuration afterwards.
		if (mMyNewBalanceConfiguration.completedDate != null)
		{
			mMyNewBalanceConfiguration.completedDate = null;

			try
			{
				// Makes the configuration reply show the success dialog.
				mSavingAccountInfo = true;
				client().saveMyNewBalanceConfiguration(mMyNewBalanceConfiguration, MySettingsActivity.this);
			}
			catch (JSONException e1)
			{
				final AlertDialog alert = new AlertDialog.Builder(MySettingsActivity.this).create();
				alert.setMessage(getString(R.string.mySettingsError));
				alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> dialog.dismiss());
				alert.show();
			}
		}
		else
		{
			Intent intent = MyNewBalanceOnboardingActivity.getIntent(MySettingsActivity.this);
			startActivityForResult(intent, REQUEST_CODE_MNB_ONBOARDING);
		}
	};

	private View.OnClickListener UpdateMyNewBalance_OnClickListener = view ->
	{
		// gather values
		mMyNewBalanceConfiguration.measurementDay = Integer.parseInt(mMeasurementDay.getValue());
		// The selector keys are the numeric strings "0" to "6", so parseInt yields the day index.
		mMyNewBalanceConfiguration.weeklyPushDay = Integer.parseInt(mWeeklyPushDay.getValue());
		mMyNewBalanceConfiguration.weeklyPushTime = mWeeklyPushTime.getTotalMinutes();
		mMyNewBalanceConfiguration.dailyPushTime = mDailyPushTime.getTotalMinutes();

		//set all alarms for notification and save all values
		new NotificationManager(this).scheduleNotifications(mMyNewBalanceConfiguration);

		// Notifications are rescheduled from the gathered values before the save is attempted, so
		// they change whether or not the save goes through.
		try
		{
			mSavingAccountInfo = true;
			// In deactivation mode the configuration is saved with useMyNewBalance false. The
			// reply clears the mode, and reload redraws the section from the saved configuration.
			mMyNewBalanceConfiguration.useMyNewBalance =
				(mUseMyNewBalanceActive.isChecked() && !mDeactivatingMyNewBalance);
			client().saveMyNewBalanceConfiguration(mMyNewBalanceConfiguration, MySettingsActivity.this);
		}
		catch (JSONException e1)
		{
			final AlertDialog alert = new AlertDialog.Builder(MySettingsActivity.this).create();
			alert.setMessage(getString(R.string.mySettingsError));
			alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> dialog.dismiss());
			alert.show();
		}
	};

	private int getVisibility(boolean visible)
	{
		// Returns GONE rather than INVISIBLE, so hidden rows take no layout space.
		return visible ? View.VISIBLE : View.GONE;
	}
}
