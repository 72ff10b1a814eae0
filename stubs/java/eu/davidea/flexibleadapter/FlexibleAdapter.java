// Stand-in for FlexibleAdapter 5.0.0-rc (eu.davidea:flexible-adapter), NOT the library (the only
// served version is Java 21 bytecode with another API): a RecyclerView adapter over a list of
// IFlexible items, each making and binding its own ViewHolder. Headers in the list are shown as
// rows; a section is a header and the items up to the next header.
package eu.davidea.flexibleadapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        /** @return true if the click activated the item */
        boolean onItemClick(int position);
    }

    private final List<T> items;
    private OnItemClickListener itemClickListener;
    private boolean stickyHeaders;
    private boolean headersShown;

    public FlexibleAdapter(List<T> items) {
        this(items, null);
    }

    public FlexibleAdapter(List<T> items, Object listeners) {
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        addListener(listeners);
    }

    public FlexibleAdapter addListener(Object listener) {
        if (listener instanceof OnItemClickListener) itemClickListener = (OnItemClickListener) listener;
        return this;
    }

    // This stub only records the flag. FlexibleAdapter also pins the current section's header at
    // the top of the RecyclerView while the list scrolls.
    public FlexibleAdapter setStickyHeaders(boolean sticky) {
        stickyHeaders = sticky;
        return this;
    }

    public boolean areHeadersSticky() {
        return stickyHeaders;
    }

    // This stub only records the flag, and any header in the list is always a row. In
    // FlexibleAdapter, headers stay hidden until this call shows them.
    public FlexibleAdapter showAllHeaders() {
        headersShown = true;
        return this;
    }

    public boolean areHeadersShown() {
        return headersShown;
    }

    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (T item : items) {
            if (item.getLayoutRes() == viewType) {
                return item.createViewHolder(this, LayoutInflater.from(parent.getContext()), parent);
            }
        }
        throw new IllegalStateException("No item with layout " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        items.get(position).bindViewHolder(this, holder, position, payloads);
    }

    public boolean addItems(int position, List<T> newItems) {
        if (newItems == null || newItems.isEmpty()) return false;
        int at = Math.max(0, Math.min(position, items.size()));
        items.addAll(at, newItems);
        notifyItemRangeInserted(at, newItems.size());
        return true;
    }

    public boolean addItem(int position, T item) {
        if (item == null) return false;
        int at = Math.max(0, Math.min(position, items.size()));
        items.add(at, item);
        notifyItemInserted(at);
        return true;
    }

    public void updateItem(int position, T item, Object payload) {
        if (position < 0 || position >= items.size()) return;
        items.set(position, item);
        notifyItemChanged(position, payload);
    }

    public void removeItem(int position) {
        if (position < 0 || position >= items.size()) return;
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        int count = items.size();
        items.clear();
        notifyItemRangeRemoved(0, count);
    }

    /** The items after the header, up to the next header. */
    public List<T> getSectionItems(IHeader header) {
        List<T> section = new ArrayList<>();
        int start = items.indexOf(header);
        if (start < 0) return section;
        for (int i = start + 1; i < items.size() && !(items.get(i) instanceof IHeader); i++) {
            section.add(items.get(i));
        }
        return section;
    }

    /** Called by FlexibleViewHolder when a row is clicked. */
    public boolean performItemClick(int position) {
        T item = getItem(position);
        return item != null && item.isEnabled() && itemClickListener != null && itemClickListener.onItemClick(position);
    }
}
