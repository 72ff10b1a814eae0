// Stand-in for FlexibleAdapter 5.0.0-rc (eu.davidea:flexible-adapter), NOT the library: base of
// section header items.
package eu.davidea.flexibleadapter.items;

import eu.davidea.viewholders.FlexibleViewHolder;

public abstract class AbstractHeaderItem<VH extends FlexibleViewHolder> extends AbstractFlexibleItem<VH>
        implements IHeader<VH> {
}
