/*
 * Inflates a label row and shows, as its caption, the string resource id passed to bind.
 */
package nl.almelin.eetmeter.adapters.recycler;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.almelin.eetmeter.R;

public class LabelViewHolder extends BaseViewHolder<Integer> {

    private TextView mTextView;

    public LabelViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_label, parent, false));
        mTextView = itemView.findViewById(R.id.listitem_label_caption);
    }

    @Override
    public void bind(Integer item) {
        // The Integer is unboxed and used as a string resource id, so a null item would throw on
        // unboxing.
        mTextView.setText(item);
    }
}
