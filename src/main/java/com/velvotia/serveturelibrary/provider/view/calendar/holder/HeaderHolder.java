/*
 * Represents one date section header in a FlexibleAdapter calendar list, wrapping a Request whose
 * date string becomes the title. The adapter calls getLayoutRes and createViewHolder to inflate
 * header_item, then bindViewHolder to fill the tv_title text. Equality by request date time lets
 * the adapter treat headers for the same moment as one section.
 */
package com.velvotia.serveturelibrary.provider.view.calendar.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Request;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.joda.time.DateTime;

public class HeaderHolder extends AbstractHeaderItem<HeaderHolder.HeaderViewHolder> implements IHeader<HeaderHolder.HeaderViewHolder> {

    private Request request;

    public HeaderHolder(Request request) {
        this.request = request;
    }

    /**
     * Two headers are equal when their requests share the same request date time.
     *
     * @param inObject the object to compare
     * @return true if the two headers have the same request date time
     */
    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof HeaderHolder) {
            HeaderHolder inItem = (HeaderHolder) inObject;
            // Equality uses getRequestDateTime, while getDateTime below returns
            // getLocalRequestDateTime; the two are separate values read from the request.
            return request.getRequestDateTime().equals(inItem.request.getRequestDateTime());
        }
        return false;
    }

    public DateTime getDateTime() {
        return request.getLocalRequestDateTime();
    }

	public Request getRequest() {
		return request;
	}

	@Override
    public int getLayoutRes() {
        return R.layout.header_item;
    }

    @Override
    public HeaderViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new HeaderHolder.HeaderViewHolder(inflater.inflate(R.layout.header_item, parent, false), adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
		holder.title.setText(request.getRequestDateString());
		adapter.getSectionItems(this);
	}


    /**
     * Returning false reports the header as disabled to FlexibleAdapter, so it is not handled as a
     * clickable or selectable row.
     */
    public boolean isEnabled() {
        return false;
    }

    /**
     * The ViewHolder used by this item.
     */
    static class HeaderViewHolder extends FlexibleViewHolder {
        public TextView title;

        HeaderViewHolder(View view, FlexibleAdapter adapter) {
            // The true flag is FlexibleViewHolder's sticky-header argument, so this holder can be
            // drawn as a sticky header.
            super(view, adapter, true);
            title = view.findViewById(R.id.tv_title);

        }
    }


}
