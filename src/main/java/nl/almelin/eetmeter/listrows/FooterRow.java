/*
 * Builds a footer line of text with an optional marker image chosen by a DotColor. The Boolean
 * constructor only chooses between red and none.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nl.almelin.eetmeter.R;

public class FooterRow extends BaseTableRow {
    public String text;
    public DotColor customColor;

    /**
     * Unboxing a null red throws a NullPointerException, so callers must pass true or false.
     */
    public FooterRow(String text, Boolean red) {
        this.text = text;
        this.customColor = red ? DotColor.red : DotColor.none;
    }

    public FooterRow(String text, DotColor dotColor) {
        this.text = text;
        this.customColor = dotColor;
    }

    @Override
    public View createView(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.listitem_footer, null);

        TextView textView = view.findViewById(R.id.listitem_footer_text);
        textView.setText(text);

        ImageView imageView = view.findViewById(R.id.listitem_footer_red_square_dot);
        switch (customColor) {
            case none:
                imageView.setVisibility(View.GONE);
                break;
            // Red keeps the image the layout already defines; blue and green swap in another
            // drawable.
            case red:
                imageView.setVisibility(View.VISIBLE);
                break;
            case blue:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.blue_square_dot);
                break;
            case green:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.mynewbalance_health_heart);
                break;
        }

        return view;
    }

    /**
     * The none value hides the marker; every other value shows it.
     */
    public enum DotColor {
        none,
        red,
        blue,
        green
    }
}
