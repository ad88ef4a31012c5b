/*
 * Runs a five-step account registration wizard in which each step is a layout section and only one
 * is visible at a time. The _step counter records which section is shown, and the shared Next and
 * Previous listeners use it to validate the current section, copy its inputs into the shared
 * account object, and swap visibility. Step 3 is entered only when MyNewBalanceHelper accepts the
 * account built in step 2; otherwise the wizard jumps between steps 2 and 4 in both directions.
 * The final step hands the account to the application client, which reports back through
 * responseReceived as this activity implements IResponseHandler.
 */
package nl.almelin.eetmeter.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Date;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.Account;
import nl.almelin.eetmeter.dataobjects.GenderType;
import nl.almelin.eetmeter.dataobjects.ServerError;
import nl.almelin.eetmeter.mynewbalance.MyNewBalanceHelper;
import nl.almelin.eetmeter.views.CheckBoxView;
import nl.almelin.eetmeter.views.DatePickerView;
import nl.almelin.eetmeter.views.ListSelectorItem;
import nl.almelin.eetmeter.views.ListSelectorView;
import nl.almelin.eetmeter.views.NumberInputView;
import nl.almelin.eetmeter.views.TitleBarView;

import org.json.JSONException;

public class RegisterActivity extends BaseActivity implements IResponseHandler
{
	/**
	 * Collects the values of each completed step; step 5 sends this same instance to the server.
	 */
	private Account				account								= new Account();
	/**
	 * Numbers the visible section from 1 to 5; every transition changes it together with the
	 * section visibilities so the two stay in step.
	 */
	private	int					_step								= 1;

	// Fields
	private LinearLayout 		_sectionStep1;
	private LinearLayout 		_sectionStep2;
	private LinearLayout 		_sectionStep3;
	private LinearLayout 		_sectionStep4;
	private LinearLayout 		_sectionStep5;
	private LinearLayout 		_sectionPregnant;
	private EditText 			_emailAddress						= null;
	private EditText 			_firstName							= null;
	private EditText 			_prefix								= null;
	private EditText 			_surname							= null;
	private ListSelectorView 	_gender								= null;
	private ListSelectorView 	_movement							= null;
	private CheckBoxView 		_pregnant							= null;
	private CheckBoxView 		_breastfeeds						= null;
	private CheckBoxView 		_eatsMeat							= null;
	private CheckBoxView 		_eatsFish							= null;
	private DatePickerView 		_dateOfBirth						= null;
	private NumberInputView 	_length								= null;
	private NumberInputView 	_weight								= null;
	private CheckBoxView        _useMyNewBalanceCheckBox            = null;
	private EditText 			_password 							= null;
	private EditText 			_repeatPassword						= null;

	/**
	 * Set only when step 3 is passed with Next and sent with the registration; stays false if step
	 * 3 is never shown.
	 */
	private Boolean              _useMyNewBalance                   = false;

