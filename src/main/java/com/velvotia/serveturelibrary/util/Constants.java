/*
 * Holds the app's shared constant values in one class: string keys under which values are stored,
 * passed and looked up (attribute names, settings names, notification fields and actions, job and
 * user fields), integer request codes, reserved negative attribute IDs, small status numbers,
 * limits and distance conversion factors. Nothing here runs. Every member is a public static final
 * field, so callers read them through the class name and never need an instance. The String and
 * primitive fields set from literals are compile-time constants that javac copies into each class
 * that reads them, so a changed value reaches those classes only when they are rebuilt. The one
 * field that is not such a constant is the boxed Long delay near the end.
 */
package com.velvotia.serveturelibrary.util;

/**
 * Holds only static fields plus the implicit public no-argument constructor, so an instance offers
 * nothing that the class name does not already give.
 */
public class Constants {

    /**
     * Like the other int limits here, this is inlined into every reader at compile time, so a new
     * value needs those readers recompiled as well.
     */
    public static final int MAX_NUMBER_OF_STARTUP = 10;
    /**
     * The only fractional value among the limits. Being a double, comparisons against it follow
     * floating-point rules, so a computed 0.5 may differ from it in the last bit.
     */
    public static final double REQUEST_RANGE = 0.5;
    public static final int BUNDLED_JOB_THRESHOLD = 20;
    /**
     * As a page size of 50, a list of 120 entries splits into three pages of 50, 50 and 20, that
     * is ceil(120 / 50) = 3.
     */
    public static final int SESSIONS_PAGE_SIZE = 50;


    //LIST_TYPES
    public final static String LIST_CHOICES = "list_choices";
    /**
     * Differs from LIST_CHOICES above by a single letter in both the name and the value, so the
     * two keys are easy to mix up yet never match each other.
     */
    public final static String LIST_CHOICE = "list_choice";
    public final static String INTEREST_FLAG = "interest_flag";

    /**
     * This value is mixed case and spelled "Canceled", while the cancellation notification actions
     * further down are upper case and spelled "CANCELLED". String equals is exact about case and
     * spelling, so none of these values matches another.
     */
    public final static String STATUS_CANCELED = "Canceled";
    public static final String ESCALATION_ATTRIBUTE_NAME = "escalation_list";
    public static final String ATTRIBUTE_ID = "attribute_id";

    public static final String PUSH_TYPE = "push_type";
    public final static String INTERPRETER = "interpreter";
    public final static String INTERPRETER_PHOTO = "interpreter_photo";
    public final static String PROVIDER_PHOTO = "provider_photo";
    public final static String INTERPRETER_REVIEW = "interpreter_review";
    public static final String RESOLVED_ATTRIBUTES = "resolved_attribs";
    public final static String CANCEL_ACTION_CANCEL = "cancel_action_cancel";
    public static final String RESOLVED_DYNAMICFIELDS = "resolved_dynamic_fields";
    public static final String RGS_BRAND_ID_KEY = "brandId";
    public static final String RGS_JOB = "rgsJob";
    /**
     * TITLE and MESSAGE hold the same text as NOTIFICATION_TITTLE and NOTIFICATION_MESSAGE further
     * down, so either name of a pair reads and writes the same entry.
     */
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String BUNDLED_REQUEST = "bundled_request";

    //Push info
    public static final String ACTION = "action";
    /**
     * The ACTION, ACTION_HTML and ACTION_URL keys share a prefix but are distinct strings. Reading
     * one of them never returns what was stored under another.
     */
    public static final String ACTION_HTML = "action_html";
    public static final String ACTION_URL = "action_url";
    public static final String REQUEST_IDS = "request_ids";
    public static final String TYPE = "type";
    //job order info
    public final static String JOB_MARKETPLACE_ID = "mkt_id";
    public final static String REQUEST_JOB_POSITION = "request_job_position";
    //Request codes
    public final static int SINGLE_LIST_REQUEST_CODE = 1056;
    /**
     * The request codes in this class are 1049, 1056, 1057, 1058, 1059 (ADVANCED_OPTIONS), 1060,
     * 1232, 1233 and 1711, each used once. A handler that branches on the returned code can only
     * tell results apart while they stay distinct, so a new code must avoid all of them.
     */
    public final static int LOCATION_REQUEST_CODE = 1057;
    public final static int PLACE_REQUEST_CODE = 1058;
    public final static int MULTI_LIST_REQUEST_CODE = 1060;
    public final static int REQUESTER_PICK_LIST_REQUEST_CODE = 1049;
    public final static int FOR_RESULT_RANGE_ACTIVITY = 1711;

