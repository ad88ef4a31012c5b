/*
 * Edits the free-text note for one week. The note's id, week and text arrive as separate extras
 * and are read back into a new note object. Done saves the text when it has changed and deletes
 * the note when the field is empty. Done closes the screen with RESULT_CANCELED when nothing
 * changed. Save and delete responses go to the same handler, which finishes with RESULT_OK on
 * success.
 */
package nl.almelin.eetmeter.mynewbalance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.BaseActivity;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceWeekNote;

public class MyNewBalanceWeekNoteActivity extends BaseActivity implements IResponseHandler {

    /**
     * Intent keys for the three note fields; getIntent and onCreate must use the same keys.
     */
    private static final String EXTRA_WEEK = "week";
    private static final String EXTRA_NOTE = "note";
    private static final String EXTRA_ID = "id";

    private EditText mNoteTextView = null;
    private MyNewBalanceWeekNote mWeekNote = null;

    /**
     * The note is split into three extras instead of being passed as one object, and it must not
     * be null because its fields are read directly.
     */
    public static Intent getIntent(Context context, MyNewBalanceWeekNote note) {
        Intent result = new Intent(context, MyNewBalanceWeekNoteActivity.class);
        result.putExtra(EXTRA_ID, note.weekNoteId);
        result.putExtra(EXTRA_WEEK, note.week);
        result.putExtra(EXTRA_NOTE, note.note);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because Android does not accept window features once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Reuses the day-note layout and its view ids.
        setContentView(R.layout.activity_editconsumptiondaynote);

        mNoteTextView = (EditText) findViewById(R.id.editconsumptiondaynote_text);

        Button doneButton = (Button) findViewById(R.id.editconsumptiondaynote_donebutton);
        Button clearButton = (Button) findViewById(R.id.editconsumptiondaynote_clearbutton);

        mWeekNote = new MyNewBalanceWeekNote();
        mWeekNote.weekNoteId = getIntent().getStringExtra(EXTRA_ID);
        mWeekNote.note = getIntent().getStringExtra(EXTRA_NOTE);
        // The week defaults to 1 if the extra is missing.
        mWeekNote.week = getIntent().getIntExtra(EXTRA_WEEK, 1);

        mNoteTextView.setText(mWeekNote.note);

        doneButton.setOnClickListener(v -> {
            // An empty field is taken as a request to delete the note.
            if (mNoteTextView.getText().length() > 0) {
                String newNote = mNoteTextView.getText().toString();
                // An original note of null never matches, so any text entered for a new note
                // counts as a change and is saved.
                if (mWeekNote.note != null && mWeekNote.note.equals(newNote)) { // No change
                    MyNewBalanceWeekNoteActivity.this.setResult(RESULT_CANCELED);
                    MyNewBalanceWeekNoteActivity.this.finish();
                } else {
                    // The new text is stored on the object before the request, so the save sends
                    // it.
                    mWeekNote.note = newNote;
                    client().saveMyNewBalanceWeekNote(mWeekNote, this);
                }
            } else {
                if (mWeekNote != null) {
                    // Deletes by id; a successful response closes the screen with RESULT_OK.
                    client().deleteMyNewBalanceWeekNote(mWeekNote.weekNoteId, this);
                }
            }
        });

        clearButton.setOnClickListener(v -> {
            // Only clears the field; nothing reaches the server until Done is pressed.
            mNoteTextView.setText("");
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the inherited title bar's buttons again on every resume.
        this.titleBar.setRightButtonVisibility(View.INVISIBLE);
        this.titleBar.setLeftButtonVisibility(View.INVISIBLE);
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {
        // Handles both save and delete responses. On failure the screen stays open with the text
        // still in the field.
        if(response.success) {
            setResult(RESULT_OK);
            finish();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Boolean showProgressDialog() {
        return true;
    }

}
