/*
 * Runs the provider's main screen: a three-page ViewPager with custom tab views, a job-search
 * overlay that takes over the pager container, an onboarding panel, a status banner and a popup
 * "more" menu, plus the activities it starts and reads results from. ProviderMainPresenter holds
 * most of the logic; user actions go to it, and it calls back through the IProviderMainScreen and
 * IProviderMainExternalScreen methods implemented here. Flags such as searchMode, firstInit,
 * onBoardingActive and profileStatusViewShouldBeShown are shared across these callbacks and decide
 * what back presses, page changes and profile reloads may show or hide. Lists are refreshed by
 * posting RefreshDataEvent on the shared EventBus, while tab changes and form-button events arrive
 * from it through subscriptions held in one CompositeDisposable. onActivityResult routes every
 * returning screen by its request code.
 */
package com.velvotia.kellynow.provider.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.velvotia.kellynow.R;
import com.velvotia.kellynow.SipApplication;
import com.velvotia.kellynow.accessories.BaseActivity;
import com.velvotia.kellynow.activity.BranchSearchActivity;
import com.velvotia.kellynow.activity.JobDetailsActivity;
import com.velvotia.kellynow.activity.JobSearchDetailsActivity;
import com.velvotia.kellynow.adapter.ProviderPagerAdapter;
import com.velvotia.kellynow.provider.fragment.workflow_list.WorkflowListFragment;
import com.velvotia.kellynow.provider.fragment.workflow_list.adapter.WorkflowListAdapter;
import com.velvotia.kellynow.view.ProfileStatusView;
import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent;
import com.velvotia.serveturelibrary.eventBus.provider.AddReminderEvent;
import com.velvotia.serveturelibrary.eventBus.provider.ChangeTabEvent;
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem;
import com.velvotia.serveturelibrary.jobsearch.model.FilterType;
import com.velvotia.serveturelibrary.jobsearch.model.Workflow;
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSExternalJob;
import com.velvotia.serveturelibrary.jobsearch.screen.MainSearchScreen;
import com.velvotia.serveturelibrary.jobsearch.server.dynamicJS.DynamicJSExternalJob;
import com.velvotia.serveturelibrary.jobsearch.util.JobSearchUtils;
import com.velvotia.serveturelibrary.jobsearch.view.JobSearchFragment;
import com.velvotia.serveturelibrary.model.AvailableListItem;
import com.velvotia.serveturelibrary.model.Credential;
import com.velvotia.serveturelibrary.model.Job;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.Status;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.prism.PrismResponse;
import com.velvotia.serveturelibrary.model.response.GeneralData;
import com.velvotia.serveturelibrary.model.response.InitialDataResponse;
import com.velvotia.serveturelibrary.model.response.MobilePartner;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.onboarding.OnBoardingHeaderLayout;
import com.velvotia.serveturelibrary.onboarding.OnBoardingLayout;
import com.velvotia.serveturelibrary.onboarding.model.OnBoardingMapper;
import com.velvotia.serveturelibrary.onboarding.model.Step;
import com.velvotia.serveturelibrary.provider.SessionManager;
import com.velvotia.serveturelibrary.provider.activity.AvailableSessionsSortFilterActivity;
import com.velvotia.serveturelibrary.provider.activity.FlyoverWebViewActivity;
import com.velvotia.serveturelibrary.provider.fragment.AvailableSessionsFragment;
import com.velvotia.serveturelibrary.provider.model.MoreMenuItem;
import com.velvotia.serveturelibrary.provider.model.ProviderStatus;
import com.velvotia.serveturelibrary.provider.presenter.IProviderMainExternalScreen;
import com.velvotia.serveturelibrary.provider.presenter.IProviderMainScreen;
import com.velvotia.serveturelibrary.provider.presenter.ProviderMainPresenter;
import com.velvotia.serveturelibrary.provider.view.ProviderMoreMenu;
import com.velvotia.serveturelibrary.provider.view.calendar.model.ToggleEvent;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.service.LocationService;
import com.velvotia.serveturelibrary.service.ProviderJobsPushService;
import com.velvotia.serveturelibrary.service.ProviderJobsService;
import com.velvotia.serveturelibrary.util.AppConfig;
import com.velvotia.serveturelibrary.util.AppName;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.Constants;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.DeepLinkHandler;
import com.velvotia.serveturelibrary.util.FirebaseEventLogger;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.NotificationHistoryManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;

import io.intercom.android.sdk.Intercom;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import paystub.com.velvotia.paystublibrary.ui.paylist.PayListActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements several listener and screen interfaces so one instance can serve presenter callbacks,
 * more-menu clicks, workflow-list clicks, available-session callbacks, plain view clicks and the
 * job-search screen. Every callback below runs against the same view fields that initViews fills.
 */
