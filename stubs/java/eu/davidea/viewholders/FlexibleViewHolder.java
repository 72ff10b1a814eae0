// Stand-in for FlexibleAdapter 5.0.0-rc (eu.davidea:flexible-adapter), NOT the library: a
// ViewHolder whose row click goes to the adapter's OnItemClickListener when the item is enabled.
package eu.davidea.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public abstract class FlexibleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected final FlexibleAdapter adapter;
    private final boolean stickyHeader;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        this(view, adapter, false);
    }

    public FlexibleViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view);
        this.adapter = adapter;
        this.stickyHeader = stickyHeader;
        view.setOnClickListener(this);
    }

    public View getContentView() {
        return itemView;
    }

    public boolean isStickyHeader() {
        return stickyHeader;
    }

    @Override
    public void onClick(View view) {
        int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION && adapter != null) {
            adapter.performItemClick(position);
        }
    }
}