    //Notification TYPES
    public final static String NOTIFICATION_ACTION_ORDER_CANCELLED = "ORDERCANCELLED";
    /**
     * Notification action values are upper-case words with no separators. Matching is by exact
     * string, so a payload carrying "OrderAccepted" or "ORDER_ACCEPTED" would match none of them.
     */
    public final static String NOTIFICATION_ACTION_ORDER_ACCEPTED = "ORDERACCEPTED";
    public final static String NOTIFICATION_ACTION_ORDER_REQUEUED = "ORDERREQUEUED";
    public final static String NOTIFICATION_ACTION_ORDER_UPDATED = "ORDERUPDATED";
    public final static String NOTIFICATION_ACTION_SHIFT_CANCELLED = "SHIFTCANCELLED";
    public final static String NOTIFICATION_ACTION_SHIFT_STARTED = "SHIFTSTARTED";
    public final static String NOTIFICATION_ACTION_SHIFT_COMPLETE = "SHIFTCOMPLETE";
    public final static String NOTIFICATION_ACTION_SHIFT_REQUEUED = "SHIFTREQUEUED";
    public final static String NOTIFICATION_ACTION_SHIFT_UPDATED = "SHIFTUPDATED";
    /**
     * These job actions drop the ORDER and SHIFT prefixes used above, and REMOVE_JOB_ACTION keeps
     * ORDER only at its end, so each value has to be copied exactly as written rather than rebuilt
     * from a pattern.
     */
    public final static String ASSIGNED_JOB_ACTION = "ASSIGNEDJOB";
    public final static String REMOVE_JOB_ACTION = "REMOVEJOBORDER";
    public final static String NEW_JOB_ACTION = "NEWJOB";
    public static final String REMOVE_INTEREST_ACTION = "REMOVEINTEREST";
    public static final String PARTNER_ALERT_ACTION = "PARTNERALERT";
    /**
     * Unlike the upper-case action values around it, this one is lower-case snake case, like the
     * keys elsewhere in the class.
     */
    public static final String REQUEUE_FLAG = "requeue_flag";

    //Notification keys
    public static final String NOTIFICATION_MESSAGE = "message";
    /**
     * Shares the value "title" with TITLE, just as NOTIFICATION_MESSAGE shares "message" with
     * MESSAGE.
     */
    public static final String NOTIFICATION_TITTLE = "title";
    public static final String SIMPLE_REMINDER_ACTION = "simple_reminder_action";

