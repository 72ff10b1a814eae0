/*
 * Keeps app configuration in two places: fields filled from the parsed response, and the key-value
 * store behind DataManager, which save() copies those fields into. Most getters read the store
 * rather than the fields, so they reflect the last save() and not this instance until save() has
 * run; getCurrencyType, getCheckinRadius, getCheckinGpsWarning and isSmartLinkConfirmEnabled read
 * the fields directly. Cancel actions take the same route through saveCancelAction and are rebuilt
 * from the store on each lookup. The static methods read JSON app settings from the "app_settings"
 * general data of an InitialDataResponse held by Config, and also keep per-order smart link
 * confirmation flags in the store.
 */
package com.velvotia.serveturelibrary.model.response;

import com.google.gson.Gson;
import com.velvotia.serveturelibrary.jobsearch.server.dynamicJS.DynamicJSFilter;
import com.velvotia.serveturelibrary.util.AppConfig;
import com.velvotia.serveturelibrary.util.AppName;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConfigInfo {

    /**
     * The -1 and false defaults are what save() writes for any field left unset, so readers of the
     * store see -1 or false for those keys.
     */
    private int checkoutRadius = -1;
    private int warningRadius = -1;
    private boolean hideAddress = false;
    private int checkinRadiusBuffer = -1;
    private boolean earningEnabled = false;
    private int checkinBuffer = -1;
    private boolean checkinEnabled = false;
    private String checkinGpsWarning = "WARNING";
    private int checkoutRadiusBuffer = -1;
    private int checkinRadius = -1;
    private String currencyType;
    private String offerOrApply;
    private int cancelMinutesThreshold = -1;
    private int gpsWarningRadius = -1;
    private boolean smart_link_confirm = false;

    public static List<DynamicJSFilter> dynamicJSFilters;

    public int getCheckoutRadius() {
        return DataManager.integerValueWithKey("checkout_radius");
    }

    public int getWarningRadius() {
        return DataManager.integerValueWithKey("warning_radius");
    }

    public int getCheckinRadiusBuffer() {
        return DataManager.integerValueWithKey("checkin_radius_buffer");
    }

    public int getCheckinBuffer() {
        return DataManager.integerValueWithKey("checkin_buffer");
    }

    public int getCheckoutRadiusBuffer() {
        return DataManager.integerValueWithKey("checkout_radius_buffer");
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public int getCheckinRadius() {
        return checkinRadius;
    }

    public boolean isHideAddress() {
        return DataManager.boolValueWithKey("hide_address");
    }

    /**
     * Depends only on which app the current Config app id maps to, not on any stored or parsed
     * setting; it is true for one specific AppName.
     */
    public boolean isSuperHideAddress(){
        return AppConfig.Companion.getAppName(Config.getInstance().getAppId()) == AppName.gospindle;
    }

    public boolean isEarningEnabled() {
        return DataManager.boolValueWithKey("earning_enabled");
    }

    public boolean isCheckinEnabled() {
        return DataManager.boolValueWithKey("checkin_enabled");
    }

    public boolean isSmartLinkConfirmEnabled() {
        return smart_link_confirm;
    }

    /**
     * The key is the order id as decimal text, so 42 gives "42", with false when nothing is
     * stored. setSmartLinkConfirmed writes into the same key space, so setSmartLinkConfirmed(true,
     * "42") makes isSmartLinkConfirmed(42) return true.
     */
    public static boolean isSmartLinkConfirmed(int orderId){
        return DataManager.boolValueWithKey(orderId + "", false);
    }

    /**
     * Appending "" turns the request number into the key as it is; a null requestNumber becomes
     * the key "null".
     */
    public static void setSmartLinkConfirmed(boolean isConfirmed, String requestNumber){
        DataManager.putBoolValueWithKey(requestNumber + "", isConfirmed);
    }

    public String getCheckinGpsWarning() {
        return checkinGpsWarning;
    }

    public String getOfferOrApply() {
        return DataManager.stringValueWithKey("offer_or_apply");
    }

    public int getCancelMinutesThreshold() {
        return DataManager.integerValueWithKey("cancel_minutes_threshold");
    }

    public int getGpsWarningRadius() {
        return DataManager.integerValueWithKey("gps_warning_radius");
    }

 /**
  * Filled from the parsed response and used only by saveCancelAction; lookups never read it back,
  * they go through the stored keys.
  */
 private List<CancelRequestAction> cancelAction;

    /**
     * Stores each action under "<action>_time_start" and "<action>_time_end". Stores nothing
     * when cancelAction is null. Only the names REQUEUE, CANCEL and NONE are read back by
     * getCancelAction().
     */
    private void saveCancelAction() {
        if (cancelAction == null) {
            return;
        }
        for (CancelRequestAction action : cancelAction) {
            DataManager.putIntegerValueWithKey(action.getAction() + "_time_start", action.getTimeStart());
            DataManager.putIntegerValueWithKey(action.getAction() + "_time_end", action.getTimeEnd());
        }
    }

    /**
     * Always builds exactly three entries, REQUEUE, CANCEL and NONE in that order, from the stored
     * keys, whether or not save() stored them; any other action name saved by saveCancelAction is
     * not returned here.
     */
    private List<CancelRequestAction> getCancelAction() {
        List<CancelRequestAction> cancelRequestActions = new ArrayList<>();
        CancelRequestAction requeue = new CancelRequestAction();
            requeue.setAction("REQUEUE");
            requeue.setTimeStart(DataManager.integerValueWithKey("REQUEUE_time_start"));
            requeue.setTimeEnd(DataManager.integerValueWithKey("REQUEUE_time_end"));
        CancelRequestAction cancel = new CancelRequestAction();
            cancel.setAction("CANCEL");
            cancel.setTimeStart(DataManager.integerValueWithKey("CANCEL_time_start"));
            cancel.setTimeEnd(DataManager.integerValueWithKey("CANCEL_time_end"));
        CancelRequestAction None = new CancelRequestAction();
        None.setAction("NONE");
        None.setTimeStart(DataManager.integerValueWithKey("NONE_time_start"));
        None.setTimeEnd(DataManager.integerValueWithKey("NONE_time_end"));
        cancelRequestActions.add(requeue);
        cancelRequestActions.add(cancel);
        cancelRequestActions.add(None);
        return cancelRequestActions;
    }

    /**
     * Rebuilds the list from storage on each call and matches ignoring case, so "cancel" finds the
     * CANCEL entry; any name other than the three fixed ones returns null.
     */
    public CancelRequestAction getCancelAction(String action) {
        for (CancelRequestAction requestAction : getCancelAction()) {
            if (requestAction.getAction().equalsIgnoreCase(action))
                return requestAction;
        }
        return null;
    }

    /**
     * Writes every field to its store key and then the cancel actions; currencyType goes to the
     * key "currency" and checkinGpsWarning to "checkin_gps_warning".
     */
    public void save() {
        DataManager.putIntegerValueWithKey("checkout_radius", checkoutRadius);
        DataManager.putIntegerValueWithKey("warning_radius", warningRadius);
        DataManager.putBoolValueWithKey("hide_address", hideAddress);
        DataManager.putIntegerValueWithKey("checkin_radius_buffer", checkinRadiusBuffer);
        DataManager.putBoolValueWithKey("earning_enabled", earningEnabled);
        DataManager.putIntegerValueWithKey("checkin_buffer", checkinBuffer);
        DataManager.putBoolValueWithKey("checkin_enabled", checkinEnabled);
        DataManager.putStringValueWithKey("checkin_gps_warning", checkinGpsWarning);
        DataManager.putIntegerValueWithKey("checkout_radius_buffer", checkoutRadiusBuffer);
        DataManager.putIntegerValueWithKey("checkin_radius", checkinRadius);
        DataManager.putStringValueWithKey("currency", currencyType);
        DataManager.putStringValueWithKey("offer_or_apply", offerOrApply);
        DataManager.putIntegerValueWithKey("cancel_minutes_threshold", cancelMinutesThreshold);
        DataManager.putIntegerValueWithKey("gps_warning_radius", gpsWarningRadius);
        DataManager.putBoolValueWithKey("smart_link_confirm", smart_link_confirm);
        saveCancelAction();
    }

    /**
     * Uses only the default initial data response, not the selected marketplace. Gson parses the
     * JSON into a map whose JSON booleans become Boolean; any failure along the way, such as
     * missing app_settings, unparseable JSON, a missing key whose null fails unboxing, or a
     * non-boolean value, leaves the result false.
     */
    public static boolean isDynamicJSEnabled() {
        boolean isEnabled = false;
        try {
            String dataContent = Config.getInstance().getDefaultInitialDataResponse().getGeneralName("app_settings").data_content;
            HashMap<String, Boolean> result = (HashMap<String, Boolean>) new Gson().fromJson(dataContent, HashMap.class);
            isEnabled = result.get("is_job_search_enabled");

        } catch (Exception e) {
        }
        return isEnabled;
    }

    /**
     * Prefers the selected marketplace's initial data and falls back to the default one when none
     * is selected. Every failure, including an absent key, since unboxing its null throws, prints
     * the stack trace and returns true, so a missing "display_start_date" makes shouldShowDate()
     * true.
     */
    public static boolean getBooleanSettingsByKey(String key) {
        try {
            InitialDataResponse initialDataResponse = Config.getInstance().getSelectedMarketplaceInitialDataResponse();
            if (initialDataResponse == null) {
                initialDataResponse = Config.getInstance().getDefaultInitialDataResponse();
            }
            String dataContent = initialDataResponse.getGeneralName("app_settings").data_content;
            HashMap<String, Boolean> result = (HashMap<String, Boolean>) new Gson().fromJson(dataContent, HashMap.class);
            return result.get(key);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same source choice as getBooleanSettingsByKey, but returns the raw value: null for an absent
     * key or any failure. A value that is not a JSON string, such as a number or boolean, fails
     * the cast to String on return and is caught, also giving null.
     */
    public static String getContactButtonDisplayType(String key){
        try {
            String dataContent = (Config.getInstance().getSelectedMarketplaceInitialDataResponse() != null ? Config.getInstance().getSelectedMarketplaceInitialDataResponse() : Config.getInstance().getDefaultInitialDataResponse()).getGeneralName("app_settings").data_content;
            HashMap<String,String> result = (HashMap<String,String>) new Gson().fromJson(dataContent, HashMap.class);
            return result.get(key);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shared reader behind getUserNameTitle and getHiringTrackerSreen; it behaves exactly like
     * getContactButtonDisplayType.
     */
    public static String getAppSettingWithKey(String key){
        try {
            String dataContent = (Config.getInstance().getSelectedMarketplaceInitialDataResponse() != null ? Config.getInstance().getSelectedMarketplaceInitialDataResponse() : Config.getInstance().getDefaultInitialDataResponse()).getGeneralName("app_settings").data_content;
            HashMap<String,String> result = (HashMap<String,String>) new Gson().fromJson(dataContent, HashMap.class);
            return result.get(key);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static String getUserNameTitle(String key)
    {
        return getAppSettingWithKey(key);
    }

    public static String getHiringTrackerSreen(String key)
    {
        return getAppSettingWithKey(key);
    }

    /**
     * Reads only the default initial data response and, unlike getBooleanSettingsByKey, answers
     * false when the setting is missing or anything fails.
     */
    public static boolean isCommunicationsDisplayEnabled(){
        try {
            String dataContent = Config.getInstance().getDefaultInitialDataResponse().getGeneralName("app_settings").data_content;
            HashMap<String,Boolean> result = (HashMap<String,Boolean>) new Gson().fromJson(dataContent, HashMap.class);
            return result.get("is_contact_preferences_enabled");
        } catch (Exception e){
            return false;
        }
    }

    /**
     * Both flags go through getBooleanSettingsByKey, so they default to true when the setting
     * cannot be read.
     */
    public static boolean shouldShowTime() {
        return getBooleanSettingsByKey("job_search_time_display");
    }

    public static boolean shouldShowDate() {
        return getBooleanSettingsByKey("display_start_date");
    }

}
