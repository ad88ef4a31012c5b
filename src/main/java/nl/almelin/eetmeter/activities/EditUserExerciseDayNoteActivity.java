/*
 * Edits the free-text note for one exercise day, given the note's ID and the day as an int in the
 * intent. An existing note with that ID is loaded into the field. Done deletes the note when the
 * field is emptied, saves it when text is present, and otherwise writes nothing. It always
 * finishes with RESULT_OK.
 */
package nl.almelin.eetmeter.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.dao.UserExerciseDayNote;

public class EditUserExerciseDayNoteActivity extends BaseActivity {

	private EditText mNoteTextView = null;
	private UserExerciseDayNote mNote = null;
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_DATE = "date";
	private String mUserExerciseDayNoteID = null;
	private int			mExerciseDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features can only be requested before setContentView, so this order is required.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_edituserexercisedaynote);

		mUserExerciseDayNoteID = getIntent().getStringExtra(EXTRA_ID);
		// Defaults to 0 when absent; that value is copied onto any note created below.
		mExerciseDate = getIntent().getIntExtra(EXTRA_DATE,  0);
		// grab the controls
		this.mNoteTextView = (EditText) findViewById(R.id.editconsumptiondaynote_text);

		// These views are looked up by the consumption-note IDs, so this layout has to define the
		// same IDs.
		Button done = (Button) findViewById(R.id.editconsumptiondaynote_donebutton);
		Button clear = (Button) findViewById(R.id.editconsumptiondaynote_clearbutton);
		
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text of a loaded note deletes it by ID. A new note with empty text
				// is never stored, though OK is still returned.
				if (mNote != null && mNoteTextView.getText().length() == 0) {
										
					dataStore().markUserExerciseDayNoteDeleted(mUserExerciseDayNoteID);
				}
				else
				{
					if (mNoteTextView.getText().length() > 0) {
						if (mNote == null) {
							// Reached when no ID was passed or the ID matched no note; the new
							// note takes the day from the intent.
							mNote = new UserExerciseDayNote();
							mNote.setExerciseDate(mExerciseDate);
						}
						mNote.setNote(mNoteTextView.getText().toString());
						dataStore().setUserExerciseDayNote(mNote);
					}
				}
				setResult(RESULT_OK);
				finish();
			}
		});

		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNoteTextView.setText("");
			}
		});

		// This return comes after the listeners are attached, so a screen opened without an ID
		// still saves a new note.
		if (mUserExerciseDayNoteID == null) {
			return;
		}
		
		// find the daynote

		this.mNote = dataStore().userExerciseDayNote(mUserExerciseDayNoteID);
		if (this.mNote == null) {
			return;
		}
		// set the note
		this.mNoteTextView.setText(this.mNote.getNote());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both title bar buttons are hidden so the screen's own buttons are the only way out
		// besides Back.
		titleBar.setRightButtonVisibility(View.INVISIBLE);
		titleBar.setLeftButtonVisibility(View.INVISIBLE);
	}
	
}