    public static final String REQUEST_STATUS_TYPE = "request_status_type";
    public final static String FIELD_ID = "field_id";
    //user login/registration
    public static final String END_DATE_ATTRIBUTE_NAME = "end_date";
    public final static String USERNAME = "username";
    public final static String PASSWORD = "password";
    //Application settings
    public static final String BUILD_NUMBER = "build_number";
    public static final String LAST_AVAILABILITY_POPUP_WEEK = "last_availability_popup_week";
    public static final String FIRST_RUN_AFTER_REG = "availability_is_after_registration";
    /**
     * "firsttimerun" is a different string from FIRST_RUN's "firstrun", so the two flags are
     * stored and read as separate entries.
     */
    public static final String FIRST_TIME_PERMISSION = "firsttimerun";
    //Request attributes
    public final static String OPTIONAL_ATTRIBUTES = "optional_attributes";
    public final static String DAYS_ATTRIBUTE_NAME = "days";
    public final static String START_DATE_ATTRIBUTE_NAME = "start_date";
    public static final String COLOR = "color";
    public static final String NEXT_STEP_COLOR = "next_step_color";
    public static final String NOTIFICATION_CTR = "notification_startup_counter";
    public static final String APP_WELCOME_ATTRS = "welcome_validate";
    public static final String APP_WELCOME_MSG = "welcome_screen_message";
    public static final String APP_WELCOME_TITLE = "welcome_screen_title";
    public static final String SAML_ERROR_KEY = "saml_error";
    /**
     * An int placed among string keys. Its value 1059 sits inside the 1056–1060 request code run
     * and fills the gap between 1058 and 1060.
     */
    public static final int ADVANCED_OPTIONS = 1059;
    //Key used to get current user info
    public static final String USER_PROFILE = "user_profile";
    public static final String USER_STATUS = "user_status";
    public final static String FILE_CUSTOM_ID = "file_custom_id";
    public final static String IMAGE_CUSTOM_ID = "image_custom_id";
    public final static String JOB__INSTANCE_ID = "job_instance_id";
    public final static String JOB_ORDER_ID = "job_order_id";
    public final static String JOB_ID = "job_id";
    public final static String APPLICANT_ID = "ApplicantId";
    public final static String CALL_OFF_WORKER_ATTRIBUTE_NAME = "call_off_worker";
    /**
     * The only key written in dotted form rather than snake case. As with every key, it matches
     * only when compared character for character.
     */
    public static final String KEY_LINKED_USERS = "com.velvotia.avionte.linkedUsers";
    public static final String USER_RESPONSE = "user_response";
    public static final String USER_ID = "user_id";
    public static final String SMART_LINK_CONFIRM = "smart_link_confirm";
    public static final String SMART_LINK_CONFIRMED = "smart_link_confirmed";
    public static final String WORKER_ID = "worker_id";
    public static final String SHOW_JOBSEARCH_SCEEN = "show_job_search_screen";
    public static final String SHOW_INTERCOM_SCEEN = "show_intercom_screen";

    /* SAML */
    public static final String SAML_PARTNER_INFO_PARAM = "mobile_partner_id";
    /**
     * This and SAML_PARTNER_INFO_PARAM above are plain string keys. Like the rest, they hold no
     * values themselves, only the names under which values are found.
     */
    public static final String SAML_PARTNER_INFO_URL = "workn_saml_idp_url";
    /**
     * no user logged in
     */
    public static final int LOGIN_NEVER_LOGGED_IN = -1;
    /**
     * no current login session (wants to know if any user is currently logged in)
     */
    public static final int LOGIN_CURRENTLY_NOT_LOGGED_IN = 0;
    /**
     * is there a current login session? (wants to know if any user is currently logged in)
     */
    public static final int LOGIN_CURRENTLY_LOGGED_IN = 1;


    //reminders limit
    public static final int ACTIVE_REMINDER_LIMIT = 100;

