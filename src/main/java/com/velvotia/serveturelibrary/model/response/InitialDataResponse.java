/*
 * Holds the startup data parsed from the server, with linear lookups over its lists: general data
 * by name, credentials by API id and partner info by mobile partner id. Each lookup returns the
 * first match, and null when the list is null or nothing matches.
 */
package com.velvotia.serveturelibrary.model.response;

import com.google.gson.annotations.SerializedName;
import com.velvotia.serveturelibrary.model.ApiInfo;
import com.velvotia.serveturelibrary.model.Credential;

import java.util.HashMap;
import java.util.List;

public class InitialDataResponse extends BaseResponse {

    @SerializedName("api_info")
    private List<ApiInfo> apiInfoList;
    public List<Marketplace> market_place_list;
    @SerializedName("mobile_partners")
    public List<MobilePartner> mobilePartners;
    @SerializedName("general_data")
    public List<GeneralData> general_data;

    public List<Marketplace> getMarketplaces() {
        return market_place_list;
    }

    public List<GeneralData> getGeneralData() {
        return general_data;
    }

    /**
     * Compares the name with exact case, unlike getGeneralName, so only an entry named exactly
     * "key_attribute" matches.
     */
    public String getKeyAttribute(){
        if (general_data == null) return null;
        for (GeneralData generalData : general_data){
            if (generalData.getData_name().equals("key_attribute")){
                return generalData.getData_content();
            }
        }
        return null;
    }

    /**
     * Matches ignoring case, so "APP_SETTINGS" finds "app_settings"; ConfigInfo reads its app
     * settings through this method and must handle the null it returns when nothing matches.
     */
    public GeneralData getGeneralName(String keyName) {
        if (general_data == null) return null;
        for (GeneralData generalData : general_data){
            if (generalData.getData_name().equalsIgnoreCase(keyName)){
                return generalData;
            }
        }
        return null;
    }

    public List<ApiInfo> getApiInfoList() {
        return apiInfoList;
    }

    public List<Credential> getCredentialsForID(int apiID) {
        if (apiInfoList == null) return null;
        for (ApiInfo apiInfo : apiInfoList) {
            if (apiInfo.getApiId() == apiID) return apiInfo.getCredentials();
        }
        return null;
    }

    public HashMap<String, Object> getPartnerInfoForMobilePartnerID(int mobilePartnerID) {
        if (mobilePartners == null) return null;
        for (MobilePartner mobilePartner : mobilePartners) {
            if (mobilePartner.getPartnerId() == mobilePartnerID) return mobilePartner.getPartnerInfo();
        }
        return null;
    }
}
