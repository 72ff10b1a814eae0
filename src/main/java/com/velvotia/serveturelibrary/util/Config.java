/*
 * Keeps one shared Config that holds app identity, the marketplace selection, and the initial data
 * and attribute responses for the default and the selected marketplace, then derives settings from
 * them. initConfig stores the identity values in static fields and also writes them through
 * DataManager, so the static getters fall back to those stored strings while the fields are still
 * null. General-data lookups read the selected marketplace's response. Brand ids and codes come
 * either from the selected response or from an aggregate over the default response's marketplace
 * list, chosen by UserAuth login state. Until the response setters are called, most lookups return
 * null, an empty string, false or -1.
 */
package com.velvotia.serveturelibrary.util;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.velvotia.serveturelibrary.model.response.GeneralData;
import com.velvotia.serveturelibrary.model.response.InitialAttributesResponse;
import com.velvotia.serveturelibrary.model.response.InitialDataResponse;
import com.velvotia.serveturelibrary.model.response.Marketplace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Config {
    public static int DEVICE_TYPE = 2;

    // Defaults, replaced by initConfig
    private static int APP_ID = 3;
    private static String APP_NAME;
    private static String API_TOKEN = "YOUR_API_TOKEN";

    private static String appVersion;
    private static String buildNumber;
    private static String packageName;
    private static String osVersion;
    public final int distanceLimitInMeters = 100;
    /**
     * Created lazily by getInstance; the constructor is private, so every caller shares this one
     * object.
     */
    private static Config configInstance;

    /**
     * API_TOKEN, APP_ID and the identity strings are static although this is an instance method,
     * so they belong to the class. osVersion is built from the platform release, e.g. release 13
     * gives "Android 13". The five strings are persisted under the keys the getters read back.
     */
    public void initConfig(String api_token, Marketplace defaultMarketplace, int app_id, String app_name, String app_version, String build_number, String package_name) {
        API_TOKEN = api_token;
        APP_ID = app_id;
        APP_NAME = app_name;
        appVersion = app_version;
        buildNumber = build_number;
        packageName = package_name;
        osVersion = "Android " + Build.VERSION.RELEASE;
        this.defaultMarketplace = defaultMarketplace;

        DataManager.putStringValueWithKey("app_name", app_name);
        DataManager.putStringValueWithKey("app_version", app_version);
        DataManager.putStringValueWithKey("build_number", build_number);
        DataManager.putStringValueWithKey("package_name", package_name);
        DataManager.putStringValueWithKey("os_version", osVersion);
    }

    public static String getAppVersion() {
        // Uses the field once initConfig has set it; otherwise uses the value persisted earlier
        // under app_version.
        return appVersion == null ? DataManager.stringValueWithKey("app_version") : appVersion;
    }

    public static String getBuildNumber() {
        return buildNumber == null ? DataManager.stringValueWithKey("build_number") : buildNumber;
    }

    public static String getPackageName() {
        return packageName == null ? DataManager.stringValueWithKey("package_name") : packageName;
    }

    public static String getOsVersion() {
        return osVersion == null ? DataManager.stringValueWithKey("os_version") : osVersion;
    }

    private Marketplace defaultMarketplace;
    private Marketplace selectedMarketplace;

    public Marketplace getDefaultMarketplace() {
        return defaultMarketplace;
    }



    public void setSelectedMarketplace(Marketplace m) {
        this.selectedMarketplace = m;
    }

    public Marketplace getSelectedMarketplace() {
        return  this.selectedMarketplace;
    }

    public void setDefaultInitialDataResponse(InitialDataResponse defaultInitialDataResponse) {
        this.defaultInitialDataResponse = defaultInitialDataResponse;
    }

    public InitialDataResponse getDefaultInitialDataResponse() {
        return defaultInitialDataResponse;
    }

    private InitialDataResponse defaultInitialDataResponse;
    private InitialDataResponse selectedMarketplaceInitialDataResponse;
    public void setSelectedMarketplaceInitialDataResponse(InitialDataResponse selectedMarketplaceInitialDataResponse) {
        this.selectedMarketplaceInitialDataResponse = selectedMarketplaceInitialDataResponse;
    }

    public InitialDataResponse getSelectedMarketplaceInitialDataResponse() {
        return selectedMarketplaceInitialDataResponse;
    }

    public void setSelectedMarketplaceInitialAttributesResponse(InitialAttributesResponse selectedMarketplaceInitialAttributesResponse) {
        this.selectedMarketplaceInitialAttributesResponse = selectedMarketplaceInitialAttributesResponse;
    }

    public InitialAttributesResponse getSelectedMarketplaceInitialAttributesResponse() {
        return selectedMarketplaceInitialAttributesResponse;
    }
    private InitialAttributesResponse selectedMarketplaceInitialAttributesResponse;
    private InitialAttributesResponse defaultInitialAttributesResponse;
    public InitialAttributesResponse getDefaultInitialAttributesResponse() {
        return defaultInitialAttributesResponse;
    }

    public void setDefaultInitialAttributesResponse(InitialAttributesResponse defaultInitialAttributesResponse) {
        this.defaultInitialAttributesResponse = defaultInitialAttributesResponse;
    }

    public String getApiToken() {
        return API_TOKEN;
    }

    public int getAppId() {
        return APP_ID;
    }

    public String keyProfession() {
        return getValueForKey("key_profession");
    }

    public String keyAttribute() {
        return getValueForKey("key_attribute");
    }
    /**
     * getValueForKey returns an empty string, not null, for a missing key, so the isEmpty check is
     * what triggers the fallback to key_attribute.
     */
    public String keyAttributeToDipslay() {
        String keyAttributeDisplay=getValueForKey("key_attribute_display");
        if(keyAttributeDisplay==null || keyAttributeDisplay.isEmpty()) {
            return getValueForKey("key_attribute");
        }

        return keyAttributeDisplay;
    }

    private Config() {
    }

    public static Config getInstance() {
        if (null == configInstance) {
            configInstance = new Config();
        }
        return configInstance;
    }

    /**
     * Scans every entry of the selected response without stopping, so when names repeat (compared
     * ignoring case) the last match wins; a missing response, missing general data or no match all
     * give an empty string.
     */
    private String getValueForKey(String key) {
        String value = "";

        if (selectedMarketplaceInitialDataResponse != null && selectedMarketplaceInitialDataResponse.general_data != null) {
            for (GeneralData data : selectedMarketplaceInitialDataResponse.general_data) {
                if (data.data_name.equalsIgnoreCase(key)) {
                    value = data.data_content;
                }
            }
        }

        return value;
    }

    public String getAppName() {
        return APP_NAME == null ? DataManager.stringValueWithKey("app_name") : APP_NAME;
    }

    public boolean isMultiMarketplace() {
        // True only when the default response lists at least two marketplaces; a single entry or a
        // missing list means single-marketplace mode.
        return defaultInitialDataResponse!=null&&defaultInitialDataResponse.market_place_list!=null&&defaultInitialDataResponse.market_place_list.size()>1;
    }

    /**
     * Reads only the selected marketplace's response, never the default one; returns null until a
     * response with general data has been set.
     */
    public GeneralData getPrivacyPolicy() {

        if (selectedMarketplaceInitialDataResponse != null && selectedMarketplaceInitialDataResponse.general_data != null) {
            return selectedMarketplaceInitialDataResponse.getGeneralName("privacy_policy");
        }
        return null;
    }


    public GeneralData getTermsAndConditions() {

        if (selectedMarketplaceInitialDataResponse != null && selectedMarketplaceInitialDataResponse.general_data != null) {
            return selectedMarketplaceInitialDataResponse.getGeneralName("terms_conditions");
        }
        return null;
    }

    /**
     * Logged-in users get the selected marketplace's codes, which may be null; others get the
     * codes merged from every marketplace in the default response.
     */
    public ArrayList<String> getBrandCode(Context context) {
        return UserAuth.isLoggedIn(context)?getSelectedMarketplaceBrandCode():getDefaultBrandCode();
    }
    public String getBrandId(Context context) {
        return UserAuth.isLoggedIn(context)?getSelectedMarketplaceBrandId():getDefaultBrandId();
    }
    public ArrayList<String> getApplicationBrandCode(Context context){

        return UserAuth.isLoggedIn(context)?getSelecteMarketplaceApplicationBrandCode():getDefaultApplicationBrandCode();
    }

    /**
     * Joins each marketplace's brandId with commas in list order, e.g. marketplaces with 4 and 7
     * give "4,7". Marketplaces without general data or a brandId are skipped, and the result is
     * null when none has one or no default response is set.
     */
    public String getDefaultBrandId() {
        String brandId = null;
        if (defaultInitialDataResponse != null && defaultInitialDataResponse.market_place_list != null) {

            StringBuilder brandIds=new StringBuilder();
            for (Marketplace marketplace : defaultInitialDataResponse.market_place_list) {
                if(marketplace.generalData==null||marketplace.getGeneralName("brandId")==null)
                    continue;
                if(brandIds.length()>0) {
                    brandIds.append(',');
                }
                brandIds.append(marketplace.getGeneralName("brandId").getData_content());
            }
            if(brandIds.length()==0)
                return null;
            brandId=brandIds.toString();
        }
        return  brandId;


    }

    /**
     * Splits each marketplace's job_brand_code on commas and appends all parts, e.g. "A,B" and "C"
     * give [A, B, C], with no trimming or deduplication. Returns an empty list when marketplaces
     * exist but none has codes, and null only when no default response is set.
     */
    private ArrayList<String> getDefaultBrandCode() {
        if (defaultInitialDataResponse != null && defaultInitialDataResponse.market_place_list != null) {
            ArrayList<String> codes=new ArrayList<>();
            for (Marketplace marketplace : defaultInitialDataResponse.market_place_list) {

                if(marketplace.generalData==null||marketplace.getGeneralName("job_brand_code")==null)
                    continue;
                String codeList=marketplace.getGeneralName("job_brand_code").getData_content();
                codes.addAll(Arrays.asList(codeList.split(",")));
            }
            return codes;
        }

        return null;
    }

    /**
     * Same aggregation as getDefaultBrandCode, but over app_brand_code.
     */
    private ArrayList<String> getDefaultApplicationBrandCode() {
        if (defaultInitialDataResponse != null && defaultInitialDataResponse.market_place_list != null) {
            ArrayList<String> codes=new ArrayList<>();
            for (Marketplace marketplace : defaultInitialDataResponse.market_place_list) {

                if(marketplace.generalData==null||marketplace.getGeneralName("app_brand_code")==null)
                    continue;
                String codeList=marketplace.getGeneralName("app_brand_code").getData_content();
                codes.addAll(Arrays.asList(codeList.split(",")));
            }
            return codes;
        }

        return null;
    }

    /**
     * Unlike the default variant, this reads a single brandId from the selected response and joins
     * nothing.
     */
    private String getSelectedMarketplaceBrandId(){
        String brandId=null;

       if(selectedMarketplaceInitialDataResponse!=null&&selectedMarketplaceInitialDataResponse.general_data!=null&&selectedMarketplaceInitialDataResponse.getGeneralName("brandId")!=null){

           brandId=selectedMarketplaceInitialDataResponse.getGeneralName("brandId").getData_content();
       }
       return brandId;
    }

    /**
     * Returns null rather than an empty list when the selected response lacks job_brand_code; the
     * split array is copied into an ArrayList, so callers can resize it.
     */
    private ArrayList<String> getSelectedMarketplaceBrandCode(){
        ArrayList<String> codes=null;
        if(selectedMarketplaceInitialDataResponse!=null&&selectedMarketplaceInitialDataResponse.general_data!=null&&selectedMarketplaceInitialDataResponse.getGeneralName("job_brand_code")!=null){
            String codeList=selectedMarketplaceInitialDataResponse.getGeneralName("job_brand_code").getData_content();
            codes=  new ArrayList<>(Arrays.asList(codeList.split(",")));
        }
        return  codes;
    }

    private ArrayList<String> getSelecteMarketplaceApplicationBrandCode(){
        ArrayList<String> codes=null;
        if(selectedMarketplaceInitialDataResponse!=null&&selectedMarketplaceInitialDataResponse.general_data!=null&&selectedMarketplaceInitialDataResponse.getGeneralName("app_brand_code")!=null){
            String codeList=selectedMarketplaceInitialDataResponse.getGeneralName("app_brand_code").getData_content();
            codes=  new ArrayList<>(Arrays.asList(codeList.split(",")));
        }
        return  codes;
    }
    /**
     * Returns the id of the first marketplace in the default list whose comma-separated
     * job_brand_code contains code exactly, e.g. "B" matches "A,B" but not "A, B" or "b". Returns
     * -1 when nothing matches or no default response is set.
     */
    public int getMarketPlaceId(String code){
        if (defaultInitialDataResponse != null && defaultInitialDataResponse.market_place_list != null) {

            for (Marketplace marketplace : defaultInitialDataResponse.market_place_list) {
                if(marketplace.generalData==null||marketplace.getGeneralName("job_brand_code")==null)
                    continue;

                if(Arrays.asList(marketplace.getGeneralName("job_brand_code").getData_content().split(",")).contains(code)){
                    return marketplace.market_place_id;
                }

            }
        }

        return -1;
    }

    /**
     * Prefers the selected response and falls back to the default one, then parses its
     * app_settings content as a JSON object. Gson turns a JSON boolean into Boolean, so only a
     * real true or false under worker_accept_decline_changes is read; a missing key fails when
     * null is unboxed, and a quoted "true" fails the cast, so both give false.
     */
    public static boolean isAcceptDeclineEnabled(){
        boolean val = false;
        try {
            InitialDataResponse initialDataResponse=Config.getInstance().getSelectedMarketplaceInitialDataResponse() != null ? Config
                    .getInstance().getSelectedMarketplaceInitialDataResponse() : Config.getInstance()
                    .getDefaultInitialDataResponse();
            String appSettingsJson = initialDataResponse.getGeneralName("app_settings").data_content;
            HashMap<String,Object> map=new Gson().fromJson(appSettingsJson, HashMap.class);
            val=(boolean)map.get("worker_accept_decline_changes");
        }
        catch (Exception e){
            // Missing or malformed settings leave the feature disabled
        }
        return val;
    }

}