    /**
     * The EXTERNAL_JOB_ keys and BUNDLED_REQUEST are separate strings, so nothing stored under one
     * is visible under another.
     */
    public static final String EXTERNAL_JOB_BRAND_CODE = "external_job_brand_code";
    public static final String EXTERNAL_JOB_BUNDLE = "external_job_bundle";
    //Job Attributes
    public static final String JOB = "job";
    public static final String JOB_EXTRA = "job_extra";
    /**
     * "job_title" here and "jobTitle" in JOB_TITLE on the next line differ in spelling style and
     * are distinct keys. Code must use the one that matches the data it reads.
     */
    public static final String EXTERNAL_JOB_TITLE = "job_title";
    public static final String JOB_TITLE = "jobTitle";
    public static final String APP_VERSION = "app_version";
    public static final String OS_VERSION = "os_version";
    public static final String PACKAGE_NAME = "package_name";
    public static final String VERIFY_MESSAGE = "verified_message";
    /**
     * General name
     */
    public final static String GENERAL_NAME_APP_SETTINGS = "app_settings";
    /**
     * Together with ALREADY_RATED_STATUS_KEY further down, these make up the four values listed in
     * the comment above that constant. Each is a separate lower-case string.
     */
    public static final String NOT_RATED_STATUS_KEY = "not_rated";
    public static final String RATE_LATER_STATUS_KEY = "rate_later";
    public static final String NEVER_RATE_STATUS_KEY = "never_rate";
    public final static String GENERAL_NAME_MARKETPLACE_SCREENERS = "marketplace_screeners";
    public final static String GENERAL_NAME_ON_BOARDING_TRACKER = "hiring_tracker";
    public final static String GENERAL_NAME_JOB_SEARCH_CONFIG = "job_search_config";
    /**
     * Keys with the APP_SETTINGS_ prefix sit under the same naming scheme, but their values carry
     * no common prefix, so the prefix exists only in the Java names.
     */
    public static final String APP_SETTINGS_DISPLAY_DATE = "display_start_date";
    public static final String APP_SETTINGS_REMOVE_SUBMISSION = "remove_submission";
    public static final String APP_SETTINGS_SUBMISSION_TRACKER = "submission_tracker";
    public static final String APP_SETTINGS_SHOW_HIRING_TRACKER_SCREEN = "show_hiring_tracker_screen";
    public static final String APP_SETTINGS_JS_ENABLED = "is_job_search_enabled";
    public static final String APP_SETTINGS_JOB_SEARCH_TIME_DISPLAY = "job_search_time_display";
    public static final String APP_SETTINGS_WORKER_ACCEPT_DECLINE = "worker_accept_decline_changes";
    public static final String APP_SETTINGS_JS_MOBILE_PARTNER_ID = "job_search_mobile_partner_id";
    public static final String APP_SETTINGS_CONTACT_PREFS_ENABLED = "is_contact_preferences_enabled";
    public static final String APP_SETTINGS_IS_REMINDER_ENABLED = "is_reminder_enabled";
    public static final String APP_SETTINGS_APPLY_BUTTON = "apply_button";
    public static final String APP_SETTINGS_APPLY_URL = "apply_url";
    public static final String APP_SETTINGS_CONTACT_BUTTON_METHOD = "contact_button_method";
    /**
     * dashboard Page ID
     */
    public final static String LANDING_PAGE_ID = "landing_page";
    /**
     * Profile Attribute Name
     */
    public static final String PROFILE_IMAGE_ATTRIBUTE_NAME = "profile_picture";
    public static final String PROFILE_IMAGE_DYNAMIC_ATTRIBUTE_NAME = "image_test";
    public static final String DURATION_ATTRIBUTE_NAME = "duration";
    public static final String START_TIME_ATTRIBUTE_NAME = "start_time";
    public static final String DATE_TIME_ATTRIBUTE_NAME = "date_time";
    /**
     * The Java name and the stored value differ here ("max_eta"). Lookups go by the value, so
     * renaming the field is safe but editing the literal is not.
     */
    public static final String START_IN_UNDER_ATTRIBUTE_NAME = "max_eta";
    public static final String TIME_WORKED_ATTRIBUTE_NAME = "service_total_time";
    public static final String LOCATION_ATTRIBUTE_NAME = "location";
    public static final String SKILL_ATTRIBUTE_NAME = "skill";
    /**
     * Three int codes, 0, 1 and 2, compared as plain numbers. Any other int matches none of them.
     */
    public static final int APPROVED_FOR_ALL_TYPES = 0;
    public static final int APPROVED_FOR_SCHEDULED = 1;
    public static final int APPROVED_FOR_NOW = 2;
    /**
     * Others
     */
    public final static String ITEMS = "items";
    /**
     * NEW_PUNCH shares -1 with LOGIN_NEVER_LOGGED_IN, WHEN_ATTRIBUTE_ID and ALL_PROVIDERS_POOL_ID,
     * so a bare -1 means something only once it is known which of these fields it is checked
     * against.
     */
    public final static int NEW_PUNCH = -1;
    public final static String PUNCH_IN = "I";
    /**
     * PUNCH_OUT and PUNCH_SOURCE below both hold "O", so a string comparison cannot tell which of
     * the two was meant, and a switch on strings cannot have both as separate cases.
     */
    public final static String PUNCH_OUT = "O";
    public final static String PUNCH_SOURCE = "O";
    /**
     * Single-letter "Y"/"N" values, compared case-sensitively, so "y" or "n" matches neither.
     */
    public static final String LEAVE_FOR_THE_DAY = "Y";
    public static final String NOT_LEAVE_FOR_THE_DAY = "N";
    public static final String IMAGE_URL = "image_url";
    public static final String BEGIN_TIME = "begin_time";
    public static final String TIME_SHEET_REQUEST = "time_sheet_request";
    public static final String END_TIME = "end_time";
    public static final String ALL_DAY = "all_day";
    /**
     * The only value in the class that contains a space and capital letters, so it is not built
     * like the snake-case keys.
     */
    public static final String ALL_JOBS = "All Jobs";
    public static final String CURRENT_LOCATION = "current_location";
    public static final String ADDRESS = "address";
    public static final String TYPE_PROXIMITY = "proximity";
    /*Push*/
    public static final String ID_FROM_NOTIFICATION = "id_from_notification";
    public static final String DEEP_LINK = "deep_link";
    public static final String PUSH_NOTIFICATION_NAVIGATION = "app_open_using_push";
    public static final String FIRST_RUN = "firstrun";
    public static final String JOB_INSTANCE = "job_instance";
    public static final String REQUEST = "request";
    public static final String REQUESTER_FOR_ATTRIBUTE_NAME = "requested_for";
    public static final String RGS_TOKEN = "RGSToken";
    public static final String DYNAMIC_JS_AUTH_TOKEN = "YOUR_DYNAMIC_JS_AUTH_TOKEN";

