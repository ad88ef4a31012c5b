/*
 * Inflates a list header row and shows a string resource id as its text, tolerating a layout that
 * lacks the header text view.
 */
package nl.almelin.eetmeter.adapters.recycler;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.almelin.eetmeter.R;

public class ListHeaderViewHolder extends BaseViewHolder<Integer> {

    private TextView mTextView;

    public ListHeaderViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_header, parent, false));

        mTextView = itemView.findViewById(R.id.header_text);
        // Clears the caption's margins; the cast assumes its parent is a LinearLayout.
        if (mTextView != null)
            ((LinearLayout.LayoutParams)mTextView.getLayoutParams()).setMargins(0, 0, 0, 0);
    }

    @Override
    public void bind(Integer item) {
        // Guarded because a missing header_text view leaves mTextView null.
        if (mTextView != null)
            mTextView.setText(item);
    }
}
