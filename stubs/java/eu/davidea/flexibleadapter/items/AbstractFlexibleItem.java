// Stand-in for FlexibleAdapter 5.0.0-rc (eu.davidea:flexible-adapter), NOT the library: base item;
// subclasses define equality, their layout and their ViewHolder.
package eu.davidea.flexibleadapter.items;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractFlexibleItem<VH extends RecyclerView.ViewHolder> implements IFlexible<VH> {

    @Override
    public abstract boolean equals(Object o);

    @Override
    public int hashCode() {
        return getLayoutRes();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