    public static final String NUMBER_OF_WORKERS_ATTRIBUTE_NAME = "number_of_workers";

    public static final String START_TIME_REMINDER = "start_time_reminder";
    public static final String END_TIME_REMINDER = "end_time_reminder";

    /**
     * GPS_WARNING_RADIUS and WARNING_RADIUS are distinct keys. Reading one never yields a value
     * stored under the other.
     */
    public static final String GPS_WARNING_RADIUS = "gps_warning_radius";
    public static final String WARNING_RADIUS = "warning_radius";

    public static final String CHOICE_ID = "choice_id";


    /***************/
    /* SIGN IN/OUT */
    /***************/

    public static final String USER_LAST_NAME = "USER_LAST_NAME";
    public static final String USER_FIRST_NAME = "USER_FIRST_NAME";
    public static final String IS_ONBOARDING = "is_onboarding";
    public static final String IS_ONBOARDING_DISMISSED = "is_onboarding_dismissed";

    public static final String USER_CHECKED_IN_REQUEST_ID = "user_checked_in_request_id";

    //Request settings pre shift reminder screen
    public static final String PRE_SHIFT_REMINDER_MINUTES = "pre_shift_reminder_minutes";
    public static final String PRE_SHIFT_REMINDER_ENABLED = "pre_shift_reminder_enabled";
    /**
     * User availability
     */
    public static final String DYNAMIC_PROFILE_LIST = "locationList";
    public static final String WHEN_ATTRIBUTE_NAME = "when";
    /**
     * The reserved negative attribute IDs run from -1 to -7 here and continue with -8 and -9 at
     * TOTAL_TIME_ATTRIBUTE_ID and TOTAL_BREAK_ATTRIBUTE_ID. Each of those values appears only once
     * in that series.
     */
    public static final int WHEN_ATTRIBUTE_ID = -1;
    public static final int DAYS_ID = -3;
    public static final int END_DATE_ID = -2;
    public static final int START_TIME_ID = -4;
    public static final int NUMBER_OF_WORKERS_ID = -5;
    public static final int START_DATE_ID = -6;
    public static final int SELECT_WORKERS_ATTRIBUTE_ID = -7;
    public static final String SELECT_WORKERS_ATTRIBUTE_NAME = "select_workers";
    /**
     * Reuses -1 from WHEN_ATTRIBUTE_ID above but names a different kind of ID, so the two should
     * not be compared with each other.
     */
    public static final int ALL_PROVIDERS_POOL_ID = -1;
    /**
     * Profile and user data
     */
    public static final String DYNAMIC_JS_JOB = "dynamic_js_item";
    /**
     * Keys match by their exact characters as written, so any edit to this literal makes entries
     * already saved under it unreachable.
     */
    public static final String ACCEPTED_JOB_COUNT_KEY = "accpeted_job_count";
    public static final String ATTRIBUTE = "attribute";
    public static final String FIELD = "field";
    public static final String FIRST_LOGIN = "first_login";
    public static final String OFFER_APPLY = "offer_or_apply";
    public static final String BIOGRAPHY_ATTRIBUTE_NAME = "biography";
    public static final String LOCATIONS = "locations";
    public static final String ON_BOARDING_TRACKER_PROFILE_INFO = "ps_hiring_steps";
    /**
     * 100 and PROVIDER_DENIED's 101 are the only three-digit status codes here, each held once.
     */
    public static final int WAITING_FOR_APPROVAL = 100;
    public static final String PLACE_ATTRIBUTE_NAME = "place";
    public static final String ASSIGNMENT_ATTRIBUTE_NAME = "staff_provider_list";
    public static final String TOTAL_TIME_ATTRIBUTE_NAME = "total_time";
    public static final String TOTAL_BREAK_ATTRIBUTE_NAME = "total_break";
    /**
     * These carry on the negative ID series from SELECT_WORKERS_ATTRIBUTE_ID's -7, so the next
     * free value in that series is -10.
     */
    public static final int TOTAL_TIME_ATTRIBUTE_ID = -8;
    public static final int TOTAL_BREAK_ATTRIBUTE_ID = -9;

