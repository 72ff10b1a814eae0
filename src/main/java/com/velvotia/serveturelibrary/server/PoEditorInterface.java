package com.velvotia.serveturelibrary.server;

import com.velvotia.serveturelibrary.model.POEditorResponse;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * POEditor's export call: the answer holds the URL of the file with the project's terms in the
 * given language.
 */
public interface PoEditorInterface {

    @FormUrlEncoded
    @POST("v2/projects/export")
    Observable<Response<POEditorResponse>> export(@Field("api_token") String apiToken,
                                                  @Field("id") int projectId,
                                                  @Field("language") String language,
                                                  @Field("type") String type);
}
