/*
 * Shows the worker's sessions in one RecyclerView that showItems rebuilds from scratch. This
 * happens whenever the request list, the mode or the picked day changes, and on every resume.
 * buildItems turns the requests into header and item rows, and showItems hands them to a new
 * FlexibleAdapter and toggles the empty text. The calendar only sets selectedDay, which filters
 * the rows in calendar mode and is ignored in list mode. The host supplies the requests and the
 * callback, and setOpenedDetailActivity decides whether the next onResume keeps the picked day.
 */
package com.velvotia.serveturelibrary.provider.view.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.provider.presenter.IProviderSessionsScreen;
import com.velvotia.serveturelibrary.provider.view.calendar.holder.HeaderHolder;
import com.velvotia.serveturelibrary.provider.view.calendar.holder.ItemHolder;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

/**
 * The worker's sessions by day. In calendar mode a month calendar picks the day whose sessions
 * are listed; in list mode every session is listed under a header per day. Cancelled sessions
 * (status 7) are left out. Tapping a session opens its details through the callback.
 */
public class SessionsCalendarFragment extends Fragment {

    private IProviderSessionsScreen callback;
    /**
     * setRequests stores its own copy, so later changes to the caller's list only show once
     * setRequests is called again.
     */
    private List<Request> requests = new ArrayList<>();
    /**
     * Holds the rows currently shown, so the click listener can map a tapped position back to its
     * row.
     */
    private final List<IFlexible> items = new ArrayList<>();
    private boolean calendarMode = true;
    private boolean openedDetailActivity;
    /**
     * Used only as the filter day in calendar mode. The calendar sets it, and onResume resets it
     * to today unless a details screen was opened.
     */
    private LocalDate selectedDay = LocalDate.now();

    private CalendarView calendarView;
    private RecyclerView list;
    private TextView emptyText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sessions_calendar, container, false);
        calendarView = view.findViewById(R.id.sessions_calendar_view);
        list = view.findViewById(R.id.sessions_list);
        emptyText = view.findViewById(R.id.sessions_empty_text);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        calendarView.setOnDateChangeListener((v, year, month, dayOfMonth) -> {
            // CalendarView months are 0-based and Joda months are 1-based. A tap on a March day
            // therefore arrives as month 2 and becomes month 3 here.
            selectedDay = new LocalDate(year, month + 1, dayOfMonth);
            showItems();
        });
        // Applies the current mode once the views exist. A showCalendar call made before
        // onCreateView only stored the flag.
        showCalendar(calendarMode);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a session's details the chosen day stays; otherwise the calendar starts today.
        if (!openedDetailActivity) {
            selectedDay = LocalDate.now();
            // setDate takes epoch milliseconds. toDate() gives the start of the day in the default
            // time zone.
            if (calendarView != null) calendarView.setDate(selectedDay.toDate().getTime());
        }
        // Cleared every time, so only the first resume after a details screen keeps the picked
        // day.
        openedDetailActivity = false;
        showItems();
    }

    public void setCallback(IProviderSessionsScreen callback) {
        this.callback = callback;
    }

    public void setRequests(List<Request> requests) {
        // Null is treated as no sessions, which gives an empty list and shows the empty text.
        this.requests = requests != null ? new ArrayList<>(requests) : new ArrayList<>();
        showItems();
    }

    public void showCalendar(boolean show) {
        calendarMode = show;
        // Before the view exists only the flag is stored, and onCreateView applies it later.
        if (calendarView != null) {
            calendarView.setVisibility(show ? View.VISIBLE : View.GONE);
            showItems();
        }
    }

    public void setOpenedDetailActivity(boolean opened) {
        openedDetailActivity = opened;
    }

    /**
     * The rows shown: sessions by date and time, a header before each new day; in calendar mode
     * only the selected day's.
     */
    static List<IFlexible> buildItems(List<Request> requests, LocalDate onlyDay) {
        List<Request> sorted = new ArrayList<>();
        for (Request request : requests) {
            if (request.getStatusType() == 7) continue;
            // The day filter compares the local date, so a session is listed under the day it
            // falls on locally.
            if (onlyDay != null && !request.getLocalRequestDateTime().toLocalDate().equals(onlyDay)) continue;
            sorted.add(request);
        }
        // Sorting by request time puts each day's sessions next to one another. The header loop
        // below relies on that.
        Collections.sort(sorted, (a, b) -> a.getRequestDateTime().compareTo(b.getRequestDateTime()));
        List<IFlexible> rows = new ArrayList<>();
        LocalDate day = null;
        for (Request request : sorted) {
            LocalDate requestDay = request.getLocalRequestDateTime().toLocalDate();
            // day starts null, so the first session always gets a header. For example, sessions on
            // Monday at 9:00 and 14:00 and Tuesday at 8:00 give header, item, item, header, item.
            if (!requestDay.equals(day)) {
                rows.add(new HeaderHolder(request));
                day = requestDay;
            }
            rows.add(new ItemHolder(request));
        }
        return rows;
    }

    private void showItems() {
        // If the views are not created yet there is nothing to render. onCreateView and onResume
        // call this again later.
        if (list == null) return;
        items.clear();
        items.addAll(buildItems(requests, calendarMode ? selectedDay : null));
        // A fresh adapter is built on every refresh and given its own copy of items, so clearing
        // items on the next refresh does not touch its data.
        FlexibleAdapter<IFlexible> adapter = new FlexibleAdapter<>(new ArrayList<>(items), null);
        adapter.addListener((FlexibleAdapter.OnItemClickListener) position -> {
            // Header rows do not react to taps. Returning false tells the adapter the tap was not
            // handled.
            if (callback != null && items.get(position) instanceof ItemHolder) {
                callback.startProviderJobDetails(((ItemHolder) items.get(position)).getRequest());
                return true;
            }
            return false;
        });
        list.setAdapter(adapter);
        // The empty text appears whenever the filter leaves no rows, for example a picked day
        // without sessions in calendar mode.
        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