    /**
     * "job_brand_code", "app_brand_code" and BRAND_CODE's "brandCode" are three separate keys,
     * each matched only by its own spelling.
     */
    public static final String BRAND_CODES_JSON_KEY = "job_brand_code";
    public static final String APPLICATION_BRAND_CODES_JSON_KEY = "app_brand_code";

    public static final String APP_SETTINGS_MANUAL_TIME_ENABLED = "manual_entry_time_enabled";

    public static final String TARGET_LOCATION = "target_location";
    public static final String REQUEST_DATE_TIME_MILLIS = "request_date_time_millis";
    public static final String SERVICE_REQUEST_SUBMISSION = "serviceRequestSubmission";
    /**
     * Declared as a boxed Long, so it is not a compile-time constant and is read at run time.
     * Passing it where a long is expected unboxes it, and comparing it with == against another
     * Long compares object references, not numbers.
     */
    public static final Long LOCATION_SEARCH_IDLE_DELAY = 1000L;
    //not_rated, rate_later, never_rate, already_rated
    public final static String ALREADY_RATED_STATUS_KEY = "already_rated";
    public static final String PROVIDER_APPROVED = "provider_approved";
    public static final String PROVIDER_VETTING_STATUS = "provider_vetting_status";
    public static final String USER_LOCATIONS = "user_locations";
    public static final String LAST_LAT_USER = "lastLat";
    public static final String LAST_LON_USER = "lastLon";
    public static final String IS_STRATUS_LOCATION = "is_stratus_location";
    public static final String APP_IN_FOREGROUND_CTR = "app_in_foreground_counter";
    public static final String APP_RATING_STATUS_KEY = "app_rating_status";
    /**
     * ES_API_TOKEN_KEY and ES_API_TOKEN_EXPIRATION_KEY are distinct keys, so the token and its
     * expiry are kept as two separate entries.
     */
    public static final String ES_API_TOKEN_KEY = "ESApiTokenKey";
    public static final String ES_API_TOKEN_EXPIRATION_KEY = "ESApiTokenExpirationKey";
    public static final String REQUEST_ID = "request_id";
    public static final String REQUEST_LAT_LONG = "request_lat_long";
    /**
     * "CANCEL" and "REMOVE" are upper case like the notification actions but differ from every one
     * of them, so neither matches "ORDERCANCELLED" or "REMOVEJOBORDER".
     */
    public static final String CANCEL_ACTION = "CANCEL";
    public static final String REMOVE_ACTION = "REMOVE";
    public static final String ADMIN_PHONE_ATTRIBUTE_NAME = "admin_phone";
    public static final String CANCEL_MINUTES_THRESHOLD = "cancel_minutes_threshold";

    public static final String APPLY_MESSAGE = "apply_message";
    public static final String MULTI_MARKET_PLACE_ENABLED = "multi_marketplace_enabled";
    public static final String IS_NEW_JOB = "is_new_job";
    public static final String DISTANCE = "distance";

    public static final String REQUIRED = "required";

