package com.velvotia.kellynow.requester.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velvotia.kellynow.R;
import com.velvotia.kellynow.SipApplication;
import com.velvotia.kellynow.accessories.BaseActivity;
import com.velvotia.kellynow.activity.RequesterCommunicationsActivity;
import com.velvotia.kellynow.activity.RequesterJobDetailsActivity;
import com.velvotia.kellynow.adapter.MainActivityFragmentPagerAdapter;
import com.velvotia.kellynow.view.ProfileStatusView;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent;
import com.velvotia.serveturelibrary.eventBus.RequestCreatedEvent;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.StratusLocation;
import com.velvotia.serveturelibrary.model.response.LocationsResponse;
import com.velvotia.serveturelibrary.requester.activity.MultiListActivity;
import com.velvotia.serveturelibrary.requester.presenter.MainPresenter;
import com.velvotia.serveturelibrary.requester.screen.IMainScreen;
import com.velvotia.serveturelibrary.requester.view.RequesterMoreMenu;
import com.velvotia.serveturelibrary.service.RequesterJobsService;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.LanguageManager;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class defines main screen of Requester mode, where several tabs available.
 */
public class MainActivity extends BaseActivity implements IMainScreen, RequesterMoreMenu.MoreMenuClickListener {
    public static final String APP_TAG = "MainActivity";

    public static final int SESSION_FILTER_REQUEST_CODE = 500;

    /**
     * These indices follow the adapter's page order: shifts 0, jobs 1, and verify 2 only when
     * isVerifyTabEnabled.
     */
    private final int SHIFT_TAB = 0, JOBS_TAB = 1, VERIFY_TAB = 2;
    List<StratusLocation> stratusLocations;

    private MainActivityFragmentPagerAdapter pagerAdapter;
    private MainPresenter presenter;

    private Toolbar toolbar;
    private ProgressBar progressBar;
    private MenuItem filterIcon;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View jobsTabView;
    private View shiftsTabView;
    private View verifyTabView;
    private ImageView jobsTabicon;
    private TextView jobsTabText;
    private ImageView shiftsTabicon;
    private TextView shiftsTabText;
    private ImageView verifyTabicon;
    private TextView verifyTabText;
    private ProfileStatusView profileStatusView;

    private boolean isVerifyTabEnabled;

    private PopupWindow morePopupMenu;
    private RequesterMoreMenu moreMenu;

