/*
 * Edits the free-text note for one consumption day, given the note's ID and the day as an int in
 * the intent. When a note with that ID is found, its text fills the field. Done deletes, saves or
 * skips the note by the field's content, then always finishes with RESULT_OK.
 */
package nl.almelin.eetmeter.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.dao.ConsumptionDayNote;

public class EditConsumptionDayNoteActivity extends BaseActivity {

	private EditText mNoteTextView = null;
	private ConsumptionDayNote mNote = null;
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_DATE = "date";
	private String mConsumptionDayNoteID = null;
	private int			mConsumptionDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, as Android requires window features to be requested
		// before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_editconsumptiondaynote);

		mConsumptionDayNoteID = getIntent().getStringExtra(EXTRA_ID);
		// A missing date gives 0, and that value would be stored on a newly created note.
		mConsumptionDate = getIntent().getIntExtra(EXTRA_DATE,  0);
		// grab the controls
		this.mNoteTextView = (EditText) findViewById(R.id.editconsumptiondaynote_text);

		Button done = (Button) findViewById(R.id.editconsumptiondaynote_donebutton);
		Button clear = (Button) findViewById(R.id.editconsumptiondaynote_clearbutton);
		
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Existing note with empty text: the note is marked deleted. No note and empty
				// text: nothing is written, yet the result is still OK.
				if (mNote != null && mNoteTextView.getText().length() == 0) {
										
					dataStore().markConsumptionDayNoteDeleted(mConsumptionDayNoteID);
				}
				else
				{
					if (mNoteTextView.getText().length() > 0) {
						if (mNote == null) {
							// A missing or unknown ID leaves mNote null, so Done creates a new
							// note for mConsumptionDate.
							mNote = new ConsumptionDayNote();
							mNote.setConsumptionDate(mConsumptionDate);
						}
						mNote.setNote(mNoteTextView.getText().toString());
						dataStore().setConsumptionDayNote(mNote);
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

		// The listeners are set up before these early returns, so the screen still works as a
		// new-note editor.
		if (mConsumptionDayNoteID == null) {
			return;
		}
		
		// find the daynote

		this.mNote = dataStore().consumptionDayNote(mConsumptionDayNoteID);
		if (this.mNote == null) {
			return;
		}
		// set the note
		this.mNoteTextView.setText(this.mNote.getNote());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the done and clear buttons act here; both title bar buttons are hidden on each
		// resume.
		titleBar.setRightButtonVisibility(View.INVISIBLE);
		titleBar.setLeftButtonVisibility(View.INVISIBLE);
	}
	
}
