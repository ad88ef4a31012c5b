/*
 * Holds a single text input with the caption as its hint. It is built once and cached, so every
 * createView call returns the same view and the entered text is kept. Until the view exists,
 * getText and setText use a stored string, which seeds the EditText when it is built.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import nl.almelin.eetmeter.R;

public class EditTextTableRow extends BaseTableRow {
    private EditText _editTextView = null;

    private View _view = null;

    private String _text;

    public EditText getEditTextView() {
        return _editTextView;
    }

    public EditTextTableRow(String text) {
        this(text, null);
    }

    public EditTextTableRow(String text, String caption) {
        _text = text;
        this.caption = caption;
    }

    public String getText() {
        return _editTextView == null ? _text : _editTextView.getText().toString();
    }

    /**
     * Once the view exists, the stored string is no longer read or updated, so all text goes
     * through the EditText.
     */
    public void setText(String text) {
        if (_editTextView == null)
            _text = text;
        else
            _editTextView.setText(text);
    }

    @Override
    public View createView(Activity activity) {
        if (_view == null) {
            _view = activity.getLayoutInflater().inflate(R.layout.listitem_edittext, null);

            EditText editText = _view.findViewById(R.id.listitem_edittext_text);

            if (_editTextView != null && _editTextView.isFocused())
                editText.requestFocus();

            _editTextView = editText;

            _editTextView.setHint(caption);
            _editTextView.setText(_text);
        }

        return _view;
    }
}