public class ProviderMainActivity extends BaseActivity implements ProviderMoreMenu.MoreMenuClickListener,
        IProviderMainScreen, IProviderMainExternalScreen, WorkflowListAdapter.OnWorkflowClickListener,
        AvailableSessionsFragment.AvailableSessionInteractionListener, View.OnClickListener,
        MainSearchScreen {

    /**
     * Public request code shared by job details, job acceptance and notification launches;
     * onActivityResult answers it by picking a tab and posting a refresh for the selected
     * Available sub tab.
     */
    public final static int JOB_DETAILS_REQUEST_CODE = 137;
    /**
     * Request codes are matched in one if/else chain in onActivityResult, so each value must
     * differ from the others and from ProviderMainPresenter.REQUEST_INVITE, which is tested in the
     * same chain.
     */
    private static final int AUTOCOMPLETE_REQUEST_CODE = 101;
    public static final int NOTIFICATION_REQUEST_CODE = 102;

    private static final int SETTINGS_LOGOUT_REQUEST_CODE = 145;
    /**
     * Used for job-search detail screens; a RESULT_OK on it closes search mode and posts a
     * tab-change event.
     */
    private static final int JOB_SEARCH_BACK = 10;

    private static final int SORT_FILTER_REQUEST_CODE = 144;

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ServiceConnection serviceConnection;
    private ProviderMoreMenu providerMoreMenu;
    private PopupWindow morePopupMenu;
    private ProfileStatusView profileStatusView;
    private MenuItem statusIndicator;
    private MenuItem miCalendarSwitcher;
    private MenuItem miSortFilter;
    private AutoCompleteTextView et_search;
    private RelativeLayout searchContainer;
    private View topBackgound;
    private FrameLayout frameLayout;
    private FrameLayout flyoverFrameLayout;

    /**
     * Makes the second page-change listener skip its refresh on the first page selection after
     * creation; that first selection only clears the flag.
     */
    boolean firstInit = true;
    /**
     * Set by handleIntent from the push extra and read back by the presenter through
     * startedFromNotification().
     */
    boolean startedFromNotification = false;
    boolean isStaffWorker = false;
    boolean isFirstLogin = false;
    /**
     * Filled from each profile response in checkForWelcomeScreen; the welcome data request runs
     * only when this is non-null.
     */
    List<ProfileInfo> profileInfo = null;
    /**
     * Guards showWelcomeScreen so repeated profile reloads on each resume do not build the welcome
     * overlay twice; hideWelcomeScreen clears it.
     */
    boolean isWelcomeScreenShowing = false;
    /**
     * True while the JobSearchFragment overlay is shown. It changes how back presses, profile
     * reloads, workflow screens and the restoring of tabs behave.
     */
    boolean searchMode = false;
    /**
     * True only when the last profile response gave onboarding steps; closeSearchMode reshows the
     * onboarding container only in that case.
     */
    private boolean onBoardingActive;
    /**
     * Remembers whether the status banner belongs on screen, so hideSearchBar and showSearchBar
     * can hide and restore it together with the search bar without showing a banner that was never
     * meant to be visible.
     */
    boolean profileStatusViewShouldBeShown = false;

    private ImageView ivSearch;
    private ImageView btnCloseSearch;
    private TextView textSearch;
    private Button completeFormsButton;
    private AppBarLayout appBarLayout;
    private RelativeLayout mainContanier;

    private ProviderMainPresenter presenter;

    /*Start OnBoarding*/
    private LinearLayout onBoardingContainer;
    private OnBoardingHeaderLayout onBoardingHeaderLayout;
    private OnBoardingLayout onBoardingLayout;
    /*End OnBoarding*/

    // MAIN TABS
    private ProviderPagerAdapter pagerAdapter;



    /**
     * ATTRIBUTES
     */

    private ProviderStatus providerStatus;

    /**
     * API client.
     */
    private GoogleApiClient client;

    /**
     * Last profile passed in by the presenter through setUserProfile.
     */
    private UserProfile userProfile = null;
    /**
     * Created once in initViews and reused for every search session; the focus listener adds it
     * only when it is not already added.
     */
    private JobSearchFragment jobSearchFragment = null;

    /**
     * Holds the EventBus subscriptions and any pending delayForApply timers; onDestroy clears it,
     * which disposes all of them.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    public static final int PERMISSION_REQUESTS = 150;

    /**
     * Marks notifications as read when the activity is opened from one that carries a notification
     * id.
     */
    private final NotificationHistoryManager notificationHistoryManager = new NotificationHistoryManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       // Order matters below: providerMoreMenu and providerStatus must exist before initViews,
       // which uses both. initViews sets up JobSearchFragment once et_search exists, because
       // setCustomColors needs it, and before et_search's own listener replaces the fragment's.
       super.onCreate(savedInstanceState);
        setContentView(R.layout.provider_main_activity);
        // The presenter is built before the more menu because the menu's items come from
        // presenter.getMoreMenuItems().
        presenter = new ProviderMainPresenter(this, this);
        presenter.checkNotificationsAvailability(SipApplication.getSharedPreferences(), this);
        presenter.setUpdateNotificationTimer();
        presenter.checkForDynamicJS();
        providerMoreMenu = new ProviderMoreMenu(this);
        providerMoreMenu.initMoreMenuItems(presenter.getMoreMenuItems());
        // The Pay and Hours item starts hidden, so it stays hidden when there is no initial data
        // or no partner list; the loop below can only turn it on.
        providerMoreMenu.setPayHoursMenuItemVisibility(false);
        if(Config.getInstance().getDefaultInitialDataResponse() != null && Config.getInstance().getDefaultInitialDataResponse().mobilePartners != null) {
            for (MobilePartner partner : Config.getInstance().getDefaultInitialDataResponse().mobilePartners) {
                if (partner.getPartnerId() == 12) {// partnerId 12 is Pay and Hours
                    providerMoreMenu.setPayHoursMenuItemVisibility(true);
                }
            }
        }

        firstInit = true;

        // Both extras are read before initViews, which selects the first tab for staff workers and
        // reads providerStatus to set the availability icon.
        isStaffWorker = getIntent().getBooleanExtra("is_staff_worker", false);
        providerStatus = new ProviderStatus(this, getIntent().getIntExtra("user_status", 0));

        initViews();

        subscribeTabNavigation();
        subscribeToEmployStreamAuthenticatedEvent();
        presenter.subscribeOnSessionRefreshEvent();

        /**
         * Bind to Push Service
         */
        Intent jobsServiceIntent = new Intent(this, ProviderJobsPushService.class);
        // The connection callbacks are empty; the binding only matters for keeping the push
        // service created while this activity is bound. The connection is kept in a field so
        // onDestroy can unbind the same object.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            }
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(jobsServiceIntent, serviceConnection, BIND_AUTO_CREATE);

        /**
         * Start location Service
         */
        Intent locationService = new Intent(this, LocationService.class);
        startService(locationService);

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // The push intent is handled first and then any pending dynamic-link target; handleIntent
        // returns early on a null intent, so a missing deep link target is harmless.
        presenter.checkForLandingPage();

        //handles intent if it's a push notification
        handleIntent(getIntent());
        // handles intent if it's a dynamic link
        handleIntent(DeepLinkHandler.getInstance().getTarget());
        // Active-request checking runs only on normal launches; push launches are routed by
        // handleIntent instead.
        if (!getIntent().getBooleanExtra("is_from_push", false))
            DataManager.checkActiveRequests(this);
        requestPermissions();
        // The search bar starts hidden; setJSVisibility on page selection or the presenter's
        // setJobSearchBarVisibility reveal it.
        searchContainer.setVisibility(View.GONE);

        presenter.sendProfileInfoToFirebase(this, providerStatus);
        presenter.checkForProfileVisibility();
        // Runs after the presenter setup so the reminder setting from initial data can post its
        // event once the rest of the screen exists.
        checkForReminderFlag();

    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        tabLayout = findViewById(R.id.main_tabs);
        viewPager = findViewById(R.id.main_view_pager);

        profileStatusView = findViewById(R.id.profile_status_view);
        et_search = findViewById(R.id.et_search);
        jobSearchFragment = new JobSearchFragment();
        // The four colours are passed in the order the fragment expects: primary, accent, a light
        // primary tint and primary again.
        jobSearchFragment.setCustomColors(et_search, ContextCompat.getColor(this, R.color.js_primary), ContextCompat.getColor(this, R.color.claret),
                ContextCompat.getColor(this, R.color.js_primary_10), ContextCompat.getColor(this, R.color.js_primary));
        ivSearch = findViewById(R.id.iv_search);
        btnCloseSearch = findViewById(R.id.btn_close_search);
        textSearch = findViewById(R.id.tv_search);

        searchContainer = findViewById(R.id.search_bar_container);
        completeFormsButton = findViewById(R.id.btn_complete_forms);
        appBarLayout = findViewById(R.id.app_bar_main);
        mainContanier = findViewById(R.id.rl_main_container);
        topBackgound = findViewById(R.id.v_background);
        frameLayout = findViewById(R.id.container_view_pager);
        flyoverFrameLayout = findViewById(R.id.fl_flyover_page);

        // The app bar gets no elevation and the flyover container a small one, so the flyover page
        // draws above the pager content.
        appBarLayout.setElevation(0);
        flyoverFrameLayout.setElevation(2);
        completeFormsButton.setOnClickListener(this);
        // On the first focus the search fragment is added into the pager container with a
        // back-stack entry, and the tabs, pager and search label are hidden, which puts the screen
        // in search mode. Later focus changes while it is added only clear the text if it
        // literally reads "All Jobs". commitAllowingStateLoss lets the transaction go through even
        // after the activity state has been saved.
        et_search.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (!jobSearchFragment.isAdded()) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .addToBackStack(JobSearchFragment.class.toString())
                        .add(R.id.container_view_pager, jobSearchFragment)
                        .commitAllowingStateLoss();
                viewPager.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
                ivSearch.setVisibility(View.GONE);
                textSearch.setVisibility(View.GONE);
                ImageViewCompat.setImageTintList(btnCloseSearch, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.primary)));
                btnCloseSearch.setAlpha(1);
                frameLayout.bringToFront();
                et_search.setHint("All Jobs");
                searchMode = true;
            } else {
                if(et_search.getText().toString().equals("All Jobs")){
                    et_search.setText("");
                    et_search.setHint("All Jobs");
                }
            }
        });
        // Only the IME done action is handled and consumed; other actions return false so the
        // default handling runs. When the field is empty and the hint is "All Jobs", the hint
        // itself is searched, so clearing the text and pressing done searches "All Jobs";
        // otherwise the typed text is searched.
        et_search.setOnEditorActionListener((textView,actionId,keyEvent) ->{
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if(jobSearchFragment != null){
                    if(et_search.getHint().toString().equals("All Jobs") && et_search.getText().toString().isEmpty()){
                        jobSearchFragment.search(et_search.getHint().toString());
                    }else{
                        jobSearchFragment.search(et_search.getText().toString());
                    }
                    if(et_search.getText().toString().isEmpty()){
                        et_search.setHint("All Jobs");
                    }
                    JobSearchUtils.Companion.hideKeyboard(et_search, ProviderMainActivity.this);
                }
                return true;
            }
            return false;
        });
        // Clears the text and runs an empty search but leaves search mode; leaving search mode
        // happens through closeSearchMode.
        btnCloseSearch.setOnClickListener((View v) -> {
            et_search.getText().clear();
            jobSearchFragment.search("");
        });

        toolbar.setNavigationIcon(null);
        // Menu items can only be looked up after the menu is inflated, so every findItem below
        // depends on this call.
        toolbar.inflateMenu(R.menu.provider_toolbar_menu);

        miCalendarSwitcher = toolbar.getMenu().findItem(R.id.provider_calendar_switcher);
        // Hidden at start because the first tab is selected at start, and the calendar switch
        // belongs to the second tab.
        miCalendarSwitcher.setVisible(false);
        miCalendarSwitcher.setOnMenuItemClickListener(menuItem -> {
            presenter.toggleCalendarMode();
            return true;
        });

        miSortFilter = toolbar.getMenu().findItem(R.id.provider_sort_filter);
        miSortFilter.setOnMenuItemClickListener(item -> {
            presenter.toggleFilterSortMenuItem();
            return true;
        });

        statusIndicator = toolbar.getMenu().findItem(R.id.provider_toolbar_status_indicator);
        // Opens the more popup without its navigation buttons; returning false leaves the event to
        // other handlers.
        statusIndicator.setOnMenuItemClickListener(menuItem -> {
            FirebaseEventLogger.logEvent(this, "prov_status_switch_press", null);
            showMore(false);
            return false;
        });

        MenuItem miSystemSettings = toolbar.getMenu().findItem(R.id.provider_settings);
        miSystemSettings.setOnMenuItemClickListener(menuItem -> {
            // Started for a result so that a RESULT_OK from settings signs the user out in
            // onActivityResult.
            startActivityForResult(new Intent(this, SettingsActivity.class), SETTINGS_LOGOUT_REQUEST_CODE);
            return false;
        });

        MenuItem miProfile = toolbar.getMenu().findItem(R.id.provider_profile);
        miProfile.setOnMenuItemClickListener(menuItem -> {
            startActivity(new Intent(this, ProviderProfileActivity.class));
            return false;
        });

        // Branch search is shown only when the app id maps to one specific AppName value.
        if (AppConfig.Companion.getAppName(Config.getInstance().getAppId()) != AppName.staffmark) {
            providerMoreMenu.setBranchSearchVisibility(false);
        } else {
            providerMoreMenu.setBranchSearchVisibility(true);
        }

        pagerAdapter = new ProviderPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        int color1 = ContextCompat.getColor(this, R.color.primary);
        int color2 = ContextCompat.getColor(this, R.color.unselected_color);

        // First page listener: styles the three custom tab views and shows the menu items that
        // belong to the chosen page. It reads the custom views set further down, so these must
        // exist before any page is selected, and it assumes exactly three tabs.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int page) {

                setJSVisibility(page);

                setHiringTrackerVisibility(page);

                TabLayout.Tab tab1 = tabLayout.getTabAt(0);
                TabLayout.Tab tab2 = tabLayout.getTabAt(1);
                TabLayout.Tab tab3 = tabLayout.getTabAt(2);

                View tab1View = tab1.getCustomView();
                ImageView tab1ImageView = tab1View.findViewById(R.id.tab_layout_icon);
                TextView tab1Text = tab1View.findViewById(R.id.tab_layout_text);

                View tab2View = tab2.getCustomView();
                ImageView tab2ImageView = tab2View.findViewById(R.id.tab_layout_icon);
                TextView tab2Text = tab2View.findViewById(R.id.tab_layout_text);

                View tab3View = tab3.getCustomView();
                ImageView tab3ImageView = tab3View.findViewById(R.id.tab_layout_icon);
                TextView tab3Text = tab3View.findViewById(R.id.tab_layout_text);

                // The switch below sets this item's visibility outright for pages 0, 1 and 2, so
                // for those pages the result depends only on the page.
                miCalendarSwitcher.setVisible(!miCalendarSwitcher.isVisible());

                // The selected tab gets colour1 and its "selected" icon and the others colour2.
                // Page 0 shows sort/filter and the availability indicator, page 1 shows the
                // calendar switcher, and page 2 shows none of the three.
                switch (page) {
                    case 0:
                        tab1ImageView.setImageResource(R.drawable.tab_request_selected);
                        tab2ImageView.setImageResource(R.drawable.tab_seassions);
                        tab3ImageView.setImageResource(R.drawable.tab_home);

                        tab1Text.setTextColor(color1);
                        tab2Text.setTextColor(color2);
                        tab3Text.setTextColor(color2);

                        tab1ImageView.setColorFilter(color1);
                        tab2ImageView.setColorFilter(color2);
                        tab3ImageView.setColorFilter(color2);

                        miSortFilter.setVisible(true);
                        miCalendarSwitcher.setVisible(false);
                        statusIndicator.setVisible(true);
                        break;
                    case 1:
                        tab1ImageView.setImageResource(R.drawable.tab_request);
                        tab2ImageView.setImageResource(R.drawable.tab_sessions_selected);
                        tab3ImageView.setImageResource(R.drawable.tab_home);

                        tab1Text.setTextColor(color2);
                        tab2Text.setTextColor(color1);
                        tab3Text.setTextColor(color2);

                        tab1ImageView.setColorFilter(color2);
                        tab2ImageView.setColorFilter(color1);
                        tab3ImageView.setColorFilter(color2);

                        miSortFilter.setVisible(false);
                        miCalendarSwitcher.setVisible(true);
                        statusIndicator.setVisible(false);
                        break;
                    case 2:
                        tab1ImageView.setImageResource(R.drawable.tab_request);
                        tab2ImageView.setImageResource(R.drawable.tab_seassions);
                        tab3ImageView.setImageResource(R.drawable.tab_home_selected);

                        tab1Text.setTextColor(color2);
                        tab2Text.setTextColor(color2);
                        tab3Text.setTextColor(color1);

                        tab1ImageView.setColorFilter(color2);
                        tab2ImageView.setColorFilter(color2);
                        tab3ImageView.setColorFilter(color1);

                        miSortFilter.setVisible(false);
                        miCalendarSwitcher.setVisible(false);
                        statusIndicator.setVisible(false);
                        break;
                }

                // Entering the sessions page posts a refresh event with no type set.
                if (page == 1){
                    EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(new RefreshDataEvent())));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views must be set
        // after this call or they would be replaced.
        tabLayout.setupWithViewPager(viewPager);

        // The initial styling matches case 0 of the listener, because selecting the adapter's
        // first page does not trigger onPageSelected.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        View mainTabLayout = LayoutInflater.from(this).inflate(R.layout.main_tab_layout, null);
        ImageView imageView1 = mainTabLayout.findViewById(R.id.tab_layout_icon);
        TextView textView1 = mainTabLayout.findViewById(R.id.tab_layout_text);
        imageView1.setImageResource(R.drawable.tab_request_selected);
        textView1.setText(LanguageManager.getInstance().getString(R.string.tabbar_available));
        textView1.setTextColor(color1);
        tab.setCustomView(mainTabLayout);

        tab = tabLayout.getTabAt(1);
        mainTabLayout = LayoutInflater.from(this).inflate(R.layout.main_tab_layout, null);
        ImageView imageView2 = mainTabLayout.findViewById(R.id.tab_layout_icon);
        imageView2.setColorFilter(color2);
        TextView textView2 = mainTabLayout.findViewById(R.id.tab_layout_text);
        imageView2.setImageResource(R.drawable.tab_seassions);
        textView2.setText(LanguageManager.getInstance().getString(R.string.tabbar_sessions));
        textView2.setTextColor(color2);
        tab.setCustomView(mainTabLayout);

        tab = tabLayout.getTabAt(2);
        mainTabLayout = LayoutInflater.from(this).inflate(R.layout.main_tab_layout, null);
        ImageView imageView3 = mainTabLayout.findViewById(R.id.tab_layout_icon);
        imageView3.setColorFilter(color2);
        TextView textView3 = mainTabLayout.findViewById(R.id.tab_layout_text);
        imageView3.setImageResource(R.drawable.tab_home);
        textView3.setText(LanguageManager.getInstance().getString(R.string.tabbar_home));
        textView3.setTextColor(color2);
        tab.setCustomView(mainTabLayout);

        // The icon starts from the status passed in the launch intent; setAvailabilityResult
        // updates it later from the server.
        setProviderStatusView(providerStatus.isAcceptingJobs());

        // Second page listener: reloads the profile status on every page change and, after the
        // first selection, posts a typed refresh. Page 0 picks the type from the Available
        // fragment's sub tab (0 available, 2 all available interests, 3 my interests; any other
        // sub tab leaves the event untyped), page 1 asks for all sessions, and page 2 sends an
        // untyped event.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                presenter.loadProviderProfileInfoStatus(providerStatus);

                if (!firstInit) {
                    RefreshDataEvent event = new RefreshDataEvent();
                    if(position == 0)
                    {
                        // Casts the adapter's first item to AvailableSessionsFragment, so page 0
                        // must stay that fragment.
                        switch (((AvailableSessionsFragment)pagerAdapter.getItem(position)).getSelectedSubTab()){
                            case 0:
                                event.setTypeAvailable();
                                break;
                            case 2:
                                event.setTypeAllAvailableInterests();
                                break;
                            case 3:
                                event.setTypeAllMyInterests();
                                break;
                        }
                    }
                    else if(position == 1)
                    {
                        event.setTypeAllSessions();
                    }

                    EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(event)));
                } else {
                    firstInit = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Staff workers and push launches start on the first tab.
        if (isStaffWorker || getIntent().getBooleanExtra("is_from_push", false))
            tabLayout.getTabAt(0).select();

        textSearch.setText(LanguageManager.getInstance().getString(R.string.js_js));
        /*Start OnBoarding*/
        onBoardingContainer = findViewById(R.id.ll_onboarding_container);

        onBoardingHeaderLayout = findViewById(R.id.onboarding_header);

        onBoardingLayout = findViewById(R.id.onboarding);
        // The layout gets its header here, in onCreate, which always runs before onResume loads
        // profile data and calls setData on it.
        onBoardingLayout.initialise(onBoardingHeaderLayout);
        /*End OnBoarding*/
    }

    @Override
    public void onClick(View v) {
        // The complete-forms button shows the loading bar, then either fetches the applicant id by
        // employee id when none is stored, or goes straight to the workflows. showESWorkFlows
        // hides the loading bar again.
        switch (v.getId()) {

            case R.id.btn_complete_forms:
                showLoadingBar();
                if (DataManager.stringValueWithKey("ApplicantId") == null || DataManager.stringValueWithKey("ApplicantId").isEmpty()) {
                    presenter.getApplicantId(UserAuth.getUserEmployeeId(this));
                }else{
                    presenter.getCorrectWorkFlows();
                }
                break;
        }
    }
    /**Interface method that returns the user's current location from the available sessions fragment.*/
    @Override
    public Location getMyCurrentLocation(){
        // Returns null until the adapter and its Available fragment exist, so callers must handle
        // a missing location.
        if(pagerAdapter != null && pagerAdapter.getAvailableSessionsFragment() != null){
            return pagerAdapter.getAvailableSessionsFragment().getMyCurrentLocation();
        }else{
            return null;
        }
    }

    @Override
    public void setSkillList(List<String> skills){
        // Each call replaces the search field's suggestion adapter with a fresh one built from the
        // given skills.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, skills);
        et_search.setAdapter(adapter);
    }

    @Override
    public void hideSearchBar(){
        // The banner is hidden together with the search bar only when it is meant to be shown;
        // showSearchBar restores it under the same condition.
        searchContainer.setVisibility(View.GONE);
        if(profileStatusViewShouldBeShown){
            profileStatusView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSearchBar(){
        searchContainer.setVisibility(View.VISIBLE);
        if(profileStatusViewShouldBeShown) {
            profileStatusView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A running activity receives later launches here, so push and link intents are handled
        // the same way as at creation.
        handleIntent(intent);
    }

    /**
     * Acts only on push intents or intents with a deepLink extra. The action decides the route:
     * NEWJOB (any case) opens job acceptance, REMOVEINTEREST posts a tab-change event,
     * PARTNERALERT with a URL opens a flyover page, a notification id opens job details by role,
     * and anything else picks a tab. A chosen target activity gets all extras of the incoming
     * intent.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getBooleanExtra("is_from_push", false) || intent.hasExtra("deepLink")) {
            Intent targetIntent = null;
            startedFromNotification = intent.getBooleanExtra("is_from_push", false);

            if (intent.hasExtra("action") && intent.getStringExtra("action").equalsIgnoreCase("NEWJOB"))
                targetIntent = new Intent(this, JobAcceptanceActivity.class);
            else if(intent.hasExtra("action") && intent.getStringExtra("action").equals("REMOVEINTEREST")){
                // The event is handled by subscribeTabNavigation, which switches the main tab and
                // may change the Available sub tab.
                ChangeTabEvent changeTabEvent = new ChangeTabEvent(0, 1, 1);
                EventBus.Companion.getInstance().putChangeTabEvent(changeTabEvent);
            }else if (intent.hasExtra("action") && intent.getStringExtra("action").equals("PARTNERALERT") && intent.hasExtra("action_url")){
                showFlyoverWebView(intent.getStringExtra("action_url"), "", false, false);
            }
            else if (intent.getIntExtra("id_from_notification", -1) != -1) {
                // Requesters and providers get different detail screens for the same notification
                // id.
                if (UserAuth.isRequester(this)) {
                    targetIntent = new Intent(this, JobDetailsActivity.class);
                } else {
                    targetIntent = new Intent(this, ProviderJobDetailsActivity.class);
                }
            } else {
                // With an action that matched none of the cases above the first tab is shown;
                // without one the second tab is shown.
                if(viewPager != null) {
                    if(intent.hasExtra("action")){
                        viewPager.setCurrentItem(0);
                    }else {
                        viewPager.setCurrentItem(1);
                    }
                }
            }
            // A notification id is also marked read, switches to the second tab, and stores the
            // request's status type under app_open_using_push; showPage reads that value to pick a
            // tab and then resets it to 0.
            if (intent.getIntExtra("id_from_notification", -1) != -1){
                String notificationId = String.valueOf(intent.getIntExtra("id_from_notification", -1));
                notificationHistoryManager.setNotificationRead(notificationId);
                viewPager.setCurrentItem(1);
                Request request = Request.getRequestById(intent.getIntExtra("id_from_notification", -1));
                // The stored value is written only when the request is found locally.
                if (request!=null)
                    DataManager.putIntegerValueWithKey("app_open_using_push", request.status.type);
            }

            // An ORDERUPDATED action shows a dialog built from the push title and message instead
            // of starting the target activity.
            if (intent.hasExtra("action") && intent.getExtras().getString("action").equals("ORDERUPDATED")) {
                SipApplication.createPushDialog((String)intent.getExtras().get("title"), (String)intent.getExtras().get("message"), intent.getExtras());
            } else if (targetIntent != null) {
                targetIntent.putExtras(intent);
                // Started for a result so onActivityResult can move to the right tab and refresh
                // the list when the details screen closes.
                startActivityForResult(targetIntent, JOB_DETAILS_REQUEST_CODE);
            }
        }
    }

    /**
     * ACTIVITY LIFECYCLE METHODS
     */

    @Override
    protected void onDestroy() {
        // Resets the onboarding dismissal, so the next creation opens the first pending step
        // again.
        DataManager.putBoolValueWithKey("is_onboarding_dismissed", false);
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        // clear() disposes every subscription and timer, so no EventBus callback or delayed apply
        // reaches this destroyed activity.
        subscriptions.clear();
        hideLoadingBar();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile is fetched on every resume, so the banner, approval flag and onboarding
        // steps follow server changes made while the user was in other screens.
        loadProviderProfileInfoStatus();
    }


    @Override
    public void closeSearchMode() {
        /*Behavior for closing the search mode when user is in search or
         * on Available/Sessions*/
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        ivSearch.setVisibility(View.VISIBLE);
        textSearch.setVisibility(View.VISIBLE);
        if(onBoardingActive) onBoardingContainer.setVisibility(View.VISIBLE);
        searchMode = true;
        searchMode = false;
        searchContainer.setVisibility(View.VISIBLE);

        /* Hide the keyboard if we press back button.*/
        JobSearchUtils.Companion.hideKeyboard(et_search,ProviderMainActivity.this);

        // Clearing focus lets the next tap on the field fire the focus listener again; with the
        // fragment popped below, that listener adds it again.
        et_search.clearFocus();
        et_search.setText("");
        et_search.setHint("");
        textSearch.setText(LanguageManager.getInstance().getString(R.string.js_js));
        btnCloseSearch.setAlpha((float) 0);
        //Reset the filter applied on closing the job search
        jobSearchFragment.clearFilters();
        jobSearchFragment.stopTasks();
        // Pops the entry the focus listener added, which removes the search fragment from the
        // pager container.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void hideKeyBoard() {
        JobSearchUtils.Companion.hideKeyboard(et_search,ProviderMainActivity.this);
    }

    private void loadProviderProfileInfoStatus() {
        // The profile request is sent with no query parameters.
        HashMap<String, Integer> queryParams = new HashMap<>();
        Server.getInstance().getProfileInfo(UserAuth.getAuthToken(this), queryParams).enqueue(new Callback<ProfileInfoResponse>() {
            @Override
            public void onResponse(Call<ProfileInfoResponse> call, Response<ProfileInfoResponse> response) {
                // Retrofit on Android delivers this callback on the main thread, so views are
                // touched directly. Only successful responses are handled; error responses and
                // failures leave the screen as it was.
                if (response.isSuccessful()) {

                    UserProfile userProfile = UserProfile.createFromProfileInfoResponse(response.body());

                    checkForWelcomeScreen(response);

                    // This block runs only while provider_approved reads false. Status 100 or 101
                    // shows the banner and any other status hides it; the approval flag is stored
                    // as true for any status other than denied or waiting for approval.
                    if(!SipApplication.boolValueWithKey("provider_approved")) {
                        int profileStatus = userProfile.getStatus();

                        switch (profileStatus) {
                            case 100:
                            case 101:
                                profileStatusView.setVisibility(View.VISIBLE);
                                profileStatusViewShouldBeShown = true;
                                break;
                            default:
                                profileStatusView.setVisibility(View.GONE);
                                profileStatusViewShouldBeShown = false;
                                break;
                        }
                        profileStatusView.setStatus(profileStatus);
                        boolean isProviderApproved = profileStatus != Constants.PROVIDER_DENIED && profileStatus != Constants.WAITING_FOR_APPROVAL;

                        DataManager.putBoolValueWithKey("provider_approved", isProviderApproved);
                        if (isProviderApproved) {
                            // Once approved, the current accepting-jobs state is sent to the
                            // server through the same path as a switch change.
                            onAcceptingSwitchChanged(providerStatus.isAcceptingJobs());
                        }
                    }

                    /*Start Search Mode Onboarding code*/
                    if(searchMode) return;

                    List<Step> steps;
                    // Create a steps model.
                    GeneralData generalData = Config.getInstance().getSelectedMarketplaceInitialDataResponse().getGeneralName("hiring_tracker");
                    OnBoardingMapper mapper = new OnBoardingMapper(response.body(), generalData);
                    steps = mapper.getWorkflow();
                    // No steps hides the panel and marks onboarding inactive; otherwise the steps
                    // are shown with the presenter handling each step action.
                    if(steps.isEmpty()) {
                        onBoardingActive = false;
                        onBoardingContainer.setVisibility(View.GONE);
                    } else {
                        onBoardingLayout.setData(steps, presenter::onOnBoardingAction);
                        onBoardingActive = true;
                        onBoardingContainer.setVisibility(View.VISIBLE);

                        presenter.checkForYourFormsButton();

                        // After the user has dismissed onboarding in this activity's life, the
                        // dialog stays closed and no step is opened.
                        if(DataManager.boolValueWithKey("is_onboarding_dismissed")) {
                            onBoardingLayout.closeDialog();
                            return;
                        }
                        // Open the first pending step, if any.
                        int index = 0;
                        for (Step step : steps) {
                            if (step.getStatus() == Step.Status.PENDING) {
                                onBoardingLayout.onStepClick(index);
                                return;
                            }
                            index = index + 1;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileInfoResponse> call, Throwable t) {

            }
        });

        // Sent right away, without waiting for the profile response above.
        presenter.updateNotificationSilenceStatus();
    }

    private void checkForWelcomeScreen(Response<ProfileInfoResponse> response) {
        // A true is_first_login extra is saved as first_login, so later resumes still show the
        // welcome screen; without the extra the saved flag is used. hideWelcomeScreen clears both.
        if (getIntent().getExtras() != null) {
            isFirstLogin = getIntent().getExtras().getBoolean("is_first_login", false);
        }
        profileInfo = response.body().getProfileInfo();
        if (!isFirstLogin) {
            isFirstLogin = DataManager.boolValueWithKey("first_login");
        } else
            DataManager.putBoolValueWithKey("first_login", true);

        if (profileInfo != null) {
            if (isFirstLogin) {
                // The welcome data is requested only when the profile has info and this is a first
                // login; showWelcomeScreen's guard keeps repeated requests from stacking overlays.
                presenter.getWelcomeScreenData(profileInfo);
            }
        }
    }

    /**In case if status is true, the "on" availability icon is shown, otherwise the "off" one */
    private void setProviderStatusView(boolean acceptJobs){
        if(acceptJobs){
            statusIndicator.setIcon(R.drawable.availability_on);
        }else{
            statusIndicator.setIcon(R.drawable.availability_off);
        }
    }

    // User is tapping on more.
    private void showMore(boolean state) {
        // The shared menu view is reconfigured each time: navigation buttons per the argument and
        // the jobs switch from the current providerStatus.
        providerMoreMenu.setNavigationButtonsVisible(state);
        providerMoreMenu.setJobsSwitchChecked(providerStatus.isAcceptingJobs());
        // A new PopupWindow is built on every call around the same providerMoreMenu view.
        morePopupMenu = new PopupWindow(providerMoreMenu);
        morePopupMenu.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        morePopupMenu.setFocusable(true);
        morePopupMenu.setTouchable(true);
        // Focusable and outside-touchable with a background drawable set, so a tap outside the
        // popup dismisses it.
        morePopupMenu.setOutsideTouchable(true);
        //noinspection deprecation
        morePopupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_background));
        int[] location = new int[2];
        toolbar.getLocationOnScreen(location);
        // A View can have only one parent, so the menu is detached from the previous popup before
        // this popup shows it.
        if(providerMoreMenu.getParent() != null) ((ViewGroup) providerMoreMenu.getParent()).removeView(providerMoreMenu);
        // Offsets are given in dp and converted with the display density: at density 2.0 the popup
        // sits 40 px from the right and 100 px from the top.
        morePopupMenu.showAtLocation(toolbar, Gravity.TOP | Gravity.RIGHT, (int) (20 * getResources().getDisplayMetrics().density),
                (int) (50 * getResources().getDisplayMetrics().density));
        presenter.initFingerPrintSwitch();
        // The listener is attached after showing, and with each new popup.
        providerMoreMenu.setMoreMenuClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // When the workflow list is visible, the toolbar, pager container and search bar it hid
        // are restored and the workflow status is fetched again. The method does not return here,
        // so the chain below still runs and its final branch can pop the list's back-stack entry.
        WorkflowListFragment workflowListFragment = (WorkflowListFragment) getSupportFragmentManager().findFragmentByTag(WorkflowListFragment.Companion.getTag());
        if(workflowListFragment != null && workflowListFragment.isVisible()) {
            toolbar.setVisibility(View.VISIBLE);
            // The search bar comes back only when the presenter reports no committed future
            // request.
            if(!presenter.getHasCommittedFutureRequest()) {
                searchContainer.setVisibility(View.VISIBLE);
            }
            // Tabs stay hidden if search mode is still active.
            if(!searchMode) {
                tabLayout.setVisibility(View.VISIBLE);
            }
            frameLayout.setVisibility(View.VISIBLE);
            topBackgound.setVisibility(View.GONE);
            presenter.getWorkflowStatus();
        }
        // Each press closes one thing, in order: the popup, then search sub-panels one at a time
        // (city list, category list, filter), then search mode itself, then the onboarding dialog,
        // and only then the default back handling.
        if (morePopupMenu != null && morePopupMenu.isShowing()) {
            morePopupMenu.dismiss();
        }else if(searchMode) {
            if(jobSearchFragment.getCityListOpened()){
                jobSearchFragment.hideCountryList();
            } else if(jobSearchFragment.getCategoryListOpened()){
                jobSearchFragment.hideCategoryList();
            }else if(jobSearchFragment.getFilterOpened()){
                // openFilter is called while the filter is open, so the fragment decides how to
                // close it.
                jobSearchFragment.openFilter();
            } else {
                closeSearchMode();
            }
        } else if(onBoardingLayout.isDialogOpen()){
            onBoardingLayout.closeDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handle change of Switch.
     */
    @Override
    public void onAcceptingSwitchChanged(boolean acceptJobs) {
        // The choice is sent to the presenter and the icon changes at once; setAvailabilityResult
        // later sets it again from the server's answer.
        presenter.setAvailabilityStatus(acceptJobs);

        if(acceptJobs){
            statusIndicator.setIcon(R.drawable.availability_on);
        }else{
            statusIndicator.setIcon(R.drawable.availability_off);
        }
    }


    private void refreshAvailableRequests() {
        // Refreshes only the Available list.
        RefreshDataEvent event = new RefreshDataEvent();
        event.setTypeAvailable();
        EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(event)));
    }

    @Override
    public void onProfileClicked() {
        morePopupMenu.dismiss();
        startActivity(new Intent(this, ProviderProfileActivity.class));
    }

    @Override
    public void onEarningsClicked() {
        morePopupMenu.dismiss();
        startActivity(new Intent(this, EarningsActivity.class));
    }

    @Override
    public void onCommunicationClicked() {
        morePopupMenu.dismiss();
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    public void onSignOutClicked() {
        // Sign out
        presenter.signOutClicked();

        // Clear Intercom
        try {
            Intercom.client().logout();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void showIntercomButton(){
        ImageView intercomButton = findViewById(R.id.iv_chat);
        intercomButton.setVisibility(View.VISIBLE);
        // The chat button is hidden by default in the layout and appears only when the presenter
        // calls this.
        intercomButton.setOnClickListener(v -> Intercom.client().displayMessenger());
    }

    @Override
    public void onReferColleagueClicked() {
        presenter.onReferColleagueClicked();

        // Dismissed only if the popup exists and is open, because the presenter path can run
        // without the menu.
        if (morePopupMenu != null && morePopupMenu.isShowing())
            moreMenuDismiss();
    }

    @Override
    public String getDynamicLink() {
        return getResources().getString(R.string.dynamic_links_domain);
    }

    @Override
    public void showWebView(String htmlContent, boolean shouldShowBullhornTAEheader) {
        // The HTML goes in the action_html extra and the header choice in is_onboarding for the
        // web view activity.
        Intent intent = new Intent(this, FlyoverWebViewActivity.class);
        intent.putExtra("action_html", htmlContent);
        intent.putExtra("is_onboarding", shouldShowBullhornTAEheader);
        startActivity(intent);
    }

    @Override
    public void openExternalBrowser(String link) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(link));
        startActivity(browserIntent);
    }

    @Override
    public void loadHtmlToWebview(String htmlResponse) {
        // The HTML is shown in the base class flyover with a fixed title and the third flag set to
        // true.
        showFlyoverWebView(htmlResponse, "Bullhorn Time and Expense", true, false);
    }

    @Override
    public void startCallIntent(String number) {
        // The base startCallIntent takes no argument, so the number is set in the inherited
        // phoneNumber field first.
        phoneNumber = number;
        super.startCallIntent();
    }

    @Override
    public void startEmailIntent(String email) {
        super.sendEmail(email, "Send email");
    }

    @Override
    public void showWelcomeScreen(String title, String message, List<DynamicField> dynamicFields) {
        // Returns at once while an overlay is already up.
        if (isWelcomeScreenShowing)
            return;

        isWelcomeScreenShowing = true;
        if (dynamicFields.size() > 0) {
            // First, we instantiate the UI.
            FrameLayout welcome = findViewById(R.id.view_welcome_screen);
            welcome.setVisibility(View.VISIBLE);
            welcome.bringToFront();
            TextView welcomeMessage = welcome.findViewById(R.id.welcomeMessage);
            welcomeMessage.setText(message);
            TextView titleMessage = welcome.findViewById(R.id.title);
            titleMessage.setText(title);
            // The dynamic field fragment is declared in the welcome layout and found by id, so
            // that layout must contain it.
            DynamicFieldFragment dynamicFieldFragment = (DynamicFieldFragment) getSupportFragmentManager().findFragmentById(R.id.dynamic_fragment);

            // Next, we setup the dynamic fields.
            final DynamicFieldManager dynamicFieldManager = new DynamicFieldManager(this, dynamicFields, true);
            dynamicFieldFragment.setDynamicFieldManager(dynamicFieldManager);
            Button confirmButton = findViewById(R.id.btn_confirm);
            // Attributes are saved only when no dynamic field reports an error; otherwise the tap
            // does nothing.
            confirmButton.setOnClickListener(v -> {
                if (!dynamicFieldManager.hasDynamicFieldError()) {
                    presenter.saveWelcomeScreenAttributes(dynamicFieldManager.getDynamicFields());
                }
            });
        }
    }

    @Override
    public void hideWelcomeScreen() {
        FrameLayout welcome = findViewById(R.id.view_welcome_screen);
        welcome.setVisibility(View.GONE);
        isWelcomeScreenShowing = false;
        // The first-login state is cleared from the stored key, the intent extra and the saved
        // user response, so checkForWelcomeScreen does not see a first login again on the next
        // resume.
        DataManager.removeDataForKey("first_login");
        getIntent().removeExtra("is_first_login");
        UserResponse userResponse = UserAuth.getUserResponse(this);
        if (userResponse != null) {
            userResponse.setIsFirstLogin(false);
            UserAuth.saveUserResponse(this, userResponse);
        }

    }

    // Landing page here.
    @Override
    public void showPage(ProviderMainPresenter.LANDING_PAGE landingPage) {
        // A stored push status takes priority over the landing page. Status types 1, 2, 5 and 7
        // open the second tab, 3 and 4 the first, and other types keep the current tab; the value
        // is then reset to 0 so it is used once.
        if (DataManager.integerValueWithKey("app_open_using_push") != 0) {
            Status status = new Status(DataManager.integerValueWithKey("app_open_using_push"));
            switch (status.type) {
                case 1:
                case 2:
                    viewPager.setCurrentItem(1);
                    break;
                case 3:
                    viewPager.setCurrentItem(0);
                    break;
                case 4:
                    viewPager.setCurrentItem(0);
                    break;
                case 5:
                    viewPager.setCurrentItem(1);
                    break;
                case 7:
                    viewPager.setCurrentItem(1);
                    break;
                default:

                    break;
            }
            DataManager.putIntegerValueWithKey("app_open_using_push", 0);
            return;
        }
        // The loading bar is shown for every landing page and each branch hides it again.
        showLoadingBar();
        // Captured before the switch so the timer tasks below use this exact fragment.
        final AvailableSessionsFragment availableSessionsFragment = pagerAdapter.getAvailableSessionsFragment();
        switch (landingPage) {
            case OFFERS:
                hideLoadingBar();
                break;
            case AVAILABLE:
               // After 1500 ms on a Timer thread the change is posted to the UI thread, because
               // views may only be touched there; the fragment's offer and interest flags are set
               // before it moves to sub tab 1.
               new Timer().schedule(new TimerTask() {
                   @Override
                   public void run() {
                       ProviderMainActivity.this.runOnUiThread(() -> {
                           availableSessionsFragment.setOfferStatus(false);
                           availableSessionsFragment.setInterestStatus(true);
                           availableSessionsFragment.changeTab(1);
                           hideLoadingBar();
                       });
                   }
               },1500);

                break;
            case SUBMITTED:
                // Same delayed steps as AVAILABLE.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ProviderMainActivity.this.runOnUiThread(() -> {
                            availableSessionsFragment.setOfferStatus(false);
                            availableSessionsFragment.setInterestStatus(true);
                            availableSessionsFragment.changeTab(1);
                            hideLoadingBar();
                        });
                    }
                },1500);
                break;
            case WORK:
                viewPager.setCurrentItem(1);
                hideLoadingBar();
                break;
            case HOME:
                viewPager.setCurrentItem(2);
                hideLoadingBar();
                break;
            default:
                hideLoadingBar();
                break;
        }
    }

    @Override
    public void startPayAndHours(PrismResponse prismResponse) {
        Bundle bundle = new Bundle();
        // The PrismResponse is passed as a Serializable under prism_response.
        bundle.putSerializable("prism_response", prismResponse);
        Intent paystubIntent = new Intent(this, PayListActivity.class);
        paystubIntent.putExtras(bundle);
        startActivity(paystubIntent);
    }

    @Override
    public void onBranchSearchClicked() {
        startActivity(new Intent(this, BranchSearchActivity.class));
    }

    @Override
    public void restartApp() {
        triggerRebirth(this, null);
    }

    @Override
    public void onFingerprintAuthClicked() {
        presenter.fingerprintAuthStateChanged();
    }

    @Override
    public void onPayHoursClicked() {
        morePopupMenu.dismiss();

        // Nothing happens after dismissing when there is no default initial data.
        InitialDataResponse initialDataResponse = Config.getInstance().getDefaultInitialDataResponse();

        if (initialDataResponse != null) {
            initialDataResponse.getApiInfoList();
            List<Credential> credentials = initialDataResponse.getCredentialsForID(2);
            if (credentials != null) {
                UserProfile currentUser = SessionManager.getInstance().getCurrentUser();
                String externalEmployeeId = currentUser != null ? currentUser.getExtEmployeeId() : null;
                String accountsId = null;
                String authToken = null;
                String url = null;
                // Values are picked by field name, ignoring case; if a name repeats, the last
                // value wins.
                for (Credential cred : credentials) {
                    if (cred.getFieldName().equalsIgnoreCase("accountsid")) {
                        accountsId = cred.getFieldValue();
                    }
                    if (cred.getFieldName().equalsIgnoreCase("authtoken")) {
                        authToken = cred.getFieldValue();
                    }
                    if (cred.getFieldName().equalsIgnoreCase("url")) {
                        url = cred.getFieldValue();
                    }
                }

                // All four values must be present, including the current user's external employee
                // id; otherwise an error dialog is shown. These extra keys must match what
                // PayListActivity reads.
                if (accountsId != null && authToken != null && url != null && externalEmployeeId != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("accountsid", accountsId);
                    bundle.putString("authtoken", authToken);
                    bundle.putString("url", url);
                    bundle.putString("ext_epmloyee_id", externalEmployeeId);

                    Intent paystubIntent = new Intent(this, PayListActivity.class);
                    paystubIntent.putExtras(bundle);
                    startActivity(paystubIntent);
                } else {
                    ViewUtil.showTempErrorDialog(this, "Missing credentials to open Pay & Hours feature.");
                }
            } else {
                ViewUtil.showTempErrorDialog(this, "Missing credentials to open Pay & Hours feature.");
            }
        }
    }


    /**
     * OTHER METHODS
     */
    public void startProviderJobDetailsActivity(Request request) {
        Intent providerJobDetailsIntent = new Intent(this, ProviderJobDetailsActivity.class);
        providerJobDetailsIntent.putExtra("request", request);
        // Started for a result so onActivityResult can pick the tab and refresh the list when
        // details close.
        startActivityForResult(providerJobDetailsIntent, JOB_DETAILS_REQUEST_CODE);
    }

    private void subscribeTabNavigation() {
        // Tab changes from anywhere in the app arrive here; they are observed on the main thread
        // because they move the pager. Errors are printed, and an error ends the subscription.
        Disposable subscription = EventBus.Companion.getInstance().getChangeTabEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(changeTabEvent -> {
                    viewPager.setCurrentItem(changeTabEvent.getMainTab());

                    // A secondary tab of -1 or below leaves the Available fragment's sub tab
                    // alone.
                    if(changeTabEvent.getSecondaryTab() > -1) {
                        pagerAdapter.getAvailableSessionsFragment().showSubTab(changeTabEvent);
                    }

                }, Throwable::printStackTrace);

        // Kept in the composite so onDestroy disposes it.
        subscriptions.add(subscription);
    }

    @Override
    public void startJobSearchDetailsActivity(BaseJobSearchItem item) {
        Intent intent = new Intent(this, JobSearchDetailsActivity.class);
        // Opened in apply mode; the item is sent under a key that depends on its type, or only its
        // order id for other job types.
        intent.putExtra("apply", true);

        if (item instanceof RGSExternalJob) {
            intent.putExtra("rgsJob", createBaseJobSearchItem(item));
        } else if (item instanceof DynamicJSExternalJob) {
            intent.putExtra("dynamic_js_item", createBaseJobSearchItem(item));
        } else
            intent.putExtra("externalJobId", item.getOrderId());

        startActivityForResult(intent, JOB_SEARCH_BACK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns are routed by request code. A successful job-search return closes search mode
        // and posts a tab-change event.
        if (requestCode == JOB_SEARCH_BACK) {
            if (resultCode == RESULT_OK) {
                closeSearchMode();
                EventBus.Companion.getInstance().putChangeTabEvent(new ChangeTabEvent(0,1,1));
            }
        } else if (requestCode == JOB_DETAILS_REQUEST_CODE) {
            // With data, a committed result shows the second tab, a result that is not marked
            // applied shows the first, and an applied result keeps the tab. Extras are read
            // without a null check, so callers returning data must include extras.
            if (data != null) {
                if (data.getExtras().getBoolean("committed", false)) {
                    viewPager.setCurrentItem(1);
                } else if(!data.getExtras().getBoolean(getString(R.string.applied), false)){
                    viewPager.setCurrentItem(0);
                }
            }
            // The refresh runs even without data, typed by the Available fragment's selected sub
            // tab; sub tabs other than 0, 2 and 3 send an untyped event.
            RefreshDataEvent refreshDataEvent = new RefreshDataEvent();
            switch (pagerAdapter.getAvailableSessionsFragment().getSelectedSubTab()){
                case 0:
                    refreshDataEvent.setTypeAvailable();
                    break;
                case 2:
                    refreshDataEvent.setTypeAllAvailableInterests();
                    break;
                case 3:
                    refreshDataEvent.setTypeAllMyInterests();
                    break;
            }
            EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshDataEvent)));
        }
        else if (requestCode == SETTINGS_LOGOUT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A successful settings return signs out: the pending deep link is dropped so it
                // is not replayed, the login screen starts and this activity finishes.
                DeepLinkHandler.getInstance().clearTarget();
                startLoginActivity();
                finish();
            }
        }
         else if (requestCode == NOTIFICATION_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                viewPager.setCurrentItem(1);
            }
        }
        else if (requestCode == SORT_FILTER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // New sort or filter settings go to the presenter, which can call
                // updateSortAndFilterOptions.
                presenter.onSortFilterCriteriaChanged();
            }
        }
        else if (requestCode == ProviderMainPresenter.REQUEST_INVITE) {
            if (resultCode == RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                for (String id : ids) {
                    Log.d("ProviderMainActivity", "onActivityResult: sent invitation " + id);
                }
            } else {
                // Sending failed or it was canceled
                Log.e("ProviderMainActivity", "Failed to send invite(s).");
            }
        }
        else if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if(data != null) {
                    try {
                        // The place is used only when it has coordinates; its coordinates go to
                        // the search fragment as the selected location, with the field's text as
                        // its label, followed by an address filter update.
                        Place place = Autocomplete.getPlaceFromIntent(data);
                        Location location = new Location("");
                        if (place.getLatLng() != null) {
                            location.setLatitude(place.getLatLng().latitude);
                            location.setLongitude(place.getLatLng().longitude);
                            if(et_search.getText().toString().isEmpty()){
                                et_search.setHint("All Jobs");
                            }
                            jobSearchFragment.setSelectedPlace(et_search.getText().toString(), location);
                            jobSearchFragment.filterModified(FilterType.SEARCH_ADDRESS, null);
                        }
                    } catch (IllegalArgumentException e) {
                        // When the place cannot be read from the result, the exception is
                        // recorded, together with the typed place name if the selected_place extra
                        // holds one.
                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        crashlytics.recordException(e);
                        Place place = data.getParcelableExtra("selected_place");
                        if (place != null) {
                            crashlytics.log("Places API were not able to generate place for this typed in address:" + place.getName());
                        }
                    }
                }
            }
        }
        if (requestCode == JOB_DETAILS_REQUEST_CODE && data != null && data.getExtras().getBoolean("committed", false)) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public List<Request> getMyRequests() {
        // Sessions come straight from ProviderJobsService rather than from this screen's state.
        return ProviderJobsService.getAllSessions();
    }


    /**
     * Change icon of Calendar.
     *
     * @param modeIsList
     */
    @Override
    public void changeCalendarIcon(boolean modeIsList){
        miCalendarSwitcher.setIcon(modeIsList ? R.drawable.ic_view_list_white_24dp : R.drawable.ic_today_white);
    }

    /**
     * Set visibility of hiring tracker
     *
     * @param position
     */
    @Override
    public void setHiringTrackerVisibility(int position) {
        // A null hiring-tracker setting leaves visibility as it is. OPPORTUNITIES and WORK show
        // the whole onboarding container only on tabs 0 and 1, HOME shows just the header on tab
        // 2, and ALL always shows the header.
        if (presenter.getHiringTracker() != null) {
            switch (presenter.getHiringTracker()) {
                case OPPORTUNITIES:
                    if (position == 0)
                        onBoardingContainer.setVisibility(View.VISIBLE);
                    else
                        onBoardingContainer.setVisibility(View.GONE);
                    break;
                case WORK:
                    if (position == 1)
                        onBoardingContainer.setVisibility(View.VISIBLE);
                    else
                        onBoardingContainer.setVisibility(View.GONE);
                    break;
                case HOME:
                    if (position == 2)
                        onBoardingHeaderLayout.setVisibility(View.VISIBLE);
                    else
                        onBoardingHeaderLayout.setVisibility(View.GONE);
                    break;
                case ALL:
                    onBoardingHeaderLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Post calendar mode toggle event.
     *
     * @param isList
     */
    @Override
    public void postToggleEventOnBus(boolean isList){
        // Calendar fragments pick up the list or calendar mode from this event on the bus.
        EventBus.Companion.getInstance().putToggleEvent(new ToggleEvent(isList));
    }

    @Override
    public void showNotificationDisabledStatus() {
        // Sets the banner to status 102 and marks it as shown, so search-bar toggles keep it
        // visible.
        profileStatusView.setStatus(102);
        profileStatusView.setVisibility(View.VISIBLE);
        profileStatusViewShouldBeShown = true;
    }

    @Override
    public void hideNotificationDisabledStatus() {
        profileStatusView.setVisibility(View.GONE);
        profileStatusViewShouldBeShown = false;
    }

    @Override
    public void setNotificationDisabledStatusVisible(){
        // Only shows the banner; unlike showNotificationDisabledStatus it leaves
        // profileStatusViewShouldBeShown unchanged.
        profileStatusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setNotificationStatus(int status) {
        profileStatusView.setStatus(status);
    }

    @Override
    public void changeAcceptingSwitch(boolean isAccepting) {
        // Goes through the same path as a user switch change, so the server is also updated.
        onAcceptingSwitchChanged(isAccepting);
    }

    @Override
    public void moreMenuDismiss() {
        // Assumes the popup was created by showMore first.
        morePopupMenu.dismiss();
    }

    @Override
    public void showFingerprintAuthInMenu() {
        providerMoreMenu.setFingerprintSwitchVisibility(true);
    }

    @Override
    public void showSortFilterScreen() {
        Intent intent = new Intent(this, AvailableSessionsSortFilterActivity.class);
        startActivityForResult(intent, SORT_FILTER_REQUEST_CODE);
    }

    @Override
    public void updateSortAndFilterOptions() {
        pagerAdapter.getAvailableSessionsFragment().updateSortAndFilterOptions();
    }

    @Override
    public void setAvailabilityResult(boolean available) {
        // The confirmed value is stored in providerStatus, which showMore reads for the switch
        // state. Becoming available also refreshes the Available list.
        providerStatus.setIsAcceptingJobs(available);
        setProviderStatusView(available);
        if (available)
            refreshAvailableRequests();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void setUserProfile(UserProfile userProfile, int attempt) {
        this.userProfile = userProfile;

        // A nonzero orderId extra means the screen was opened to apply for a job. With an external
        // employee id the presenter applies at once; without one the profile is fetched again
        // every 2 seconds.
        if (getIntent().getLongExtra("orderId", 0) !=0){
            if(userProfile.getExtEmployeeId() != null) {
                Long orderId = getIntent().getLongExtra("orderId", 0);
                String jobTitle = getIntent().getStringExtra("jobTitle");
                presenter.applyForJob(orderId, jobTitle, userProfile.getExtEmployeeId(), getIntent().getStringExtra("brandCode"));
            } else  {
                // The "applying" loader is shown only if no loading dialog is already on screen.
                if(getLoadingDialog() == null || (getLoadingDialog() != null && !getLoadingDialog().isShowing())) {
                    showLoadingBar(LanguageManager.getInstance().getString("js_wait_while_applying"));
                }
                // Each retry passes attempt + 1 to delayForApply. If the first call passes 0,
                // there are up to 10 retries, about 20 seconds, before the loader is hidden and
                // the missing-id message shown.
                if(attempt < 10) {
                    delayForApply(attempt + 1);
                } else {
                    hideLoadingBar();
                    showMissingIdMessage();
                }
            }
        }

        // Workflow status is fetched only once the profile has an external employee id.
        // userProfile must not be null here.
        if(userProfile.getExtEmployeeId() != null) {
            presenter.getWorkflowStatus();
        }
    }


    @Override
    public boolean startedFromNotification() {
        return startedFromNotification;
    }

    /**
     * Start {@link JobSearchDetailsActivity}, {@link JobAcceptanceActivity} or {@link ProviderJobDetailsActivity}.
     *
     * @param item the {@link AvailableListItem} that we are starting the activity for.
     */
    @Override
    public void startJobDetailsActivity(AvailableListItem item) {
        // Job-search items open the job-search details screen. Dynamic items are marked applied
        // and return early, and other types also carry submission and candidate ids. Plain jobs
        // open job acceptance; anything else opens request details.
        if (item instanceof BaseJobSearchItem) {
            Intent jobSearchIntent = new Intent(this, JobSearchDetailsActivity.class);
            if (item instanceof RGSExternalJob)
                jobSearchIntent.putExtra("rgsJob", createBaseJobSearchItem((BaseJobSearchItem) item));
            else if (item instanceof DynamicJSExternalJob) {
                jobSearchIntent.putExtra("dynamic_js_item", createBaseJobSearchItem((BaseJobSearchItem) item));
                jobSearchIntent.putExtra("applied", true);
                ProviderMainActivity.this.startActivityForResult(jobSearchIntent, JOB_SEARCH_BACK);
                return;
            }
            else
                jobSearchIntent.putExtra("externalAppliedJob", ((BaseJobSearchItem) item).getOrderId());
            jobSearchIntent.putExtra("externalAppliedJob", ((BaseJobSearchItem) item).getOrderId());
            jobSearchIntent.putExtra("jobSubmissionId", ((BaseJobSearchItem) item).getJobSubmissionId());
            jobSearchIntent.putExtra("candidateId", ((BaseJobSearchItem) item).getCandidateId());
            startActivityForResult(jobSearchIntent, JOB_SEARCH_BACK);
        } else if (item.isJob()) {
            Intent providerJobAcceptanceIntent = new Intent(this, JobAcceptanceActivity.class);
            if (item instanceof Job) {
                providerJobAcceptanceIntent.putExtra("job_extra", item.getJobId());
                providerJobAcceptanceIntent.putExtra("job_instance_id", item.getJobInstanceId());
                // Requires the job to have at least one request; the first request's status type
                // (8 or not) and applied flag are passed on.
                providerJobAcceptanceIntent.putExtra("interest_flag", ((Request) ((Job) item).getAllRequest().get(0)).getStatusType() == 8);
                providerJobAcceptanceIntent.putExtra("is_applied", ((Request) ((Job) item).getAllRequest().get(0)).isApplied());
            }
            startActivityForResult(providerJobAcceptanceIntent, JOB_DETAILS_REQUEST_CODE);
        } else {
            startProviderJobDetailsActivity(item.getRequest());
            // Logged after the screen starts, only for plain request items.
            FirebaseEventLogger.logEvent(getContext(), "prov_request_view_press", null);
        }
    }

    /**
     * The setters act on the same object that was passed in, and that object is returned. For
     * dynamic items the region comes from the location's state, so their location must not be
     * null.
     */
    private BaseJobSearchItem createBaseJobSearchItem(BaseJobSearchItem item) {
        BaseJobSearchItem rgsJob = item;
        rgsJob.setPayRate(item.getPayRate());
        rgsJob.setMunicipality(item.getMunicipality());
        rgsJob.setPostalCode(item.getPostalCode());
        rgsJob.setJobTitle(item.getJobTitle());
        rgsJob.setDescription(item.getJobDescription());
        rgsJob.setStartDate(item.getStartDate());
        rgsJob.setOrderId(item.getOrderId());
        rgsJob.setBrandCode(item.getBrandCode());
        rgsJob.setLatLong(item.getLatLong());
        rgsJob.setRGSDepartment(item.getRGSDepartment());
        if (item instanceof DynamicJSExternalJob) {
            rgsJob.setRegion(((DynamicJSExternalJob) item).getLocation().getState());
        }

        return item;
    }


    /**
     * Delays the event for two seconds to wait for profile to load.
     */
    public void delayForApply(final int attempt) {
        // A 2-second timer on the io scheduler; its tick calls presenter.getUserProfile with the
        // attempt on the main thread. It is added to the composite, so onDestroy cancels a pending
        // retry.
        subscriptions.add(Observable.timer(2000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(tick -> presenter.getUserProfile(attempt))
                .subscribe());
    }

    private void showMissingIdMessage() {
        // The message names the selected marketplace, so one must be selected.
        Toast.makeText(this, getString(R.string.job_search_apply_error_contact,Config.getInstance().getSelectedMarketplace().getName()), Toast.LENGTH_LONG).show();
    }

    public void showAvailabilityPopup() {
        // Only "yes" sets availability to true; "no" just closes the dialog.
        ViewUtil.showAlertDialog(this, LanguageManager.getInstance().getString("provider_availability_title"),
                LanguageManager.getInstance().getString("provider_availability_description"),
                LanguageManager.getInstance().getString("general_yes"), LanguageManager.getInstance().getString("general_no"), () -> {
                    if (presenter != null)
                        presenter.putUserAvailability(true);
                }, null);
    }

    @Override
    public void startPlacesActivity() {
        // Set the fields to specify which types of place data to return after the user has made a selection.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS);
        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
                .build(this);
        // The overlay result comes back in onActivityResult under AUTOCOMPLETE_REQUEST_CODE.
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
    }

    @Override
    public void onMoreMenuItemClicked(MoreMenuItem item) {
        morePopupMenu.dismiss();
        // Items without a menu type open their link in a flyover titled with the item's title.
        // Typed items go to the employee portal or to the presenter, and any other type does
        // nothing after dismissing.
        if(item.getMenuType() == null) {
            showFlyoverWebView(item.getLink(), item.getTitle(), false, false);
        } else {
            switch (item.getMenuType()) {
                case EmployeePortal:
                    initEmployeePortal(item);
                    break;
                case BullhornTimeExpense:
                    presenter.getBullhornTimeAndExpenseHtml();
                    break;
            }
        }
    }

    @Override
    public void onWorkflowClick(Workflow workflow) {
        // The workflow list is popped before the presenter asks for the workflow's authentication
        // URL.
        getSupportFragmentManager().popBackStack();
        presenter.getWorkflowAuthenticationUrl(workflow);
    }

    @Override
    public void setWorkflowButtonVisibility(boolean isSubmitted, String title) {
        // While the button is shown the toolbar title is cleared to make room; the button text is
        // set in both cases.
        if (isSubmitted) {
            completeFormsButton.setVisibility(View.VISIBLE);
            toolbar.setTitle(null);
        } else {
            completeFormsButton.setVisibility(View.GONE);
            toolbar.setTitle(getString(R.string.app_name));
        }

        completeFormsButton.setText(title);
    }

    @Override
    public void showWorkflowList(List<Workflow> workflows) {
        // Search mode is closed first so its fragment entry is popped before the workflow list
        // entry is added.
        if (searchMode)
            closeSearchMode();
        WorkflowListFragment workflowListFragment = WorkflowListFragment.Companion.newInstance(workflows);
        // Added with the tag onBackPressed uses to find it, inside the flyover container, with
        // slide animations for entering and popping.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down, R.anim.slide_in_up, R.anim.slide_out_down)
                .addToBackStack(WorkflowListFragment.Companion.getTag())
                .add(R.id.fl_flyover_page, workflowListFragment, WorkflowListFragment.Companion.getTag())
                .commit();
        // The main chrome is hidden while the list is up; onBackPressed and showESWorkFlows
        // restore it.
        toolbar.setVisibility(View.GONE);
        searchContainer.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);
        topBackgound.setVisibility(View.VISIBLE);
    }

    @Override
    public void setESWorkflowButtonVisibility(Boolean visible, String string) {
        if (visible) {
            // Same as setWorkflowButtonVisibility, but it also toggles the onboarding panel's own
            // button.
            onBoardingLayout.setButtonVisible(true);
            completeFormsButton.setVisibility(View.VISIBLE);
            toolbar.setTitle(null);
        } else {
            onBoardingLayout.setButtonVisible(false);
            completeFormsButton.setVisibility(View.GONE);
            toolbar.setTitle(getString(R.string.app_name));
        }

        completeFormsButton.setText(string);
    }

    @Override
    public void showESWorkFlows(String authToken, String workFlowUrl, boolean shouldMarkAsReadOnComplete) {
        // Restores the chrome hidden by showWorkflowList; tabs come back only outside search mode.
        toolbar.setVisibility(View.VISIBLE);
        if(!searchMode) {
            tabLayout.setVisibility(View.VISIBLE);
        }
        frameLayout.setVisibility(View.VISIBLE);
        topBackgound.setVisibility(View.GONE);
        // The token and the stored applicant id are appended as a query string, so for a
        // workFlowUrl "form" the URL becomes "form?verified=1&access_token=T&applicant_id=A"; this
        // assumes the URL has no query string of its own.
        super.showFlyoverWebView(
                workFlowUrl + "?verified=1&access_token=" + authToken + "&applicant_id=" + DataManager.stringValueWithKey("ApplicantId"),
                getString(R.string.employ_your_form),
                false, shouldMarkAsReadOnComplete);
        // Hides the loading bar that the complete-forms click showed.
        hideLoadingBar();
    }

    @Override
    public void onJobApplySuccessfull() {
        // Removing the job extras stops a later setUserProfile call from applying again.
        getIntent().removeExtra("orderId");
        getIntent().removeExtra("jobTitle");
    }

    @Override
    public void setJobSearchBarVisibility(boolean visible) {
        if(visible) {
            searchContainer.setVisibility(View.VISIBLE);
        } else {
            searchContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void ramFullRestartApp() {
        restartApp();
    }

    @Override
    public void setAvailabilityIconStatus(boolean isAvailable) {
        if(isAvailable){
            statusIndicator.setIcon(R.drawable.availability_on);
        }else{
            statusIndicator.setIcon(R.drawable.availability_off);
        }
    }

    @Override
    public void initEmployeePortal(MoreMenuItem item) {
        MobilePartner employeePortalPartner = null;
        // Takes the partner with id 4, the last one if several match. The default initial data and
        // its partner list must exist.
        for (MobilePartner mobilePartner : Config.getInstance().getDefaultInitialDataResponse().mobilePartners) {
            if (mobilePartner.getPartnerId() == 4) {
                employeePortalPartner = mobilePartner;
            }
        }
        if (employeePortalPartner != null) {
            // Reads the nested maps that Gson produced from the partner info. Every key used must
            // be present, since toString is called on each value.
            LinkedTreeMap<String, Object> authInfo = (LinkedTreeMap<String, Object>) employeePortalPartner.getPartnerInfo().get("auth_info");
            String url = authInfo.get("url").toString();
            LinkedTreeMap<String, Object> params = (LinkedTreeMap<String, Object>) authInfo.get("params");
            String clinicianId = params.get("clinicianId").toString();
            String clientSecret = params.get("clientSecret").toString();
            String grantType = params.get("grantType").toString();
            String clientId = params.get("clientId").toString();
            // The current user must be set, because its external employee id is sent as the
            // provider id.
            String providerId = SessionManager.getInstance().getCurrentUser().getExtEmployeeId();
            String accessUrl = employeePortalPartner.getPartnerInfo().get("access_url").toString();
            presenter.authorizeWithEmployeePortal(url, grantType, clientId, clientSecret, providerId, item, accessUrl);
        }
    }

    private void requestPermissions() {
        // The request runs when any of the listed permissions is missing; the result is not
        // handled in this activity.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.READ_CALENDAR,
                            Manifest.permission.WRITE_CALENDAR,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    PERMISSION_REQUESTS
            );
        }
    }

    private void setJSVisibility(int position) {
        // A null setting leaves the search bar as it is. OPPORTUNITIES shows it only on tab 0,
        // HOME only on tab 2, and BOTH on every tab.
        if (presenter.getJobSearchVisibility() != null)
            switch (presenter.getJobSearchVisibility()) {
                case OPPORTUNITIES:
                    if (position == 0)
                        searchContainer.setVisibility(View.VISIBLE);
                    else
                        searchContainer.setVisibility(View.GONE);
                    break;
                case HOME:
                    if (position == 2)
                        searchContainer.setVisibility(View.VISIBLE);
                    else
                        searchContainer.setVisibility(View.GONE);
                    break;
                case BOTH:
                    searchContainer.setVisibility(View.VISIBLE);
                    break;
            }
    }

    @Override
    public void showApplyVideo() {

    }

    @Override
    public void hideApplyVideo() {

    }

    @Override
    public void hideProfileIcon(){
        // Hides the toolbar's profile shortcut.
        toolbar.getMenu().findItem(R.id.provider_profile).setVisible(false);
    }

    private void checkForReminderFlag(){
        InitialDataResponse initialDataResponse;
            // Multi-marketplace apps read the selected marketplace's settings; others read the
            // default initial data.
            if(Config.getInstance().isMultiMarketplace()){
                initialDataResponse = Config.getInstance().getSelectedMarketplaceInitialDataResponse();
            }else{
                initialDataResponse = Config.getInstance().getDefaultInitialDataResponse();
            }
        if (initialDataResponse != null && initialDataResponse.getGeneralName("app_settings") != null) {
            String json = initialDataResponse.getGeneralName("app_settings").getData_content();
            Type type = new TypeToken<LinkedTreeMap<String, Object>>() {}.getType();
            // Gson parses the app_settings JSON into a map, turning JSON booleans into Boolean
            // values for the cast below.
            LinkedTreeMap<String, Object> settings = new Gson().fromJson(json, type);
            // Only an explicit false disables reminders: the preference is stored as false and an
            // AddReminderEvent(false) is posted. A missing key or true changes nothing.
            if(settings.get("is_reminder_enabled") != null && !(boolean)settings.get("is_reminder_enabled")){
                DataManager.putBoolValueWithKey("pre_shift_reminder_enabled", false);
                EventBus.Companion.getInstance().putAddReminderEvent(new AddReminderEvent(false));
            }
        }
    }

    private void subscribeToEmployStreamAuthenticatedEvent() {
        // Each employ-stream authentication event shows the complete-forms button with the "your
        // form" label; the event is observed on the main thread because it changes views.
        Disposable subscription = EventBus.Companion.getInstance().getEmployStreamAuthenticatedEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(employStreamAuthenticatedEvent -> setESWorkflowButtonVisibility(true, getString(R.string.employ_your_form))
                        , Throwable::printStackTrace);
        subscriptions.add(subscription);
    }
}
