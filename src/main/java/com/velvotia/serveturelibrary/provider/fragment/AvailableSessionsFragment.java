/*
 * Shows a provider's open requests in a list and on a child map. The screen is split into an
 * offers view and an interests view, and the interests view has two sub tabs for available and
 * applied items. onCreateView builds the tabs and hooks up a presenter, and onViewCreated
 * subscribes to offer updates on the event bus and posts refresh requests. Results arrive through
 * the screen callbacks, which keep them in three lists and push the list for the visible tab into
 * one shared adapter and the map. getSelectedSubTab combines the configured offer/apply mode with
 * the tab state into the key that decides which list is shown and which refresh is posted. A
 * static pending tab event is set by showSubTab, reapplied on resume and cleared on pause.
 */
package com.velvotia.serveturelibrary.provider.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent;
import com.velvotia.serveturelibrary.eventBus.provider.ChangeTabEvent;
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem;
import com.velvotia.serveturelibrary.model.AvailableListItem;
import com.velvotia.serveturelibrary.model.Job;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.response.ConfigInfo;
import com.velvotia.serveturelibrary.provider.SessionManager;
import com.velvotia.serveturelibrary.provider.adapter.AvailableJobsAdapter;
import com.velvotia.serveturelibrary.provider.presenter.AvailableSessionPresenter;
import com.velvotia.serveturelibrary.provider.presenter.IAvailableSessionScreen;
import com.velvotia.serveturelibrary.service.ProviderJobsListener;
import com.velvotia.serveturelibrary.util.AppConfig;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.velvotia.serveturelibrary.view.ProviderSubTabLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AvailableSessionsFragment extends Fragment implements AvailableJobsAdapter.OnAvailableSessionClickedListener, ProviderJobsListener, AvailableSessionsMapFragment.ClusterClickCallbackInterface, IAvailableSessionScreen, TabLayout.OnTabSelectedListener {

    /**
     * Implemented by the host activity, which onAttach checks; it opens details of a tapped item
     * and handles a restart request when initial config data is missing.
     */
    public interface AvailableSessionInteractionListener {
        void startJobDetailsActivity(AvailableListItem request);

        void restartApp();
    }

    /**
     * OFFER, AVAILABLE_INTERESTS and APPLIED_INTERESTS are the values getSelectedSubTab returns,
     * and the last two are the tags on the two sub tabs. They stay distinct from INTEREST (1),
     * which only marks the main tab, so a switch over sub tab keys never mixes the two.
     */
    public static final int OFFER = 0;
    public static final int AVAILABLE_INTERESTS = 2;
    public static final int APPLIED_INTERESTS = 3;
    private final String TAG = "AvailableSessionsFragment";
    /**
     * Static, so a tab request outlives a single fragment instance; showSubTab stores it, onResume
     * reapplies it and onPause drops it.
     */
    private static ChangeTabEvent changeTabEvent;

    private TabLayout tabLayout;
    private RelativeLayout tabContainer;
    private ConstraintLayout btnInterest, btnOffers;
    private TextView badgeTextOfferTab, badgeTextInterestTab, textOfferTab, textInterestTab;
    private LinearLayout innerTabContainer;
    private RelativeLayout badgeLayoutOfferTab, badgeLayoutInterestTab;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView errorText1;

    /**
     * Latest offer list; onAvailableRequestsUpdated replaces it with the incoming list reference.
     */
    private List<AvailableListItem> allAvailableRequests = new ArrayList<>();
    /**
     * Replaced by onAvailableInterestUpdated; its size is the badge of the first sub tab.
     */
    private List<AvailableListItem> availableInterestsSorted = new ArrayList<>();
    /**
     * Changed in place by two callbacks, because interest results and job search results are
     * merged into this one list; it is never reassigned.
     */
    private List<AvailableListItem> myInterestsSorted = new ArrayList<>();

    private AvailableJobsAdapter availableJobsAdapter;
    private AvailableSessionsMapFragment availableSessionsMapFragment;

    /**
     * Main tab value for the interests button, used by changeTab and stored in selectedMainTab; it
     * is not a sub tab key.
     */
    private final int INTEREST = 1;

    private AvailableSessionPresenter presenter;
    private LinearLayoutCompat providerBottomSheet;
    private BottomSheetBehavior sheetBehavior;

    private AvailableSessionInteractionListener listener;

    /**
     * Holds OFFER or INTEREST; getSelectedSubTab reads it when the mode is neither OFFER, INTEREST
     * nor APPLY, and forces INTEREST when the mode is APPLY.
     */
    private int selectedMainTab = OFFER;

    /**
     * onDestroyView and onDestroy empty it with clear() rather than dispose(), so it stays usable
     * and onViewCreated can add a fresh subscription when the view is rebuilt.
     */
    private CompositeDisposable subscription = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.provider_available_sessions, null);
        // The map is a child fragment declared in the layout, so it can be looked up only after
        // inflation; passing this fragment routes cluster taps back to showClusteredRequests and
        // showRequestDetails.
        availableSessionsMapFragment = (AvailableSessionsMapFragment) getChildFragmentManager().findFragmentById(R.id.provider_available_sessions_map_fragment);
        availableSessionsMapFragment.setScreen(this);

        // The presenter receives this screen before subscribing, so its results can reach the
        // update callbacks below.
        presenter = new AvailableSessionPresenter(getActivity());
        presenter.addView(this);
        presenter.subscribe();

        // listener was set in onAttach, which runs before onCreateView; after asking for a
        // restart, the method still goes on building the view.
        if (Config.getInstance().getDefaultInitialDataResponse() == null) {
            listener.restartApp();
        }

        tabLayout = view.findViewById(R.id.tab_interest_type);
        // Exactly two sub tabs are added; changeSubTabStatus, updateBadgeNumbers and
        // getSelectedSubTab address them by index 0 (available) and 1 (applied).
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.setSelectedTabIndicatorColor(ColorUtil.getPrimaryColor());
        tabLayout.setTabTextColors(ContextCompat.getColor(inflater.getContext(), R.color.tab_title), ColorUtil.getPrimaryColor());
        tabLayout.addOnTabSelectedListener(this);

        tabContainer = view.findViewById(R.id.tab_container);
        btnInterest = view.findViewById(R.id.btn_interest);
        btnOffers = view.findViewById(R.id.btn_offers);

        innerTabContainer = view.findViewById(R.id.available_apply_container);
        // Stays hidden until initOfferApplySection or changeTab(INTEREST) decides that the
        // interests sub tabs are shown.
        innerTabContainer.setVisibility(View.GONE);

        textOfferTab = btnOffers.findViewById(R.id.tv_tab);
        textInterestTab = btnInterest.findViewById(R.id.tv_tab);

        badgeTextOfferTab = btnOffers.findViewById(R.id.tv_badge_number);
        badgeTextInterestTab = btnInterest.findViewById(R.id.tv_badge_number);

        badgeLayoutOfferTab = btnOffers.findViewById(R.id.container_badge);
        badgeLayoutInterestTab = btnInterest.findViewById(R.id.container_badge);

        providerBottomSheet = view.findViewById(R.id.provider_bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(providerBottomSheet);
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        textOfferTab.setText(LanguageManager.getInstance().getString(R.string.offers_button));
        textInterestTab.setText(LanguageManager.getInstance().getString(R.string.apply_button));

        // The two main buttons work as a toggle: the pressed one is highlighted, the other greyed,
        // and then changeTab switches the shown list.
        btnOffers.setOnClickListener((onClick) -> {
            setOfferStatus(true);
            setInterestStatus(false);
            changeTab(OFFER);
        });

        btnInterest.setOnClickListener((onClick) -> {
            setOfferStatus(false);
            setInterestStatus(true);
            changeTab(INTEREST);
        });

        ProviderSubTabLayout availableSubtab = createSubTabLayout(LanguageManager.getInstance().getString(R.string.available_button));
        ProviderSubTabLayout appliedSubtab = createSubTabLayout(LanguageManager.getInstance().getString(R.string.applied_button));

        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));

        errorText1 = view.findViewById(R.id.recycler_error_text1);
        errorText1.setVisibility(View.GONE);

        progressBar = view.findViewById(R.id.progress);
        // The spinner stays up until an update callback calls hideLoading; this is also the first
        // getAdapter call, and it comes after recyclerView is assigned.
        showLoading();

        // The tags carry the sub tab key that onTabSelected unboxes with an int cast, so each tab
        // needs one before any selection happens.
        if (tabLayout.getTabAt(0) != null) {
            tabLayout.getTabAt(0).setCustomView(availableSubtab);
            tabLayout.getTabAt(0).setTag(AVAILABLE_INTERESTS);
        }

        if (tabLayout.getTabAt(1) != null) {
            tabLayout.getTabAt(1).setCustomView(appliedSubtab);
            tabLayout.getTabAt(1).setTag(APPLIED_INTERESTS);
        }

        errorText1.setText(LanguageManager.getInstance().getString(R.string.available_jobs_no_jobs_title));

        // Runs last because it reads tabContainer and the tab tags set above, and its refresh
        // depends on which tab is selected.
        initOfferApplySection();

        return view;
    }

    /**
     * Highlights the offers button (true) or greys it out (false); it does nothing while detached,
     * because the colours need an activity context.
     */
    public void setOfferStatus(boolean status) {
        if (getActivity() != null) {
            if (status) {
                btnOffers.setBackgroundTintList(ColorStateList.valueOf(ColorUtil.getPrimaryColor()));
                textOfferTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_full));
                badgeTextOfferTab.setTextColor(ColorUtil.getPrimaryColor());
            } else {
                btnOffers.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.calendar_light));
                textOfferTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.hss_gray));
                badgeTextOfferTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.hss_gray));
            }
        }
    }

    /**
     * Same styling as setOfferStatus, applied to the interests button.
     */
    public void setInterestStatus(boolean status) {
        if (getActivity() != null) {
            if (status) {
                btnInterest.setBackgroundTintList(ColorStateList.valueOf(ColorUtil.getPrimaryColor()));
                textInterestTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_full));
                badgeTextInterestTab.setTextColor(ColorUtil.getPrimaryColor());
            } else {
                btnInterest.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.calendar_light));
                textInterestTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.hss_gray));
                badgeTextInterestTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.hss_gray));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribes to offer updates, then asks for both interest lists and for job search
        // applications.
        subscribeAvailableRequestUpdateEvent();
        getAvailableInterests();
        getSubmittedInterests();
        getJobSearchApplications();
    }

    private ProviderSubTabLayout createSubTabLayout(String title) {
        ProviderSubTabLayout layout = new ProviderSubTabLayout(getActivity());
        layout.setTitle(title);
        return layout;
    }

    /**
     * Posts a refresh request for all of the user's interests
     */
    private void getAvailableInterests() {
        RefreshDataEvent refreshEvent = new RefreshDataEvent();
        refreshEvent.setTypeAllMyInterests();
        // The bus takes a list, so the single event is wrapped in a new ArrayList.
        refreshEvent.setNoRefreshList(true);
        EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshEvent)));
    }

    /**
     * Posts a refresh of type all available interests, with the same no-refresh-list flag as
     * getAvailableInterests.
     */
    private void getSubmittedInterests() {
        RefreshDataEvent refreshEvent = new RefreshDataEvent();
        refreshEvent.setTypeAllAvailableInterests();
        refreshEvent.setNoRefreshList(true);
        EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshEvent)));
    }

    /**
     * When dynamic job search is enabled, the presenter loads the applications directly and
     * nothing is posted. Otherwise the app name picks one of four refresh types, and an app name
     * that is not listed posts nothing.
     */
    private void getJobSearchApplications() {
        RefreshDataEvent refreshEvent = new RefreshDataEvent();

        if (ConfigInfo.isDynamicJSEnabled()) {
           presenter.getDynamicJSJobs(requireContext());
           return;
        }

        switch (AppConfig.Companion.getAppName(Config.getInstance().getAppId())) {
            case pridestaffEdge:
            case insuranceReliefEdge:
            case pridestaffFinancialEdge:
            case rxReliefEdge:
            case shcweconnect:
            case jobPro:
            case gigworkx:
            case archworks:
            case gospindle:
            case coregroup:
                refreshEvent.setTypeMyDynamicJobs();
                EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshEvent)));
                break;
            case hiredynamics:
                refreshEvent.setTypeMyExternalJobs();
                EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshEvent)));
                break;
            case staffmark:
                refreshEvent.setTypeMyRgsJobs();
                EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshEvent)));
                break;
            case rphOnTheGo:
            case gqr:
                refreshEvent.setTypeMyBhJobs();
                EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshEvent)));
                break;
        }
    }

    private void subscribeAvailableRequestUpdateEvent() {
        // subscribeOn moves the subscription work to an io thread, and observeOn delivers events
        // on the main thread because the handler updates views. Errors are only printed. The
        // handler passes false, so every bus update replaces the adapter data.
        Disposable disposable = EventBus.Companion.getInstance().getAvailableRequestsUpdatedEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((event) -> {
                    refreshAvailableRequests(event.getRequests(), false);
                }, Throwable::printStackTrace);
        subscription.add(disposable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment returns to the foreground, the list for the current tab is
        // requested again.
        refreshVisibleSubTab();

        // onPause detaches the adapter, so it is reattached here; this fragment only ever uses the
        // single lazily created adapter.
        if (recyclerView != null && !getAdapter().equals(recyclerView.getAdapter())) {
            recyclerView.setAdapter(getAdapter());
        }

        // The cached available interests are reapplied only when their sub tab is shown and the
        // cache is non-empty; otherwise the adapter is left as it was.
        if (getSelectedSubTab() == AVAILABLE_INTERESTS && availableInterestsSorted != null && availableInterestsSorted.size() > 0) {
            changeAdapterData(availableInterestsSorted);
            setMapAndErrorMessage(availableInterestsSorted);
        }

        // A tab request stored by showSubTab since the last pause is replayed now that the view
        // exists.
        if (changeTabEvent != null) {
            showSubTab(changeTabEvent);
        }
    }

    /**
     * Maps the shown sub tab to a refresh: OFFER posts available, AVAILABLE_INTERESTS posts all
     * available interests, and APPLIED_INTERESTS also refetches job search applications before
     * posting all my interests. Example: in mode BOTH with the interests button pressed and the
     * second tab selected, the key is 3, so both the job search fetch and the my-interests refresh
     * run.
     */
    private void refreshVisibleSubTab() {
        RefreshDataEvent event = new RefreshDataEvent();
        switch (getSelectedSubTab()) {
            case OFFER:
                event.setTypeAvailable();
                break;
            case AVAILABLE_INTERESTS:
                event.setTypeAllAvailableInterests();
                break;
            case APPLIED_INTERESTS:
                if (ConfigInfo.isDynamicJSEnabled()) {
                    presenter.getDynamicJSJobs(requireContext());
                } else {
                    getJobSearchApplications();
                }
                event.setTypeAllMyInterests();
                break;
        }

        EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(event)));
    }

    @Override
    public void onAvailableSessionClicked(AvailableListItem requestItem) {
        if (listener != null) {
            listener.startJobDetailsActivity(requestItem);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscription.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here stops bus updates from reaching views that no longer exist.
        subscription.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView != null) {
            // The adapter and the pending tab event are dropped so onResume can rebuild both; the
            // event is static, so without this it would be replayed on every later resume.
            recyclerView.setAdapter(null);
        }
        changeTabEvent = null;
    }

    @Override
    public void onAvailableRequestsUpdated(List<AvailableListItem> requests, boolean isFromVisibilityAction) {
        hideLoading();
        allAvailableRequests = requests;

        if (!isFromVisibilityAction) {
            changeAdapterData(allAvailableRequests);
        }

        setInterestStatus(false);
        setOfferStatus(true);
        setMapAndErrorMessage(allAvailableRequests);
        updateBadgeNumbers();
    }


    /**
     * The cached list goes to the adapter only while its sub tab is on screen; otherwise it waits
     * for onTabSelected or onResume.
     */
    private void onAvailableInterestUpdated(List<AvailableListItem> requests, boolean isFromVisibilityAction) {
        hideLoading();
        availableInterestsSorted = requests;

        if (getSelectedSubTab() == AVAILABLE_INTERESTS) {
            changeAdapterData(availableInterestsSorted);
            setMapAndErrorMessage(availableInterestsSorted);
        }

        updateBadgeNumbers();
        changeSubTabStatus();
    }

    /**
     * Merges interest results into myInterestsSorted while keeping job search items: every entry
     * that is not a BaseJobSearchItem is dropped and the new results are appended. Example: [job
     * search A, interest X] with results [Y, Z] becomes [A, Y, Z]. An empty result clears the
     * whole list, including job search items.
     */
    private void onMyInterestsUpdated(List<AvailableListItem> requests, boolean isFromVisibilityAction) {
        hideLoading();

        if (requests.size() != 0) {
            if (myInterestsSorted.size() != 0) {
                myInterestsSorted.removeIf(availableListItem -> !(availableListItem instanceof BaseJobSearchItem));
                myInterestsSorted.addAll(requests);
            } else {
                myInterestsSorted.addAll(requests);
            }

        } else {
            myInterestsSorted.clear();
        }

        // With dynamic job search on, the shown applied list is left to the job search path;
        // visibility-triggered updates never swap the adapter.
        if (getSelectedSubTab() == APPLIED_INTERESTS && !isFromVisibilityAction && !ConfigInfo.isDynamicJSEnabled()) {
            changeAdapterData(myInterestsSorted);
            setMapAndErrorMessage(myInterestsSorted);
        }

        updateBadgeNumbers();
    }

    /**
     * Counterpart of onMyInterestsUpdated: old job search items are replaced by the new results.
     * Then every Job whose request carries the external order id of a job search item is removed,
     * so each order is listed once. Example: a job search item with order id 42 and a Job whose
     * request has external id "42" leaves only the job search item.
     */
    private void onExternalJobsUpdated(List<AvailableListItem> requests, boolean isFromVisibilityAction) {
        hideLoading();

        myInterestsSorted.removeIf(availableListItem -> availableListItem instanceof BaseJobSearchItem);
        List<String> externalIdsList = new ArrayList<>();
        myInterestsSorted.addAll(requests);

        for (AvailableListItem availableListItem : myInterestsSorted) {
            if (availableListItem instanceof BaseJobSearchItem) {
                // Ids are compared as strings, so the order id is converted with toString before
                // it is stored.
                externalIdsList.add(((BaseJobSearchItem) availableListItem).getJobOrderId().toString());
            }
        }

        // Only Job entries are checked; items of any other type are kept.
        myInterestsSorted.removeIf(availableListItem -> {
            if (availableListItem instanceof Job) {
                Request request = ((Job) availableListItem).getRequest();
                return externalIdsList.contains(request.getExternalJobOrderId());
            }
            return false;
        });

        if (getSelectedSubTab() == APPLIED_INTERESTS && !isFromVisibilityAction) {
            changeAdapterData(myInterestsSorted);
            setMapAndErrorMessage(myInterestsSorted);
        }


        updateBadgeNumbers();
    }

    /**
     * A null list leaves the map unchanged; the empty message still follows the adapter's current
     * count.
     */
    private void setMapAndErrorMessage(List<AvailableListItem> requestItems) {
        if (availableSessionsMapFragment != null && requestItems != null) {
            availableSessionsMapFragment.setRequests(requestItems);
        }

        updateErrorMessage();
    }

    /**
     * Show/hide the error message when there is no jobs
     */
    private void updateErrorMessage() {
        // Visibility depends on what the adapter holds, not on any cached list, so this must run
        // after the adapter data changes; zero items shows the message.
        if (errorText1 != null) {
            errorText1.setVisibility(getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * All tabs share one adapter; this swaps its content and then re-checks the empty message.
     */
    private void changeAdapterData(List<AvailableListItem> requestItems) {
        getAdapter().setRequests(requestItems);
        updateErrorMessage();
    }

    @Override
    public void showClusteredRequests(List<AvailableListItem> requests) {
        changeAdapterData(requests);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void showRequestDetails(AvailableListItem requestItem) {
        onAvailableSessionClicked(requestItem);
    }

    private void initOfferApplySection() {
        // Case-sensitive switch on the configured mode: BOTH shows the main buttons, APPLY shows
        // only the interests sub tabs, and OFFER shows neither. Any other value matches no case
        // and leaves both containers as they were.
        switch (DataManager.configInfo.getOfferOrApply()) {
            case "BOTH":
                tabContainer.setVisibility(View.VISIBLE);
                innerTabContainer.setVisibility(View.GONE);
                break;
            case "APPLY":
                tabContainer.setVisibility(View.GONE);
                innerTabContainer.setVisibility(View.VISIBLE);
                break;
            case "OFFER":
                tabContainer.setVisibility(View.GONE);
                innerTabContainer.setVisibility(View.GONE);
                break;
        }

        refreshVisibleSubTab();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tags set in onCreateView make the cast unbox 2 or 3; only those two keys swap the
        // list.
        switch ((int) tab.getTag()) {
            case APPLIED_INTERESTS:
                changeAdapterData(myInterestsSorted);
                setMapAndErrorMessage(myInterestsSorted);
                break;
            case AVAILABLE_INTERESTS:
                changeAdapterData(availableInterestsSorted);
                setMapAndErrorMessage(availableInterestsSorted);
                break;
        }

        // Then restyles both sub tabs, refreshes the data for the new sub tab and updates the
        // badges.
        changeSubTabStatus();
        refreshVisibleSubTab();
        updateBadgeNumbers();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // no-op
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // no-op
    }

    /**
     * Relies on both tabs existing with a ProviderSubTabLayout view, as set up in onCreateView;
     * the selected tab is marked active and the other inactive.
     */
    private void changeSubTabStatus() {
        TabLayout.Tab availableInterestsTab = tabLayout.getTabAt(0);
        TabLayout.Tab myInterestsTab = tabLayout.getTabAt(1);

        if (availableInterestsTab.isSelected()) {
            ((ProviderSubTabLayout) availableInterestsTab.getCustomView()).setStatus(true);
        } else {
            ((ProviderSubTabLayout) availableInterestsTab.getCustomView()).setStatus(false);
        }

        if (myInterestsTab.isSelected()) {
            ((ProviderSubTabLayout) myInterestsTab.getCustomView()).setStatus(true);
        } else {
            ((ProviderSubTabLayout) myInterestsTab.getCustomView()).setStatus(false);
        }

    }

    /**
     * OFFER restores the offer list at once and hides the sub tabs. INTEREST only reveals the sub
     * tabs and leaves the list as it is until a sub tab selection or refresh result arrives. Any
     * other value changes nothing here, but the refresh and badge update still run.
     */
    public void changeTab(int selectedTab) {
        switch (selectedTab) {
            case OFFER:
                selectedMainTab = OFFER;
                innerTabContainer.setVisibility(View.GONE);
                changeAdapterData(allAvailableRequests);
                setMapAndErrorMessage(allAvailableRequests);

                break;
            case INTEREST:
                selectedMainTab = INTEREST;
                innerTabContainer.setVisibility(View.VISIBLE);
                break;
        }

        refreshVisibleSubTab();
        updateBadgeNumbers();
    }


    /**
     * Selecting the second tab, when it is not already selected, fires onTabSelected, which shows
     * myInterestsSorted.
     */
    public void showSubmittedIntererests() {
        tabLayout.getTabAt(1).select();
    }

    /**
     * Each sub tab badge shows its interest list's size. The interests button badge shows their
     * sum and the offers badge shows the offer count, and either button badge is hidden at zero.
     * Example: 3 available and 2 applied give sub badges 3 and 2 and a button badge of 5.
     */
    private void updateBadgeNumbers() {
        if (tabLayout != null) {
            if (tabLayout.getTabAt(0) != null && tabLayout.getTabAt(0).getCustomView() != null) {
                ((ProviderSubTabLayout) tabLayout.getTabAt(0).getCustomView()).setBadgeNumber(availableInterestsSorted.size());
            }

            if (tabLayout.getTabAt(1) != null && tabLayout.getTabAt(1).getCustomView() != null) {
                ((ProviderSubTabLayout) tabLayout.getTabAt(1).getCustomView()).setBadgeNumber(myInterestsSorted.size());
            }
        }

        // The badge views are null before onCreateView, so the button badges are skipped until the
        // view is built.
        if (this.isViewReady()) {
            if (allAvailableRequests.isEmpty()) {
                badgeLayoutOfferTab.setVisibility(View.GONE);
            } else {
                badgeLayoutOfferTab.setVisibility(View.VISIBLE);
                badgeTextOfferTab.setText(String.valueOf(allAvailableRequests.size()));
            }

            if (myInterestsSorted.size() + availableInterestsSorted.size() == 0) {
                badgeLayoutInterestTab.setVisibility(View.GONE);
            } else {
                badgeLayoutInterestTab.setVisibility(View.VISIBLE);
                badgeTextInterestTab.setText(String.valueOf(myInterestsSorted.size() + availableInterestsSorted.size()));
            }
        }
    }

    private boolean isViewReady() {
        return (badgeLayoutOfferTab != null && badgeTextOfferTab != null
                && badgeLayoutInterestTab != null && badgeTextInterestTab != null);
    }

    /**
     * Created on first use and then reused across tabs, pause and resume; it captures
     * recyclerView, so it must first be called after that field is set.
     */
    private AvailableJobsAdapter getAdapter() {
        if (availableJobsAdapter == null) {
            availableJobsAdapter = new AvailableJobsAdapter(
                    recyclerView,
                    new ArrayList<>(),
                    SessionManager.getInstance().getSelectedSkills(),
                    SessionManager.getInstance().getSubmissionTrackerSteps(),
                    this);
        }
        return availableJobsAdapter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once when the host does not implement the listener, because item taps and
        // restarts go through it.
        if (context instanceof AvailableSessionInteractionListener) {
            listener = (AvailableSessionInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement AvailableSessionsFragment");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaches this screen from the presenter and drops the host reference, so neither
        // outlives the attachment.
        presenter.removeView();
        listener = null;
    }

    /**
     * Derives the sub tab key from the configured mode. OFFER always gives OFFER. INTEREST or
     * APPLY gives 2 or 3 depending on the selected tab, and APPLY also forces the interests main
     * tab. In other modes the tab decides only while the interests button is active. Example: mode
     * BOTH, selectedMainTab INTEREST and the second tab selected return 3.
     */
    public int getSelectedSubTab() {
        if (DataManager.configInfo.getOfferOrApply().equalsIgnoreCase("OFFER")) {
            return OFFER;
        }

        if (DataManager.configInfo.getOfferOrApply().equalsIgnoreCase("INTEREST") || DataManager.configInfo.getOfferOrApply().equalsIgnoreCase("APPLY")) {
            if (DataManager.configInfo.getOfferOrApply().equalsIgnoreCase("APPLY")) {
                selectedMainTab = INTEREST;
            }

            if (tabLayout.getTabAt(0).isSelected()) {
                return AVAILABLE_INTERESTS;
            } else {
                return APPLIED_INTERESTS;
            }
        }

        // A null tabContainer means the view is not built, so tabLayout is not read and OFFER is
        // returned.
        if (tabContainer != null && selectedMainTab != OFFER) {
            if (tabLayout.getTabAt(0).isSelected()) {
                return AVAILABLE_INTERESTS;
            } else {
                return APPLIED_INTERESTS;
            }
        }

        return OFFER;
    }


    /**
     * The request is saved first so onResume can replay it if the view is not built yet. Once the
     * view is built, this presses the matching main button, and for interests with third tab 1 it
     * also selects the applied sub tab.
     */
    public void showSubTab(ChangeTabEvent event) {
        changeTabEvent = event;
        if (tabContainer != null) {
            switch (event.getSecondaryTab()) {
                case OFFER:
                    setOfferStatus(true);
                    setInterestStatus(false);
                    changeTab(OFFER);
                    break;
                case INTEREST:
                    setInterestStatus(true);
                    setOfferStatus(false);
                    changeTab(INTEREST);
                    if (event.getThirdTab() == 1) showSubmittedIntererests();
                    break;
            }
        }
    }

    /**
     * Passes the currently selected skills to the adapter and the map, then refreshes the badges
     * and the empty message.
     */
    public void updateSortAndFilterOptions() {
        SessionManager instance = SessionManager.getInstance();
        getAdapter().updateSortFilterOptions(instance.getSelectedSkills());

        if (availableSessionsMapFragment != null) {
            availableSessionsMapFragment.updateSortAndFilterOptions();
        }

        updateBadgeNumbers();
        updateErrorMessage();
    }

    @Override
    public int getConcerningRequestId() {
        return -1;
    }

    @Override
    public void onSessionsRequestsUpdated(List<Request> requests) {

    }

    @Override
    public void onSingleRequestUpdated(Request request) {

    }

    @Override
    public void refreshAvailableRequests(List<AvailableListItem> requests, boolean isFromVisibilityAction) {
        onAvailableRequestsUpdated(requests, isFromVisibilityAction);
    }

    @Override
    public void updateAvailableInterests(List<AvailableListItem> requests, boolean isFromVisibilityAction) {
        onAvailableInterestUpdated(requests, isFromVisibilityAction);
    }

    @Override
    public void updateMyInterests(List<AvailableListItem> requests, boolean isFromVisibilityAction) {
        onMyInterestsUpdated(requests, isFromVisibilityAction);
    }

    @Override
    public void updateExternalJobs(List<AvailableListItem> requests, boolean isFromVisibilityAction) {
        onExternalJobsUpdated(requests, isFromVisibilityAction);
    }

    @Override
    public void showError(String message) {
        if (getActivity() != null) {
            ViewUtil.showTempErrorDialog(getActivity(), message);
        }
    }

    @Override
    public void showToast(String message) {
        if (getActivity() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void myExternalJobsFailed() {
        hideLoading();
    }

    @Override
    public void showLoading() {
        // The spinner exists only after onCreateView; each change also re-checks the empty
        // message.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            updateErrorMessage();
        }
    }

    @Override
    public void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            updateErrorMessage();
        }
    }

    public Location getMyCurrentLocation() {
        // Returns null while the map fragment has not been found.
        return availableSessionsMapFragment != null ? availableSessionsMapFragment.getmCurrentLocation() : null;
    }
}
