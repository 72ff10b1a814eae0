/*
 * Binds one Request as a calendar row in a FlexibleAdapter list, inflating session_row_dup and
 * filling it with the job position, date, time range, status name and location. The request's
 * status colour tints both a circle icon and the status text. Whether the time, date and location
 * blocks are visible depends on the request and on ConfigInfo flags. Items are matched by request
 * id.
 */
package com.velvotia.serveturelibrary.provider.view.calendar.holder;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.response.ConfigInfo;
import com.velvotia.serveturelibrary.util.ExtensionsKt;
import com.velvotia.serveturelibrary.util.LanguageManager;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class ItemHolder extends AbstractFlexibleItem<ItemHolder.CalenderItemViewHolder> {

    private Request request;

    public ItemHolder(Request request) {
        this.request = request;
    }

    /**
     * Two items are equal when their requests have the same id.
     *
     * @param inObject the object to compare
     * @return true if the two items have the same id
     */
    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof ItemHolder) {
            ItemHolder inItem = (ItemHolder) inObject;
            // Identity is by request id only, so a request whose other fields changed still counts
            // as the same item.
            return request.getRequestId() == inItem.request.getRequestId();
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.session_row_dup;
    }

    @Override
    public CalenderItemViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new CalenderItemViewHolder(inflater.inflate(R.layout.session_row_dup, parent, false), adapter);
    }

	public Request getRequest() {
		return request;
	}

	@Override
    public void bindViewHolder(FlexibleAdapter adapter, CalenderItemViewHolder holder, int position, List payloads) {
        Context context = holder.getContentView().getContext();
		int statusColor = request.getStatusColor(context.getResources());
		Drawable mDrawable = ContextCompat.getDrawable(context, R.drawable.ic_circle);
		mDrawable.setColorFilter(new PorterDuffColorFilter( statusColor, PorterDuff.Mode.MULTIPLY));
		// A new drawable from the constant state is mutated so that the SRC_IN filter on temp
		// lives in its own state rather than in the state shared by drawables loaded from
		// ic_circle; SRC_IN fills the circle's shape with statusColor.
		Drawable temp =  mDrawable.getConstantState().newDrawable().mutate();
		temp.setColorFilter(statusColor, PorterDuff.Mode.SRC_IN);

        holder.sessionStatusIcon.setBackgroundDrawable(temp);
        holder.sessionLanguage.setText(request.getJobPosition());
        holder.sessionDate.setText(request.getRequestDateString());
        holder.sessionTime.setText(request.getStartEndTimeString());
		holder.status.setText(request.status.name);
		holder.status.setTextColor(request.getStatusColor(context.getResources()));
        // This first visibility depends only on isShiftless and is overwritten by the
        // ConfigInfo.shouldShowTime check further down, which decides the final state.
        holder.llTimeContainer.setVisibility(ExtensionsKt.asVisibility(!request.isShiftless()));
        // For shiftless requests, whose time row is hidden, the date label uses start_date_title
        // instead of date_title.
        holder.dateLabel.setText(LanguageManager.getInstance().getString(request.isShiftless() ? R.string.start_date_title : R.string.date_title));

        // A null or empty location hides the whole location container so no blank row is left; any
        // other value is shown as is.
        if (request.getLocation() != null && !request.getLocation().isEmpty()) {
            holder.locationContainer.setVisibility(View.VISIBLE);
            holder.location.setText(request.getLocation());
        } else {
            holder.locationContainer.setVisibility(View.GONE);
        }
        // The time row shows only when the config allows times and the request is not shiftless;
        // with shouldShowTime true and a shiftless request the row is still GONE.
        if (ConfigInfo.shouldShowTime() && !request.isShiftless()) {
            holder.llTimeContainer.setVisibility(View.VISIBLE);
        } else {
            holder.llTimeContainer.setVisibility(View.GONE);
        }
        // Each bind sets visibility in both branches because a recycled holder keeps whatever
        // visibility it had for the row it showed before.
        if (ConfigInfo.shouldShowDate()) {
            holder.dateContainer.setVisibility(View.VISIBLE);
        } else {
            holder.dateContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The ViewHolder used by this item.
     */
    public class CalenderItemViewHolder extends FlexibleViewHolder {

        ImageView sessionStatusIcon;
		TextView sessionLanguage;
		TextView sessionDate;
        TextView sessionTime;
        TextView status;
        LinearLayout locationContainer;
        TextView location;

		TextView dateLabel;

		LinearLayout dateContainer;
		LinearLayout llTimeContainer;

        /**
         * Views are looked up once per inflated layout, so each bind reuses these references
         * instead of searching the view tree again.
         */
        CalenderItemViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            sessionStatusIcon = view.findViewById(R.id.session_status_icon);
            sessionLanguage = view.findViewById(R.id.session_language);
			dateLabel = view.findViewById(R.id.tv_date);
			sessionDate = view.findViewById(R.id.session_date);
            sessionTime = view.findViewById(R.id.session_time);
            status = view.findViewById(R.id.tv_status);
            llTimeContainer = view.findViewById(R.id.ll_time_container);
            locationContainer = view.findViewById(R.id.session_location_holder);
            dateContainer = view.findViewById(R.id.dateContainer);
            location = view.findViewById(R.id.session_location);
        }
    }


}