    public static final String CHANGED_ATTRIBUTES = "changed_attributes";
    public static final String CHANGED_VALUES = "changed_values";
    public static final String RESET_PSW_URL = "reset_pw_url";
    public static final String CURRENT_JOB_INSTANCE_ID = "current_job_instance_id";
    public static final String OPTIONAL_RESOLVED_ATTRIBUTES = "optional_resolved_attributes";
    public final static String TIME_LEFT = "time_left";
    public static final String POSITION_JOB_ATTRIBUTE_NAME = "position_job";
    public static final String REQUEST_ID_LIST = "request_id_list";
    public static final String CHECKIN_NOTIFICATION = "checkin_notification";
    public static final String CHECKOUT_NOTIFICATION = "checkout_notification";
    public static final String ALPHABETICAL_ORDER = "alphabetical_order";
    public static final String REPEAT_SESSION_ATTRIBUTE = "repeat_session";
    public static final String PRE_SHIFT_REMINDER_MINUTES_INITIAL_DATA_KEY = "default_reminder";

    //JOB DETAILS CONSTANTS
    public static final String SELECTED_IDS = "selected_ids";
    public static final String SELECTED_USERS = "selected_users";
    public static final String TIME_WORKED = "time_worked";
    public static final String SILENCE = "silence";
    public static final String SILENCE_SELECTION = "selected_time";
    //CHECKIN/CHECKOUT
    public static final String CHECKIN_RADIUS = "checkin_radius";
    public static final String CHECKIN_RADIUS_BUFFER = "checkin_radius_buffer";
    public static final String CHECKOUT_RADIUS = "checkout_radius";
    public static final String CHECKOUT_RADIUS_BUFFER = "checkout_radius_buffer";
    public static final String CHECKIN_ENABLED = "checkin_enabled";
    public static final String CHECKIN_BUFFER = "checkin_buffer";
    public static final String CHECKIN_GPS_WARNING = "checkin_gps_warning";

    public static final String EARNING_ENABLED = "earning_enabled";
    public static final String FINGERPRINT_ENABLED = "fingerprint_enabled";
    public static final String FINGERPRINT_USER_STAGE = "fingerprint_user_stage";
    public static final String HIDE_ADDRESS = "hide_address";
    public static final String COMMITTED = "committed";
    public static final String APPLIED = "applied";
    public static final String MANUAL_DAYS_OF_WEEK = "manual_days_of_week";
    public static final String DECLINE_LIST = "decline_list";
    /**
     * A prefix rather than a complete key. Concatenating an ID gives the full key, so 42 yields
     * "employee.id.42", and each ID gets its own entry.
     */
    public static final String PREF_KEY_ORDER_ID_LIST_BY_EMPLOYEE_ID_PREFIX = "employee.id.";


    public static final String FLYOVER_WEBVIEW_TITLE = "flyover_webview_title";
    public static final String LOGIN_USERNAME_TITLE = "login_username_title";

    public static final int CHOOSE_IMAGE = 1232;
    public static final int INTENT_CHOOSE_FILE = 1233;
    public static final String APP_NAME = "app_name";

    public static final int POEDITOR_PROJECT_ID = 0;
    public static final String POEDITOR_API_TOKEN = "YOUR_POEDITOR_API_TOKEN";
    public static final String CURRENT_REQUEST_ID = "current_request_id";
    public static final String PEOPLE_NET_AUTH_CODE = "authcode";
    public static final String DECLINED = "declined";
    public static final int PROVIDER_DENIED = 101;
    public static final String ORDER_ID = "orderId";

    public static final String IS_FROM_PUSH = "is_from_push";
    public static final String CURRENCY = "currency";
    public static final int PROXIMITY_ALERT_DEFAULT_RADIUS = 100;
    public static final String PROXMITY_ACTION = "proximity_broadcast";
    public static final String IS_STAFF_WORKER = "is_staff_worker";
    public static final String ADD_REMOVE_PROFILE_PIC_ENABLED = "add_remove_profile_pic_enabled";
    //Conversion units miles to meter and viceversa
    public static final double METER_TO_MILE = 0.000621371192;
    /**
     * Multiply by these factors to convert. Three miles times 1609.34 gives 4828.02 meters, and
     * 1000 meters times METER_TO_MILE gives about 0.6214 miles.
     */
    public static final double MILE_TO_METER = 1609.34;

    /**
     * "brandCode" is camel case, unlike the snake-case brand code keys above, so it is a separate
     * key from them.
     */
    public static final String BRAND_CODE = "brandCode";
    public static final String PRIMARY_OWNER_ID = "primaryOwnerId";
}