	private	int 				_fieldHeight						= 0;
	private int 				_fieldMargin						= 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_register);
		
		// Views
		_sectionStep1 				= (LinearLayout)findViewById(R.id.register_step1);
		_sectionStep2 				= (LinearLayout)findViewById(R.id.register_step2);
		_sectionStep3 				= (LinearLayout)findViewById(R.id.register_step3);
		_sectionStep4 				= (LinearLayout)findViewById(R.id.register_step4);
		_sectionStep5 				= (LinearLayout)findViewById(R.id.register_step5);
		_sectionPregnant 			= (LinearLayout)findViewById(R.id.register_sectionPregnant);
		_emailAddress 				= (EditText)findViewById(R.id.register_emailAddress);
		_firstName 					= (EditText)findViewById(R.id.register_firstName);
		_prefix 					= (EditText)findViewById(R.id.register_prefix);
		_surname 					= (EditText)findViewById(R.id.register_surname);

		_gender 					= (ListSelectorView)findViewById(R.id.register_gender);
		// The keys "m" and "v" are what genderChanged and step 1 compare against; only "m" is
		// treated as male.
		_gender.items.add(new ListSelectorItem("m", getResources().getString(R.string.male)));
		_gender.items.add(new ListSelectorItem("v", getResources().getString(R.string.female)));
		_gender.setTitle(getResources().getString(R.string.gender));
		// Starting on "v" means the pregnancy section is visible until the user picks "m".
		_gender.setValue("v");
		_gender.setOnClickListener((View view) -> {
			ListSelectorView listSelector = (ListSelectorView)view;
			Intent intent = new Intent();
			intent.setClass(RegisterActivity.this, ListSelectorActivity.class);
			// putExtrasInIntent returns the request code used here, which the same selector later
			// recognises in onActivityResult.
			RegisterActivity.this.startActivityForResult(intent, listSelector.putExtrasInIntent(intent));
		});

		_movement 					= (ListSelectorView)findViewById(R.id.register_movement);
		// Key "1" marks the active option; step 2 stores movement as true only for that key.
		_movement.items.add(new ListSelectorItem("0", getResources().getString(R.string.movement_inactive), getResources().getString(R.string.movement_inactive_description)));
		_movement.items.add(new ListSelectorItem("1", getResources().getString(R.string.movement_active), getResources().getString(R.string.movement_active_description)));
		_movement.setTitle(getResources().getString(R.string.movement));
		_movement.setValue("0");
		_movement.setOnClickListener((View view) -> {
			ListSelectorView listSelector = (ListSelectorView)view;
			Intent intent = new Intent();
			intent.setClass(RegisterActivity.this, ListSelectorActivity.class);
			RegisterActivity.this.startActivityForResult(intent, listSelector.putExtrasInIntent(intent));
		});

		_pregnant 					= (CheckBoxView)findViewById(R.id.register_pregnant);
		// Height and top margin are read from the pregnancy checkbox layout parameters, so this
		// must run after setContentView has inflated it.
		LinearLayout.LayoutParams pregnantLayoutParams = (LinearLayout.LayoutParams)_pregnant.getLayoutParams();
		_fieldHeight = pregnantLayoutParams.height;
		_fieldMargin = pregnantLayoutParams.topMargin;
		_breastfeeds 				= (CheckBoxView)findViewById(R.id.register_breastfeeds);
		_eatsMeat 					= (CheckBoxView)findViewById(R.id.register_eatsMeat);
		_eatsFish 					= (CheckBoxView)findViewById(R.id.register_eatsFish);
		_dateOfBirth 				= (DatePickerView)findViewById(R.id.register_dateOfBirth);
		_length 					= (NumberInputView)findViewById(R.id.register_length);
		_weight 					= (NumberInputView)findViewById(R.id.register_weight);

		_useMyNewBalanceCheckBox    = (CheckBoxView)findViewById(R.id.register_useMyNewBalance);
		_password					= (EditText)findViewById(R.id.register_password);
		_repeatPassword				= (EditText)findViewById(R.id.register_repeat_password);

		findViewById(R.id.register_step5_privacy_statement_link).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://register.example/privacy/"));
				startActivity(browserIntent);
			}
		});
		// All previous buttons share one listener, which picks its target from _step rather than
		// from the clicked view.
		findViewById(R.id.register_step2_button_previous).setOnClickListener(Previous_OnClickListener);
		findViewById(R.id.register_step3_button_previous).setOnClickListener(Previous_OnClickListener);
		findViewById(R.id.register_step4_button_previous).setOnClickListener(Previous_OnClickListener);
		findViewById(R.id.register_step5_button_previous).setOnClickListener(Previous_OnClickListener);

		// The step 5 OK button shares the next listener; with _step at 5 it triggers registration
		// instead of a section change.
		findViewById(R.id.register_step1_button_next).setOnClickListener(Next_OnClickListener);
		findViewById(R.id.register_step2_button_next).setOnClickListener(Next_OnClickListener);
		findViewById(R.id.register_step3_button_next).setOnClickListener(Next_OnClickListener);
		findViewById(R.id.register_step4_button_next).setOnClickListener(Next_OnClickListener);
		findViewById(R.id.register_step5_button_ok).setOnClickListener(Next_OnClickListener);

		TitleBarView titleBar = (TitleBarView)findViewById(R.id.title_bar);
		titleBar.setLeftButtonVisibility(View.INVISIBLE);
		titleBar.setRightButtonVisibility(View.INVISIBLE);

		// Syncs the pregnancy section with the initial gender value before the screen first
		// appears.
		genderChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The gender selector gets the result first and reports whether it consumed it; only
		// otherwise is the result offered to the movement selector, and a gender change refreshes
		// the pregnancy section.
		if (_gender.onActivityResult_2(requestCode, resultCode, data))
		{
			genderChanged();
		}
		else
		{
			_movement.onActivityResult_2(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Reports this screen to the tracker each time the activity becomes visible.
		GoogleTracker.trackScreen(this, "Registreren");
	}

	/**
	 * Hides the pregnancy and breastfeeding section for "m" and shows it for any other value.
	 */
	private void genderChanged()
	{
		if (_gender.getValue().equals("m"))
		{
			_sectionPregnant.setVisibility(View.GONE);
		}
		else
		{
			_sectionPregnant.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every branch shows a dialog and returns true; only a successful response closes the
	 * activity, returning RESULT_OK to the caller after the user confirms.
	 */
	@Override
	public Boolean responseReceived(ServerResponse response)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(RegisterActivity.this).create();
		switch(response.statusCode)
		{
			case Ok:
				alertDialog.setTitle(getString(R.string.registerTitle));
				alertDialog.setMessage(getString(R.string.registerSuccess));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialogInterface, i) -> {
					dialogInterface.dismiss();
					RegisterActivity.this.setResult(Activity.RESULT_OK);
					RegisterActivity.this.finish();
				});
				alertDialog.show();
				return true;
			case BadRequest:
				// BadRequest and Conflict share the same generic registration error text.
				alertDialog.setMessage(getString(R.string.registerError));
				break;
			case Conflict:
				alertDialog.setMessage(getString(R.string.registerError));
				break;
			case ServerMessage:
				// For a ServerMessage status the response item is cast to ServerError and its text
				// is shown as is.
				alertDialog.setMessage(((ServerError)response.item).errorMessage);
				break;
			default:
				// Any other status code falls through to a general server message.
				alertDialog.setMessage(getString(R.string.serverMessage));
				break;
		}
		// Error dialogs only dismiss themselves, leaving the user on step 5 to retry.
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (DialogInterface.OnClickListener) (dialog, which) -> {
			dialog.dismiss();
		});
		alertDialog.show();
		return true;
	}

	@Override
	public Boolean showProgressDialog()
	{
		// Answers true to the client's query, so the registration call runs with a progress
		// dialog.
		return true;
	}

	private View.OnClickListener Next_OnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Stays null when the step validates; any text set here is shown in a dialog after the
			// switch and the step is not advanced.
			String message = null;

			switch (_step)
			{
				case 1:
					// Email and name
					String emailAddress = _emailAddress.getText().toString().trim();
					String firstName = _firstName.getText().toString().trim();
					String surname = _surname.getText().toString().trim();
					// Checks run in order and stop at the first failure, so an empty email is
					// reported even when the names are also empty; the prefix is optional and may
					// be empty.
					if (emailAddress.length() == 0)
					{
						message = getString(R.string.enteremailaddress);
					}
					else if (firstName.length() == 0)
					{
						message = getString(R.string.enterfirstname);
					}
					else if (surname.length() == 0)
					{
						message = getString(R.string.entersurname);
					}
					else
					{
						account.emailAddress = emailAddress;
						account.prefix = _prefix.getText().toString().trim();
						account.firstName = firstName;
						account.surname = surname;

						// A male account has pregnancy and breastfeeding forced to false
						// regardless of the hidden checkboxes.
						if (_gender.getValue().equals("m"))
						{
							account.gender = GenderType.Male;
							account.pregnant = false;
							account.breastFeeds = false;
						} else
						{
							account.gender = GenderType.Female;
							account.pregnant = _pregnant.isChecked();
							account.breastFeeds = _breastfeeds.isChecked();
						}

						// Goto step 2
						_step++;
						_sectionStep1.setVisibility(View.GONE);
						_sectionStep2.setVisibility(View.VISIBLE);
					}
					break;

				case 2:
					Date dateOfBirth = _dateOfBirth.getDate();
					// The length is truncated to a whole number before the range check, so 180.7
					// becomes 180 and passes, while 49.9 becomes 49 and is rejected; 50 and 300
					// themselves are accepted.
					int length = _length.getValue().intValue();
					double weight = _weight.getValue();
					if (dateOfBirth == null)
					{
						message = getString(R.string.enterdateofbirth);
					}
					else if (length < 50 || length > 300)
					{
						message = getString(R.string.enterlength);
					}
					else if (weight == 0)
					{
						message = getString(R.string.enterweight);
					}
					else
					{
						account.dateOfBirth = dateOfBirth;
						account.movement = TextUtils.equals("1", _movement.getValue());
						account.length = length;
						account.weight = weight;
						// Each stored value is the inverse of its checkbox state.
						account.eatsMeat = !_eatsMeat.isChecked();
						account.eatsFish = !_eatsFish.isChecked();
						// Pregnant and breastfeeds are copied again from the checkboxes, but stay
						// false for a male account, as step 1 stored them.
						account.breastFeeds = account.gender != GenderType.Male && _breastfeeds.isChecked();
						account.pregnant = account.gender != GenderType.Male && _pregnant.isChecked();
						// Set before the helper below is consulted, so the step 3 decision uses
						// the client settings current at this moment; null settings count as
						// unavailable.
						account.isMyNewBalanceAvailable = (MyApplication.getApplication().getClient().settings != null && MyApplication.getApplication().getClient().settings.introduceMnb);

						// If MyNewBalance is available, goto step 3 'MyNewBalance'
						if (MyNewBalanceHelper.myNewBalanceIsAvailable(account))
						{
							// Goto step 3
							_step++;
							_sectionStep2.setVisibility(View.GONE);
							_sectionStep3.setVisibility(View.VISIBLE);
							_sectionStep4.setVisibility(View.GONE);
						}
						else
						{
							// Goto step 4
							_step = _step + 2;
							_sectionStep2.setVisibility(View.GONE);
							_sectionStep3.setVisibility(View.GONE);
							_sectionStep4.setVisibility(View.VISIBLE);
						}
					}
					break;

				case 3:
                    // Read only when Next leaves step 3; going back from step 3 keeps the previous
                    // value.
                    _useMyNewBalance = _useMyNewBalanceCheckBox.isChecked();
					// Goto step 4
					_step++;
					_sectionStep3.setVisibility(View.GONE);
					_sectionStep4.setVisibility(View.VISIBLE);
					break;

				case 4:
					String password 		= _password.getText().toString();
					String repeatPassword 	= _repeatPassword.getText().toString();
					// An empty password gets its own message; a password of 1 to 7 characters, or
					// one failing Account.passwordRulesApply, gets the rules message. Unlike the
					// names, the password is not trimmed.
					if(password.length() == 0)
					{
						message = getString(R.string.enterpassword);
					}
					else if(password.length() < 8 || !Account.passwordRulesApply(password))
					{
						message = getString(R.string.passwordsRulesDoNotApply);
					}
					else if(!password.equals(repeatPassword))
					{
						message = getString(R.string.passwordsDoNotMatch);
					}
					else
					{
						account.password = password;
						// Goto step 5
						_step++;
						_sectionStep4.setVisibility(View.GONE);
						_sectionStep5.setVisibility(View.VISIBLE);
					}
					break;
				case 5:
					// Register the account
					try {
						// The client calls responseReceived on this activity when the server
						// answers; _step stays at 5 so OK can be pressed again after an error.
						MyApplication.getApplication().getClient().register(account, _useMyNewBalance, RegisterActivity.this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}

			if (message != null)
			{
				// Show message
				AlertDialog alertDialog = new AlertDialog.Builder(RegisterActivity.this).create();
				alertDialog.setMessage(message);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				alertDialog.show();
			}
		}
	};

	/**
	 * Reverses the next listener's transitions without validation; step 1 has no previous button,
	 * so _step never drops below 1.
	 */
	private View.OnClickListener Previous_OnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (_step)
			{
				case 2:
					// Goto step 1
					_step--;
					_sectionStep1.setVisibility(View.VISIBLE);
					_sectionStep2.setVisibility(View.GONE);
					break;

				case 3:
					// Goto step 2
					_step--;
					_sectionStep2.setVisibility(View.VISIBLE);
					_sectionStep3.setVisibility(View.GONE);
					break;

				case 4:
					// If MyNewBalance is available, goto step 3
					if (MyNewBalanceHelper.myNewBalanceIsAvailable(account))
					{
						// Goto step 3
						_step--;
						_sectionStep3.setVisibility(View.VISIBLE);
						_sectionStep4.setVisibility(View.GONE);
					}
					else
					{
						// Goto step 2
						_step = _step - 2;
						_sectionStep2.setVisibility(View.VISIBLE);
						_sectionStep4.setVisibility(View.GONE);
					}
					break;
				case 5:
					// Goto step 4
					_step--;
					_sectionStep4.setVisibility(View.VISIBLE);
					_sectionStep5.setVisibility(View.GONE);
					break;
			}
		}
	};

}
