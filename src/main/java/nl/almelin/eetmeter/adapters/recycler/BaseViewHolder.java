package nl.almelin.eetmeter.adapters.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the recycler view holders; the adapter hands each holder its item through bind.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * A holder is reused for other items, so bind must set every view it shows, not only the ones
     * that changed.
     */
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /** Shows the item in the holder's views */
    public abstract void bind(T item);
}
