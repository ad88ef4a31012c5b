/*
 * Shows a seven-day progress strip: a title, an optional text and, for each day, a label and a
 * checked or unchecked image. Callers fill the state through setTitle, setText, setDayLabel and
 * setDayHasConsumptions before createView reads it, and each createView inflates a fresh view from
 * that state. The day setters ignore indexes outside 0 to 6.
 */
package nl.almelin.eetmeter.listrows;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.views.HeaderView;

public class MyDiaryMyNewBalanceProgressRow extends BaseTableRow {
    private String _title;
    private String _text;
    /**
     * One slot per day, index 0 to 6; days that are never set stay false and show the unchecked
     * image.
     */
    private boolean[] _dayHasConsumptionsArray = new boolean[7];
    private String[] _dayTextArray = new String[7];

    @Override
    public View createView(Activity activity) {
        View view;
        view = activity.getLayoutInflater().inflate(R.layout.listitem_mnb_progress, null);
        HeaderView headerView = view.findViewById(R.id.mnb_progress_title);
        // Without a title, the header keeps whatever text the layout gives it.
        if (_title != null) {
            headerView.setText(_title);
        }

        TextView textView = view.findViewById(R.id.mnb_progress_text);
        if (_text == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(_text);
        }

        for (int i = 0; i < 7; i++) {
            String pkgName = activity.getPackageName();

            // Per-day view ids are looked up by name, so the layout must define
            // mnb_progress_image1 to mnb_progress_image7 and mnb_progress_label1 to
            // mnb_progress_label7. Day index 0 maps to suffix 1; for example, i = 3 looks up
            // mnb_progress_image4.
            @SuppressLint("DiscouragedApi") int imageViewResource = activity.getResources().getIdentifier(String.format("mnb_progress_image%d", i + 1), "id", pkgName);
            @SuppressLint("DiscouragedApi") int textViewResource = activity.getResources().getIdentifier(String.format("mnb_progress_label%d", i + 1), "id", pkgName);
            TextView label = view.findViewById(textViewResource);
            label.setText(_dayTextArray[i]);

            ImageView image = view.findViewById(imageViewResource);
            if (_dayHasConsumptionsArray[i]) {
                image.setImageResource(R.drawable.mnb_progress_checked);
            } else {
                image.setImageResource(R.drawable.mnb_progress_unchecked);
            }
        }

        return view;
    }

    public void setText(String value) {
        _text = value;
    }

    public void setDayLabel(int index, String value) {
        if (index < 0 || index > 6) {
            return;
        }

        _dayTextArray[index] = value;
    }

    public void setDayHasConsumptions(int index, Boolean value) {
        if (index < 0 || index > 6) {
            return;
        }

        _dayHasConsumptionsArray[index] = value;
    }

    public void setTitle(String title) {
        _title = title;
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