    /**
     * View's onCreate event
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        stratusLocations = getIntent().getParcelableArrayListExtra("user_locations");
        presenter = new MainPresenter(this);
        presenter.checkNotificationsAvailability(SipApplication.getSharedPreferences(), this);

        // Read once, this flag decides whether the verify views are inflated and whether the
        // adapter gets a third page. When it is false the verify fields stay null, so every use of
        // them is guarded by this flag.
        isVerifyTabEnabled = presenter.containsVerifyTab();

        progressBar = (ProgressBar)findViewById(R.id.progress_bar);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));

        tabLayout = findViewById(R.id.main_tabs);
        tabLayout.setTabTextColors(getResources().getColor(android.R.color.darker_gray), getResources().getColor(R.color.primary));

        profileStatusView = findViewById(R.id.profile_status_view);

        viewPager = findViewById(R.id.main_view_pager);

        //Custom menu
        toolbar.inflateMenu(R.menu.requester_main_menu);
        moreMenu = new RequesterMoreMenu(this);
        moreMenu.setMoreMenuClickListener(this);
        morePopupMenu = new PopupWindow(moreMenu);
        morePopupMenu.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background drawable, so a tap outside the popup
        // or the back key closes it.
        morePopupMenu.setFocusable(true);
        morePopupMenu.setTouchable(true);
        morePopupMenu.setOutsideTouchable(true);
        morePopupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_background));

        presenter.initFingerPrintSwitch();

        //Tab layout
        jobsTabView = LayoutInflater.from(this).inflate(R.layout.main_tab_layout, null);
        jobsTabicon = jobsTabView.findViewById(R.id.tab_layout_icon);
        jobsTabText = jobsTabView.findViewById(R.id.tab_layout_text);

        shiftsTabView = LayoutInflater.from(this).inflate(R.layout.tab_shifts, null);
        shiftsTabicon = shiftsTabView.findViewById(R.id.tab_shift_icon);
        shiftsTabText = shiftsTabView.findViewById(R.id.tab_shift_text);

        if(isVerifyTabEnabled) {
            verifyTabView = LayoutInflater.from(this).inflate(R.layout.tab_verify, null);
            verifyTabicon = verifyTabView.findViewById(R.id.tab_verify_icon);
            verifyTabText = verifyTabView.findViewById(R.id.tab_verify_text);
        }

        toolbar.getMenu().findItem(R.id.requester_toolbar_overflow).setOnMenuItemClickListener(item -> {
            showMore();
            return false;
        });
        filterIcon = toolbar.getMenu().findItem(R.id.requester_toolbar_filter);
        filterIcon.setOnMenuItemClickListener(item -> {
            presenter.onFilterIconClicked();
            return false;
        });

        // The adapter is built from the same flag as the inflated tab views, so its page count
        // matches the custom views set in setUpTabs.
        pagerAdapter = new MainActivityFragmentPagerAdapter(getSupportFragmentManager(), isVerifyTabEnabled);

        viewPager.setAdapter(pagerAdapter);

        // Tabs exist only after this call creates them from the adapter, which is why setUpTabs
        // runs further down.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every case sets all three tabs, so exactly one shows the selected styling. The
                // selected tab also decides the filter icon and the more-menu switches.
                // setVerifyTab does nothing when the verify tab is disabled.
                switch (position) {
                    case JOBS_TAB:
                        setJobsTab(true);
                        setShiftTab(false);
                        setVerifyTab(false);
                        break;
                    case SHIFT_TAB:
                        setJobsTab(false);
                        setShiftTab(true);
                        setVerifyTab(false);
                        break;
                    case VERIFY_TAB:
                        setJobsTab(false);
                        setShiftTab(false);
                        setVerifyTab(true);
                        break;
                }

                // Index 1 is the jobs tab. Each time it is selected, a single RefreshDataEvent is
                // posted, wrapped in a list.
                if(position == 1)
                    EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(new RefreshDataEvent())));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //Tabs initialization
        setUpTabs();
        presenter.getPlaces();
        presenter.setUpdateNotificationTimer();
        presenter.sendProfileInfoToFirebase();

        // The jobs tab is the default selection. A push or a recognised action extra below may
        // move the selection to another tab.
        tabLayout.selectTab(tabLayout.getTabAt(1));

        // A push carrying a notification id opens the verify tab and jumps to a time period. -1 is
        // the default meaning no id. Without the verify tab, the push is not acted on here.
        if(getIntent().getBooleanExtra("is_from_push", false)) {
            if(getIntent().getIntExtra("id_from_notification", -1) != -1) {
                if (isVerifyTabEnabled) {
                    viewPager.setCurrentItem(2);
                    pagerAdapter.getMainVerifyFragment().navigateToTimePeriod();
                }
            }
        }

        if (getIntent().hasExtra("action")) {
            String action = getIntent().getStringExtra("action");
            // Unlisted actions keep the jobs tab. Shift completion or start opens verify when it
            // exists, otherwise the shifts tab at index 0.
            switch (action) {
                case "ORDERREQUEUED":
                case "ORDERACCEPTED":
                case "SHIFTREQUEUED":
                    tabLayout.selectTab(tabLayout.getTabAt(1));
                    break;
                case "SHIFTCOMPLETE":
                case "SHIFTSTARTED":
                    if (isVerifyTabEnabled) {
                        tabLayout.selectTab(tabLayout.getTabAt(2));
                    } else {
                        tabLayout.selectTab(tabLayout.getTabAt(0));
                    }
                    break;
            }
        }
    }

    /**
     * Method initialize tabs icons and texts
     */
    private void setUpTabs() {
        TabLayout.Tab jobsTab = tabLayout.getTabAt(1);
        jobsTabicon.setImageResource(R.drawable.tab_jobs);
        // The jobs tab starts tinted as selected. The other tabs keep their plain icons until the
        // first page change restyles them.
        jobsTabicon.getDrawable().setColorFilter(ColorUtil.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        jobsTabText.setTextColor(getResources().getColor(R.color.primary));
        jobsTabText.setText(LanguageManager.getInstance().getString("tabbar_jobs"));
        if (jobsTab != null)
            jobsTab.setCustomView(jobsTabView);

        TabLayout.Tab shiftsTab = tabLayout.getTabAt(0);
        shiftsTabicon.setImageResource(R.drawable.tab_seassions);
        shiftsTabText.setText(LanguageManager.getInstance().getString(R.string.tabbar_sessions));
        if (shiftsTab != null)
            shiftsTab.setCustomView(shiftsTabView);

        if(isVerifyTabEnabled) {
            TabLayout.Tab verifyTab = tabLayout.getTabAt(2);
            verifyTabicon.setImageResource(R.drawable.tab_verify);
            verifyTabText.setText(LanguageManager.getInstance().getString(R.string.tabbar_verify));
            if (verifyTab != null)
                verifyTab.setCustomView(verifyTabView);
        }

    }

    /**
     * Method set up Jobs tab Icon and Text color
     * @param isSelected flag whether the tab is selected
     */
    private void setJobsTab(boolean isSelected) {
        if (isSelected) {
            jobsTabicon.setImageResource(R.drawable.tab_jobs_selected);
            jobsTabText.setTextColor(getResources().getColor(R.color.primary));

            // The filter applies to sessions only, so the jobs tab hides it along with both
            // verify-only switches.
            filterIcon.setVisible(false);
            moreMenu.setShowVerifiedJobOrdersSwitchVisibility(false);
            moreMenu.setShowCancelledShifts(false);

        } else {
            jobsTabicon.setImageResource(R.drawable.tab_jobs);
            jobsTabicon.getDrawable().setColorFilter(ColorUtil.getUnselectedColor(), PorterDuff.Mode.SRC_IN);
            jobsTabText.setTextColor(getResources().getColor(R.color.unselected_color));
        }


    }

    /**
     * Method set up Shifts tab Icon and Text color
     * @param isSelected flag whether the tab is selected
     */
    private void setShiftTab(boolean isSelected) {
        if (isSelected) {
            shiftsTabicon.setImageResource(R.drawable.tab_sessions_selected);
            shiftsTabText.setTextColor(getResources().getColor(R.color.primary));


            // The filter icon is shown only on the shifts tab, where it opens the session filter
            // screen.
            filterIcon.setVisible(true);
            moreMenu.setShowVerifiedJobOrdersSwitchVisibility(false);
            moreMenu.setShowCancelledShifts(false);

        } else {
            shiftsTabicon.setImageResource(R.drawable.tab_seassions);
            shiftsTabicon.getDrawable().setColorFilter(ColorUtil.getUnselectedColor(), PorterDuff.Mode.SRC_IN);
            shiftsTabText.setTextColor(getResources().getColor(R.color.unselected_color));
        }
    }

    /**
     * Method set up Verify tab Icon and Text color
     * @param isSelected flag whether the tab is selected
     */
    private void setVerifyTab(boolean isSelected) {
        // The verify views exist only when the tab is enabled. With it disabled this method
        // changes nothing, not even the filter icon or menu switches.
        if(isVerifyTabEnabled) {
            if (isSelected) {
                verifyTabicon.setImageResource(R.drawable.tab_verify_selected);
                verifyTabText.setTextColor(getResources().getColor(R.color.primary));

                filterIcon.setVisible(false);
                moreMenu.setShowVerifiedJobOrdersSwitchVisibility(true);
                moreMenu.setShowCancelledShifts(true);

            } else {
                verifyTabicon.setImageResource(R.drawable.tab_verify);
                verifyTabicon.getDrawable().setColorFilter(ColorUtil.getUnselectedColor(), PorterDuff.Mode.SRC_IN);
                verifyTabText.setTextColor(getResources().getColor(R.color.unselected_color));
            }
        }
    }

    /**
     * Method show more menu
     */
    private void showMore() {
        // The 20 and 50 offsets are in dp, converted to pixels by density. At density 2.0 the
        // popup sits 40px from the right and 100px from the top.
        morePopupMenu.showAtLocation(toolbar, Gravity.TOP | Gravity.RIGHT, (int) (20 * getResources().getDisplayMetrics().density), (int) (50 * getResources().getDisplayMetrics().density));
    }

    /**
     * Method change showVerifiedJobOrders visibility
     * @param isVisible flag whether the menu item is visible
     */
    public void showVerifiedJobOrders(boolean isVisible) {
        moreMenu.setShowVerifiedJobOrdersSwitchVisibility(isVisible);
    }

    /**
     * Method passes the show verified job orders flag to the verify tab
     * @param isShown flag whether verified job orders are shown
     */
    @Override
    public void onShowVerifiedJobOrders(boolean isShown) {
        // The verify fragment can be null when there is no verify tab or it has not been created
        // yet, so both switch callbacks check it first.
        if (pagerAdapter.getMainVerifyFragment() != null)
            pagerAdapter.getMainVerifyFragment().setShowVerifiedJobOrders(isShown);
    }

    /**
     * Method passes the show cancelled shifts flag to the verify tab
     * @param isShown flag whether cancelled shifts are shown
     */
    @Override
    public void onShowCancelledShifts(boolean isShown) {
        if (pagerAdapter.getMainVerifyFragment() != null)
            pagerAdapter.getMainVerifyFragment().setShowCancelledShifts(isShown);
    }

    /**
     * Closes the more menu or the verify search bar before leaving the screen
     */
    @Override
    public void onBackPressed() {
        // The jobs fragment always gets handleBack, whichever branch runs below. Back then closes
        // the popup first, then the verify search bar, and leaves the screen only when neither is
        // open.
        pagerAdapter.getMainJobsFragment().handleBack();
        if (morePopupMenu != null && morePopupMenu.isShowing()) {
            morePopupMenu.dismiss();
        } else if (pagerAdapter.getMainVerifyFragment() != null && pagerAdapter.getMainVerifyFragment().getSearchBarOpened()) {
            pagerAdapter.getMainVerifyFragment().hideSearchBar();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Method gets locations
     * @return list of stratus locations
     */
    public List<StratusLocation> getStratusLocations() {
        return stratusLocations;
    }

    /**
     * Method gets pager adapter
     * @return main activity pager adapter
     */
    public MainActivityFragmentPagerAdapter getPagerAdapter() {
        // This returns the adapter installed on the pager in onCreate, the same one held in
        // pagerAdapter.
        return (MainActivityFragmentPagerAdapter) viewPager.getAdapter();
    }

    /**
     * Call after onCreate immediately before the activity becomes
     * visible to the user.
     */
    @Override
    protected void onResume() {
        presenter.updateNotificationSilenceStatus();

        if (pagerAdapter.getMainVerifyFragment() != null)
            pagerAdapter.getMainVerifyFragment().successfulVerify();

        super.onResume();
    }

    /**
     * Method hide progress view
     */
    @Override
    public void hideLoadingBar() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Method show progress view
     */
    @Override
    public void showLoadingBar() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Method gets requester jobs
     * @return list of requester jobs
     */
    @Override
    public List<Request> getMyRequests() {
        return RequesterJobsService.getRequests();
    }

    /**
     * Method show notification disabled status
     */
    @Override
    public void showNotificationDisabledStatus() {
        profileStatusView.setStatus(102);
        profileStatusView.setVisibility(View.VISIBLE);
    }

    /**
     * Method hide notification disabled status
     */
    @Override
    public void hideNotificationDisabledStatus() {
        profileStatusView.setVisibility(View.GONE);
    }

    /**
     * Method start RequesterCommunicationsActivity
     */
    @Override
    public void startCommunicationsActivity() {
        Intent intent = new Intent(this, RequesterCommunicationsActivity.class);
        startActivity(intent);
    }

    /**
     * Method show finger print authorization in more menu
     */
    @Override
    public void showFingerprintAuthInMenu() {
        moreMenu.setFingerprintSwitchVisibility(true);
    }

    /**
     * Method post RequestCreatedEvent
     * @param request instance of customer requests object
     */
    @Override
    public void postRequestCreatedEvent(Request request) {
        EventBus.Companion.getInstance().putRequestCreatedEvent(new RequestCreatedEvent(request));
    }

    /**
     * Start requester job details activity by tap from list
     * @param request requester job request
     */
    @Override
    public void startRequesterJobDetails(Request request) {
        Intent intent = new Intent(this, RequesterJobDetailsActivity.class);
        intent.putExtra("request", request);
        startActivity(intent);
    }

    /**
     * Moves the pager to the sessions tab and optionally resets the session filter
     * @param resetFilter reset filter flag
     */
    @Override
    public void moveToSessions(boolean resetFilter) {
        viewPager.setCurrentItem(SHIFT_TAB);

        if (resetFilter) {
            // Null is passed as the reset value for the session status filter.
            pagerAdapter.getMainSessionsFragment().setSessionStatusFilter(null);
        }
    }

    /**
     * Goes back and lets the jobs tab handle a created job
     */
    @Override
    public void moveToJobsReport() {
        // Back is handled first, so the popup or search bar closes (or the screen is left) before
        // the jobs fragment is told about the created job.
        onBackPressed();
        pagerAdapter.getMainJobsFragment().handleJobCreated();
    }

    /**
     * Method start filter activity
     */
    @Override
    public void showSessionFilterActivity() {
        Intent intent = new Intent(this, MultiListActivity.class);
        // The current filter is copied into an ArrayList because putParcelableArrayListExtra
        // accepts only that type.
        intent.putParcelableArrayListExtra("items", new ArrayList<>(pagerAdapter.getMainSessionsFragment().getSessionStatusFilter()));
        intent.putExtra("title", LanguageManager.getInstance().getString(R.string.session_filter_title));
        startActivityForResult(intent, SESSION_FILTER_REQUEST_CODE);
    }

    /**
     * Applies the session status filter chosen in the filter activity.
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode The integer result code returned by the child activity
     *                   through its setResult().
     * @param data An Intent, which can return result data to the caller
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is read only on RESULT_OK for the filter request, so cancelling the filter
        // screen keeps the current filter.
        if (resultCode == Activity.RESULT_OK && requestCode == SESSION_FILTER_REQUEST_CODE) {
            ArrayList sessionStatusFilter = data.getParcelableArrayListExtra("list_choice");
            pagerAdapter.getMainSessionsFragment().setSessionStatusFilter(sessionStatusFilter);
        }
    }

    /**
     * Communication menu item clicked handler
     */
    @Override
    public void onCommunicationClicked() {
        morePopupMenu.dismiss();
        presenter.communicationsMenuItemClicked();
    }

    /**
     * Sign out menu item clicked handler
     */
    @Override
    public void onSignOutClicked() {
        presenter.signOut(this);
        // The presenter signs out first. An Intercom logout failure is only recorded to
        // Crashlytics and does not interrupt sign-out.
        try {
            Intercom.client().logout();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Fingerprint authorisation turned on menu item clicked handler
     */
    @Override
    public void onFingerprintAuthClicked() {
        presenter.fingerprintAuthStateChanged();
    }

    @Override
    public void useLocations(LocationsResponse locationsResponse) {

    }
}
