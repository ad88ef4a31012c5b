/*
 * Shows a contact form that collects an email address, name, subject and message, and sends them
 * to the server as a ContactMessage. The subject is picked in a ListSelectorActivity started from
 * the subject view, and the choice comes back through onActivityResult. On start the form is
 * prefilled from the account; when the account lacks a surname or email address, it is fetched
 * from the server first. Both that reply and the reply to a sent message arrive in
 * responseReceived, which tells them apart by request URL and response type.
 */
package nl.almelin.eetmeter.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.Account;
import nl.almelin.eetmeter.dataobjects.ContactMessage;
import nl.almelin.eetmeter.views.ListSelectorItem;
import nl.almelin.eetmeter.views.ListSelectorView;
import nl.almelin.eetmeter.views.TitleBarView;

import org.json.JSONException;

public class ContactActivity extends MenuActivity implements IResponseHandler
{
	TitleBarView mTitleBar = null;

	EditText mEmailAddress = null;
	EditText mName = null;
	ListSelectorView mSubject = null;
	EditText mMessage = null;
	Button mSendButton = null;
	Account mAccount = null;

	@Override public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_contact);

		// The movement method lets links in the HTML label below be tapped; without it the
		// rendered links would show but do nothing.
		TextView v = (TextView) findViewById(R.id.contact_moreinformation);
		v.setMovementMethod(LinkMovementMethod.getInstance());

		String s = getString(R.string.contactLabel2);

		((TextView) this.findViewById(R.id.contact_moreinformation)).setText(Html.fromHtml(s,
		                                                               Html.FROM_HTML_MODE_LEGACY));

		mEmailAddress = (EditText)this.findViewById(R.id.contact_emailaddress);
    mName = (EditText)this.findViewById(R.id.contact_name);

		mSubject = findViewById(R.id.contact_subject);
		// The first argument is the key that setValue and getValue use, and it is what gets sent
		// as the subject; the second is the localized text shown to the user.
		mSubject.items.add(new ListSelectorItem( "TechnicalError", getResources().getString( R.string.contactTechnicalError)));
		mSubject.items.add(new ListSelectorItem( "DataIncorrect", getResources().getString( R.string.contactDataIncorrect)));
		mSubject.items.add(new ListSelectorItem( "OtherQuestions", getResources().getString( R.string.contactOtherQuestions)));

		mSubject.setTitle(getResources().getString(R.string.subject));
		// A default is preselected, so a subject is sent even if the user never opens the
		// selector.
		mSubject.setValue("TechnicalError");
		mSubject.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick( View v )
      {
        // start the activity.
        ListSelectorView view = (ListSelectorView) v;
        Intent i = new Intent();
        i.setClass( ContactActivity.this, ListSelectorActivity.class );

        // The view puts its items in the intent and returns its own request code, so it can
        // recognise the reply when onActivityResult hands it back.
        int requestCode = view.putExtrasInIntent( i );

        ContactActivity.this.startActivityForResult( i, requestCode );
      }});

		mMessage = (EditText)this.findViewById(R.id.contact_message);

    mSendButton = (Button)this.findViewById(R.id.contact_sendbutton);
    mSendButton.setOnClickListener(contact_OnClickListener);

		mTitleBar = (TitleBarView)findViewById(R.id.title_bar);
		mTitleBar.setRightButtonVisibility(View.INVISIBLE);
	}

	@Override
	protected void onActivityResult(
			int requestCode,
			int resultCode,
			Intent data )
	{
		// Every result is forwarded to the subject selector, which received its request code
		// through putExtrasInIntent.
		Boolean handled = mSubject.onActivityResult_2( requestCode, resultCode, data );
	}

  private View.OnClickListener contact_OnClickListener = new View.OnClickListener()
	{
		public void onClick(final View v)
		{
			String emailAddress = mEmailAddress.getText().toString();
			String message = mMessage.getText().toString();
			String name = mName.getText().toString();
			String subject = mSubject.getValue();

			String validationError = null;

			// Only the first missing field is reported, in the order email, name, message. For
			// example, with both email and name empty, only the email prompt is shown.
			if (emailAddress == null || emailAddress.length() == 0)
			{
				validationError = getString(R.string.enteremailaddress);
			}
			else if (name == null || name.length() == 0)
			{
				validationError = getString(R.string.enterName);
			}
			else if (message == null || message.length() == 0)
			{
				validationError = getString(R.string.enterMessage);
			}

			if (validationError != null)
			{
				// Show dialog
				AlertDialog dialog = new AlertDialog.Builder(ContactActivity.this).create();

				dialog.setMessage(validationError);
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				dialog.show();
			} else
			{
				ContactMessage cm = new ContactMessage();
				cm.emailAddress = emailAddress;
				cm.name = name;
				cm.subject = subject;
				cm.message = message;
				// Android version and device model are attached to every message without the user
				// entering them.
				cm.osVersion = android.os.Build.VERSION.RELEASE;
				cm.deviceModel = android.os.Build.MODEL;

				try
				{
					// The call returns before the server answers; the outcome arrives in
					// responseReceived under the URL "contactform". If a JSONException is thrown,
					// the stack trace is printed and the user sees no dialog.
					MyApplication.getApplication().getClient().sendContactMessage(cm, ContactActivity.this);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	};

	@Override protected void onStart()
	{
		super.onStart();
		GoogleTracker.trackScreen(this, "Contact");

		// Until the form has been prefilled, the account is fetched when any of the fields used to
		// prefill the form is missing. The reply arrives through responseReceived, which then
		// prefills the form.
		if (mAccount == null && (client().account() == null || client().account().surname == null || client().account().emailAddress == null))
		{
			client().getAccount(this);
		}
		else if (mAccount == null)
		{
			mAccount = client().account();
			reloadData();
		}
	}

	@Override protected void onResume()
	{
		mHelpCollapsed = false;
		super.onResume();

		if ( dataStore() == null )
		{
			finish();
		}

		setSelectedMenuItem( MenuItemType.HelpContact );
	}

	private void reloadData()
	{
		if (mAccount != null)
		{
			// The name is built as first name, prefix and surname, each joined by a space, with
			// trim dropping the gaps left by missing parts. For example, firstName " Jan ", prefix
			// "van" and surname "Dijk" give "Jan van Dijk"; with only a surname, " Dijk" trims to
			// "Dijk".
			String name = "";

			if (mAccount.firstName == null)
			{
				name = "";
			}
			else
			{
				name = mAccount.firstName.trim();
			}

			if (mAccount.prefix != null)
			{
				name = String.format("%s %s", name, mAccount.prefix).trim();
			}

			if (mAccount.surname != null)
			{
				name = String.format("%s %s", name, mAccount.surname).trim();
			}

			mName.setText(name);

			mEmailAddress.setText(mAccount.emailAddress);
		}
	}

	public Boolean responseReceived(ServerResponse response)
	{
		Boolean handled = false;

		// The send reply is recognised by its request URL, not by its response type.
		if (response.request.url.equals("contactform"))
		{
			handled = true;
			boolean success = (response.statusCode == ServerResponse.HttpStatusCode.Ok);
			AlertDialog dialog = new AlertDialog.Builder(ContactActivity.this).create();

			if (success)
			{
				dialog.setMessage(getString(R.string.contactMessageSucces));
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// After a successful send, confirming the dialog sets RESULT_OK and moves
						// on to the food diary screen.
						ContactActivity.this.setResult(Activity.RESULT_OK);
						showActivityForType(MenuItemType.MyFoodDiary);
					}
				});
			}
			else
			{
				dialog.setMessage(getString(R.string.contactMessageFailed));
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
			}

			dialog.show();
		}
		else if (response.responseType == ServerResponse.ServerResponseType.Account)
		{
			handled = false;
			// Storing the account marks the form as prefilled, which stops onStart from fetching
			// or prefilling again.
			mAccount = (Account)response.item;
			reloadData();
		}

		return handled;
	}

	@Override public Boolean showProgressDialog() { return true; }

}
