/*
 * Holds a text input with a hint and a description line below it. Before the view exists, the text
 * lives in a field; once createView has built the view, getText and setText go to the EditText
 * instead. The view is built once and returned again on later calls, so typed text survives when a
 * list asks for the row again.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import nl.almelin.eetmeter.R;

public class EditTextSmallWithDescriptionTableRow extends BaseTableRow {
    private EditText _editTextView = null;

    private View _view = null;

    private String _text;
    private String mDescription;


    public EditText getEditTextView() {
        return _editTextView;
    }

    public EditTextSmallWithDescriptionTableRow(String text) {
        this(text, null, null);
    }

    public EditTextSmallWithDescriptionTableRow(String text, String caption, String description) {
        _text = text;
        this.caption = caption;
        this.mDescription = description;
    }

    public String getText() {
        // Reads the live field once the view exists, so it returns what the user typed rather than
        // the initial text.
        return _editTextView == null ? _text : _editTextView.getText().toString();
    }

    public void setText(String text) {
        if (_editTextView == null)
            _text = text;
        else
            _editTextView.setText(text);
    }

    @Override
    public View createView(Activity activity) {
        if (_view == null) {
            _view = activity.getLayoutInflater().inflate(R.layout.listitem_edittext_small_with_description, null);

            EditText editText = _view.findViewById(R.id.listitem_edittext_text);

            if (_editTextView != null && _editTextView.isFocused())
                editText.requestFocus();

            _editTextView = editText;

            _editTextView.setHint(caption);
            _editTextView.setText(_text);

            TextView description = _view.findViewById(R.id.listitem_edittext_description);

            description.setText(mDescription);
        }

        return _view;
    }
}
