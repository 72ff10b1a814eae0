/*
 * Turns a list of requests into a flat RecyclerView list that interleaves status headers with
 * request rows. createSessionItemList rebuilds sessionsItems from requests. It first sorts them
 * with RequestComparator when the user is a requester, drops requests whose status type is 7, and
 * inserts a header wherever the status changes between neighbouring listed requests.
 * getItemViewType and onBindViewHolder read only sessionsItems, so each change to requests must be
 * followed by that rebuild and notifyDataSetChanged, as updateSessions and cancelSession do. Row
 * clicks go to the listener given at construction.
 */
package com.velvotia.kellynow.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.kellynow.R;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.response.ConfigInfo;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.RequestComparator;
import com.velvotia.serveturelibrary.util.UserAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SessionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType. onCreateViewHolder inflates a header for any
     * value other than ROW_TYPE.
     */
    private static final int ROW_TYPE = 0;
    private static final int HEADER_TYPE = 1;

    private List<Request> requests;
    /**
     * The display list: each entry is a header or a request row, in on-screen order, and it is
     * rebuilt in full on every change.
     */
    private List<SessionsItem> sessionsItems;
    private OnSessionClickedListener onSessionClickedListener;
    private Context context;

    public SessionsAdapter(List<Request> requests, OnSessionClickedListener onSessionClickedListener, Context context) {
        this.requests = requests;
        this.onSessionClickedListener = onSessionClickedListener;
        this.context = context;
        createSessionItemList(requests);
    }

    /**
     * An entry is either a header carrying a title or a row carrying a request. For each kind, the
     * getter that does not apply returns null.
     */
    private interface SessionsItem {
        boolean isHeader();
        boolean isRequest();
        String getHeader();
        Request getRequest();
    }

    private void createSessionItemList(List<Request> requests) {
        // organizeRequests sorts the field, not the parameter. Every caller passes the same list
        // object as the field, so the loop below sees the sorted order.
        organizeRequests();
        this.sessionsItems = new ArrayList<>();
        sessionsItems.clear();
        // status type 7 marks a cancelled request, which is not listed
        int firstListed = nextListedIndex(requests, 0);
        // With no listed requests no header is added, and the list stays empty. Example: for
        // requests [A, cancelled, B], where isSameStatus reports A and B as different, the items
        // become header A, row A, header B, row B.
        if (firstListed >= 0) {
            sessionsItems.add(createHeaderItem(requests.get(firstListed).getStatusTitle()));
        }

        for (int i = 0; i < requests.size(); i++) {
            final Request request = requests.get(i);
            if (request.getStatusType() != 7) {
                sessionsItems.add(new SessionsItem() {

                    @Override
                    public boolean isHeader() {
                        return false;
                    }

                    @Override
                    public boolean isRequest() {
                        return !isHeader();
                    }

                    @Override
                    public String getHeader() {
                        return null;
                    }

                    @Override
                    public Request getRequest() {
                        return request;
                    }
                });
            } else {
                continue;
            }

            // When the status changes, the header for the next request goes after the current row.
            // Cancelled requests in between are passed over.
            int next = nextListedIndex(requests, i + 1);
            // The comparison skips cancelled requests, so a cancelled request between two of the
            // same status does not split them under two headers.
            if (next >= 0 && !request.isSameStatus(requests.get(next), true)) {
                sessionsItems.add(createHeaderItem(requests.get(next).getStatusTitle()));
            }
        }
    }

    /**
     * Returns the index of the first request at or after from whose status type is not 7, or -1 if
     * there is none. A from equal to the list size also gives -1.
     */
    private int nextListedIndex(List<Request> requests, int from) {
        for (int j = from; j < requests.size(); j++) {
            if (requests.get(j).getStatusType() != 7) {
                return j;
            }
        }
        return -1;
    }

    private SessionsItem createHeaderItem(final String header) {
        return new SessionsItem() {
            @Override
            public boolean isHeader() {
                return true;
            }

            @Override
            public boolean isRequest() {
                return !isHeader();
            }

            @Override
            public String getHeader() {
                return header;
            }

            @Override
            public Request getRequest() {
                return null;
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ROW_TYPE) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.session_row, parent, false);
            return new ViewHolder(view);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.session_header, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SessionsItem item = sessionsItems.get(position);
        if (item.isRequest()) {
            final Request request = item.getRequest();
            final ViewHolder viewHolder = (ViewHolder) holder;
            int statusColor = request.getStatusColor(holder.itemView.getResources());
            // The drawable is copied through its constant state and mutated, so the color filter
            // tints only this row's circle and not every other use of ic_circle.
            Drawable indicator = holder.itemView.getResources().getDrawable(R.drawable.ic_circle).getConstantState().newDrawable().mutate();
            indicator.setColorFilter(statusColor, PorterDuff.Mode.SRC_IN);
            viewHolder.statusIndicator.setBackgroundDrawable(indicator);
            viewHolder.jobPosition.setText(request.getJobPosition());
            viewHolder.date.setText(request.getRequestDateString());
            viewHolder.time.setText(request.getRequestTime());

            if (!ConfigInfo.shouldShowTime()) {
                viewHolder.time.setVisibility(View.GONE);
            }
            if (!ConfigInfo.shouldShowDate()) {
                viewHolder.date.setVisibility(View.GONE);
            }
            // A when type of 2 gets the ic_now icon and any other value gets the scheduled icon;
            // the image sits over the tinted circle set as background.
            if (request.getWhenType() == 2) {
                viewHolder.statusIndicator.setImageResource(R.drawable.ic_now);
            } else {
                viewHolder.statusIndicator.setImageResource(R.drawable.ic_scheduled);
            }

            // The not-reviewed mark is visible only to a requester viewing a request of status
            // type 5 that is not requester-complete. Every other path sets it INVISIBLE, which
            // also resets recycled rows.
            if (UserAuth.isRequester(DataManager.getContext())) {
                if (request.getStatusType() == 5) {
                    if (!request.isRequesterComplete()) {
                        viewHolder.ivNotReviewed.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.ivNotReviewed.setVisibility(View.INVISIBLE);
                    }
                }else {
                    viewHolder.ivNotReviewed.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.ivNotReviewed.setVisibility(View.INVISIBLE);
            }

            // For user types 3 and 5 the row text becomes the provider's first name, five spaces,
            // then the job position. Example: name X and position Y give "X     Y". A null or
            // empty name leaves only the position.
            if (UserAuth.getUserType(DataManager.getContext()) == 3 || UserAuth.getUserType(DataManager.getContext()) == 5) {
                String jobDescription = "";

                if (request.getServiceProviderFirstName() != null && !request.getServiceProviderFirstName().isEmpty()) {
                    jobDescription += request.getServiceProviderFirstName();
                    jobDescription = jobDescription + "     ";
                }
                jobDescription += request.getJobPosition();
                viewHolder.jobPosition.setText(jobDescription);
            }
            viewHolder.itemView.setClickable(true);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSessionClickedListener.onSessionClicked(request);
                }
            });
        } else {
            // The cast requires the root view of session_header to be a TextView.
            TextView headerText = (TextView) holder.itemView;
            headerText.setText(item.getHeader());
        }
    }

    /**
     * Replaces the backing list. When the user is a requester, the rebuild sorts this new list in
     * place.
     */
    public void updateSessions(List<Request> requests) {
        this.requests = requests;
        createSessionItemList(requests);
        notifyDataSetChanged();
    }

    /**
     * Marks the first request with a matching id as status type 7 in the shared list, so the
     * rebuild drops its row and any header that would be left with no rows. An unknown id changes
     * nothing, but the list is still rebuilt.
     */
    public void cancelSession(int requestId) {
        for (int x = 0; x < requests.size(); x++) {
            if (requests.get(x).getRequestId() == requestId) {
                requests.get(x).setStatusType(7);
                break;
            }
        }
        createSessionItemList(requests);
        notifyDataSetChanged();
    }

    private void organizeRequests() {
        if (UserAuth.isRequester(context)) {
            Collections.sort(requests, new RequestComparator());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions map one-to-one onto sessionsItems, so headers and rows both count toward
        // getItemCount.
        if (!sessionsItems.get(position).isRequest()) {
            return HEADER_TYPE;
        }
        return ROW_TYPE;
    }

    @Override
    public int getItemCount() {
        return sessionsItems.size();
    }

    public interface OnSessionClickedListener {
        public void onSessionClicked(Request request);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView jobPosition;
        TextView date;
        TextView time;
        ImageView statusIndicator;
        ImageView ivNotReviewed;

        public ViewHolder(View v) {
            super(v);
            jobPosition = v.findViewById(R.id.session_language);
            date = v.findViewById(R.id.session_date);
            time = v.findViewById(R.id.session_time);
            statusIndicator = v.findViewById(R.id.session_status_icon);
            ivNotReviewed = v.findViewById(R.id.iv_not_reviewed);
        }
    }

    private int getNextRequestValue(int index) {
        return index;
    }
}
