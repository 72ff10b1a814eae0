package com.velvotia.serveturelibrary.server;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Employee portal of a mobile partner: both URLs come from the partner's settings. authorize
 * trades the client credentials for a token, getAccessUrl gives the page that token opens.
 */
public interface EmployeePortalInterface {

    @POST
    Observable<Response<AuthorizeResponse>> authorize(@Url String url, @Body Map<String, String> body);

    @GET
    Observable<Response<AccessUrlResponse>> getAccessUrl(@Url String url, @HeaderMap Map<String, String> headers);

    class AuthorizeResponse {
        @SerializedName("accessToken")
        public String accessToken;
    }

    class AccessUrlResponse {
        @SerializedName("accessURL")
        public String accessURL;
    }
}
