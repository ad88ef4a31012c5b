/*
 * Builds a single button row whose text is the row caption, optionally with a click listener and a
 * fixed background color.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import nl.almelin.eetmeter.R;

public class ButtonTableRow extends BaseTableRow {
    /**
     * Holds a color value, not a resource id, because it goes straight to setBackgroundColor; null
     * keeps the layout's own button style.
     */
    private Integer mButtonColor = null;

    private View.OnClickListener mOnClickListener = null;

    public ButtonTableRow(String caption) {
        this.caption = caption;
    }

    public ButtonTableRow(String caption, View.OnClickListener onClickListener) {
        this.caption = caption;
        this.mOnClickListener = onClickListener;
    }

    public ButtonTableRow(String caption, Integer buttonColor, View.OnClickListener onClickListener) {
        this.caption = caption;
        this.mOnClickListener = onClickListener;
        this.mButtonColor = buttonColor;
    }

    @Override
    public View createView(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.listitem_button, null);
        Button button = view.findViewById(R.id.listitem_button);

        // Without a listener, taps on the button do nothing.
        if (mOnClickListener != null) button.setOnClickListener(mOnClickListener);
        if (mButtonColor != null) button.setBackgroundColor(mButtonColor);

        button.setText(caption);

        return view;
    }
}
