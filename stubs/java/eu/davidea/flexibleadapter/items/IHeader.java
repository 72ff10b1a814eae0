// Stand-in for FlexibleAdapter 5.0.0-rc (eu.davidea:flexible-adapter), NOT the library: an item
// that starts a section; the section runs until the next header.
package eu.davidea.flexibleadapter.items;

import androidx.recyclerview.widget.RecyclerView;

public interface IHeader<VH extends RecyclerView.ViewHolder> extends IFlexible<VH> {
}
