/*
 * Retrofit contract of the main backend. The return type sets how a caller sees failures. Call is
 * run with a callback or executed directly. Observable<Response<T>> emits the status and body even
 * for non-2xx replies. A bare Observable<T> emits only the body and signals a non-2xx reply as an
 * error. Two nested classes add the list payloads of the worker requests and earnings calls to
 * BaseResponse.
 */
package com.velvotia.serveturelibrary.server;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.jobsearch.model.GetMappedERecruitParam;
import com.velvotia.serveturelibrary.model.LinkUser;
import com.velvotia.serveturelibrary.model.RealmAttributeList;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.ServerModelRequest;
import com.velvotia.serveturelibrary.model.prism.PrismParams;
import com.velvotia.serveturelibrary.model.prism.PrismResponse;
import com.velvotia.serveturelibrary.model.requester.job.JobTemplatesResponse;
import com.velvotia.serveturelibrary.model.response.AttributeListResponse;
import com.velvotia.serveturelibrary.model.response.BaseResponse;
import com.velvotia.serveturelibrary.model.response.FileUploadResponse;
import com.velvotia.serveturelibrary.model.response.FileUrlResponse;
import com.velvotia.serveturelibrary.model.response.InitialAttributesResponse;
import com.velvotia.serveturelibrary.model.response.InitialDataResponse;
import com.velvotia.serveturelibrary.model.response.LocationsResponse;
import com.velvotia.serveturelibrary.model.response.MappedERecruitResponse;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.model.response.RegistrationInfoResponse;
import com.velvotia.serveturelibrary.model.response.SAMLResponse;
import com.velvotia.serveturelibrary.model.response.SendServiceRequestResponse;
import com.velvotia.serveturelibrary.model.response.TimeSheetChoicesResponse;
import com.velvotia.serveturelibrary.model.response.TimeSheetShiftsResponse;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.model.serverRequest.PushTokenUpdate;
import com.velvotia.serveturelibrary.model.serverRequest.RegistrationForm;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestCompletion;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestSubmission;
import com.velvotia.serveturelibrary.model.serverRequest.SubmitBreakRequest;
import com.velvotia.serveturelibrary.model.serverRequest.TimeSheetShiftsRequest;
import com.velvotia.serveturelibrary.model.serverRequest.TimesheetChoicesRequest;
import com.velvotia.serveturelibrary.model.serverRequest.UnVerifyShiftRequest;
import com.velvotia.serveturelibrary.model.serverRequest.UserProfileDiff;
import com.velvotia.serveturelibrary.model.serverRequest.VerifyShiftsRequest;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import com.velvotia.serveturelibrary.model.response.JobOrderReportsResponse;
import com.velvotia.serveturelibrary.model.response.RequesterSessionsResponse;
import com.velvotia.serveturelibrary.provider.model.EarningsTotals;

import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * Main backend. Every call is a POST to the snake_case form of the method's name under the API
 * base, with a JSON body; authenticated calls carry the "Token ..." value in Authorization. The
 * local stand-in (stubs/server, MainBackendApi) answers the same paths.
 */
public interface ServerInterface {

    // Config / auth / session

    @POST("rx_get_initial_data")
    Observable<Response<InitialDataResponse>> rxGetInitialData(@Body Map<String, String> body);

    /**
     * Same body shape as rx_get_initial_data but a separate path with its own response type.
     */
    @POST("rx_get_initial_attributes")
    Observable<Response<InitialAttributesResponse>> rxGetInitialAttributes(@Body Map<String, String> body);

    /**
     * Callback form of the initial data call, at its own path without the rx_ prefix.
     */
    @POST("get_initial_data")
    Call<InitialDataResponse> getInitialData(@Body Map<String, String> body);

    /**
     * The body is a raw Map, so its key and value types are not checked at compile time.
     */
    @POST("rx_login")
    Observable<Response<UserResponse>> rxLogin(@Body Map body);

    /**
     * Object values let the auto-login body mix strings and numbers.
     */
    @POST("rx_auto_login")
    Observable<Response<UserResponse>> rxAutoLogin(@Body Map<String, Object> body);

    /**
     * No Authorization header, so this and forgot_username can be called before login.
     */
    @POST("forgot_password")
    Call<BaseResponse> forgotPassword(@Body Map<String, String> body);

    @POST("forgot_username")
    Call<BaseResponse> forgotUsername(@Body Map<String, String> body);

    /**
     * The body is a plain String, passed through the converter as is.
     */
    @POST("logout")
    Call<BaseResponse> logout(@Header("Authorization") String token, @Body String body);

    @POST("set_push_notification")
    Call<BaseResponse> setPushNotification(@Header("Authorization") String token, @Body PushTokenUpdate update);

    @POST("update_multi_marketplace_user")
    Call<BaseResponse> updateMultiMarketplaceUser(@Header("Authorization") String token, @Body LinkUser linkUser);

    /**
     * Returns the body directly, so a non-2xx reply reaches the subscriber as an error.
     */
    @POST("disable_user")
    Observable<BaseResponse> disableUser(@Header("Authorization") String token, @Body Map<String, Integer> body);

    // Registration / profile

    @POST("get_reg_info")
    Call<RegistrationInfoResponse> getRegInfo(@Body Map<String, String> body);

    /**
     * Also sent without a token, since the user does not exist yet.
     */
    @POST("register_new_user")
    Call<BaseResponse> registerNewUser(@Body RegistrationForm form);

    /**
     * Multipart upload with a single file part next to the token.
     */
    @Multipart
    @POST("upload_resume")
    Observable<Response<FileUploadResponse>> uploadResume(@Header("Authorization") String token, @Part MultipartBody.Part file);

    /**
     * Same path as getProfileInfoRx; this form is for callback callers.
     */
    @POST("get_profile_info")
    Call<ProfileInfoResponse> getProfileInfo(@Header("Authorization") String token, @Body Map<String, Integer> body);

    /**
     * Observable form of get_profile_info; the name suffix does not reach the path.
     */
    @POST("get_profile_info")
    Observable<Response<ProfileInfoResponse>> getProfileInfoRx(@Header("Authorization") String token, @Body Map<String, Integer> body);

    @POST("set_profile_info")
    Call<BaseResponse> setProfileInfo(@Header("Authorization") String token, @Body UserProfileDiff diff);

    @POST("set_availability_status")
    Call<BaseResponse> setAvailabilityStatus(@Header("Authorization") String token, @Body Map<String, Integer> body);

    /**
     * Takes a map of strings and returns the absolute URL for the stored file.
     */
    @POST("get_s3_absolute_url")
    Observable<Response<FileUrlResponse>> getS3AbsoluteUrl(@Header("Authorization") String token, @Body Map<String, String> body);

    // Requests / jobs (requester side)

    @POST("get_realm_attributes")
    Observable<AttributeListResponse> getRealmAttributes(@Header("Authorization") String token, @Body RealmAttributeList body);

    /**
     * The Rx suffix stays out of the path, and a non-2xx reply arrives as an error.
     */
    @POST("get_places")
    Observable<LocationsResponse> getPlacesRx(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Sends only the token, with no body.
     */
    @POST("get_jobs")
    Observable<JobTemplatesResponse> getJobs(@Header("Authorization") String token);

    /**
     * Shares its body type with schedule_job but goes to a different path and returns a Call.
     */
    @POST("submit_service_request")
    Call<SendServiceRequestResponse> submitServiceRequest(@Header("Authorization") String token, @Body ServiceRequestSubmission submission);

    @POST("schedule_job")
    Observable<BaseResponse> scheduleJob(@Header("Authorization") String token, @Body ServiceRequestSubmission submission);

    /**
     * Parses the reply straight into ServerModelRequest, with no response wrapper.
     */
    @POST("get_request_details")
    Call<ServerModelRequest> getRequestDetails(@Header("Authorization") String token, @Body Map<String, Integer> body);

    @POST("complete_service_request")
    Observable<Response<BaseResponse>> completeServiceRequest(@Header("Authorization") String token, @Body ServiceRequestCompletion completion);

    /**
     * Object values allow mixed types in one body.
     */
    @POST("cancel_bundled_and_unbundled_jobs")
    Observable<Response<BaseResponse>> cancelBundledAndUnbundledJobs(@Header("Authorization") String token, @Body Map<String, Object> body);

    @POST("get_time_sheet_choices")
    Observable<Response<TimeSheetChoicesResponse>> getTimeSheetChoices(@Header("Authorization") String token, @Body TimesheetChoicesRequest body);

    @POST("get_time_sheet_shifts")
    Observable<Response<TimeSheetShiftsResponse>> getTimeSheetShifts(@Header("Authorization") String token, @Body TimeSheetShiftsRequest body);

    /**
     * verify_shifts and un_verify_shifts use separate request types and both return the HTTP
     * response around BaseResponse.
     */
    @POST("verify_shifts")
    Observable<Response<BaseResponse>> verifyShifts(@Header("Authorization") String token, @Body VerifyShiftsRequest body);

    @POST("un_verify_shifts")
    Observable<Response<BaseResponse>> unVerifyShifts(@Header("Authorization") String token, @Body UnVerifyShiftRequest body);

    // Provider / partner

    @POST
    Call<SAMLResponse> getSAMLHtml(@Url String url, @Header("Authorization") String token, @Body Map<String, Object> body);

    @POST
    Observable<Response<SAMLResponse>> getBullhornTimeAndExpenseHtml(@Url String url, @Header("Authorization") String token, @Body Map<String, Object> body);

    /**
     * Note creation on a job order, with a free-form map body.
     */
    @POST("create_job_order_note")
    Observable<Response<BaseResponse>> createJobOrderNote(@Header("Authorization") String token, @Body Map<String, Object> body);

    @POST("send_sixcel_application")
    Observable<Response<BaseResponse>> sendSixcelApplication(@Header("Authorization") String token, @Body Map<String, Object> body);

    /**
     * Typed params and a typed response, wrapped in the HTTP response.
     */
    @POST("get_prism_pay_any_hours")
    Observable<Response<PrismResponse>> getPrismPayAnyHours(@Header("Authorization") String token, @Body PrismParams params);

    @POST("get_mapped_e_recruit_list")
    Observable<Response<MappedERecruitResponse>> getMappedERecruitList(@Header("Authorization") String token, @Body GetMappedERecruitParam param);

    // Requester side (E): the sessions list a page at a time, the job-order reports.
    @POST("get_requester_sessions")
    Observable<RequesterSessionsResponse> getRequesterSessions(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Body-only Observable, so a non-2xx reply reaches the subscriber as an error.
     */
    @POST("get_job_order_reports")
    Observable<JobOrderReportsResponse> getJobOrderReports(@Header("Authorization") String token, @Body JsonObject body);

    // Worker side (F): the worker's requests and its shift actions

    @POST("get_requests")
    Call<RequestListResponse> getRequests(@Header("Authorization") String token, @Body Map<String, Integer> body);

    /**
     * accept, decline, apply and remove_interest all take an integer map and return the plain
     * BaseResponse.
     */
    @POST("accept_request")
    Call<BaseResponse> acceptRequest(@Header("Authorization") String token, @Body Map<String, Integer> body);

    @POST("decline_request")
    Call<BaseResponse> declineRequest(@Header("Authorization") String token, @Body Map<String, Integer> body);

    @POST("apply_request")
    Call<BaseResponse> applyRequest(@Header("Authorization") String token, @Body Map<String, Integer> body);

    @POST("remove_interest")
    Call<BaseResponse> removeInterest(@Header("Authorization") String token, @Body Map<String, Integer> body);

    /**
     * check_in and check_out take Object maps so one body can mix value types.
     */
    @POST("check_in")
    Call<BaseResponse> checkIn(@Header("Authorization") String token, @Body Map<String, Object> body);

    /**
     * start_break and end_break share SubmitBreakRequest as their body.
     */
    @POST("start_break")
    Call<BaseResponse> startBreak(@Header("Authorization") String token, @Body SubmitBreakRequest body);

    @POST("end_break")
    Call<BaseResponse> endBreak(@Header("Authorization") String token, @Body SubmitBreakRequest body);

    @POST("check_out")
    Call<BaseResponse> checkOut(@Header("Authorization") String token, @Body Map<String, Object> body);

    /**
     * Adds the worker's request list to the base fields for get_requests.
     */
    class RequestListResponse extends BaseResponse {
        public List<Request> requestList;
    }

    // Worker's earnings (G): the completed shifts with their hours and pay
    @POST("get_earnings")
    Call<EarningsResponse> getEarnings(@Header("Authorization") String token, @Body Map<String, Integer> body);

    /**
     * Adds the earnings rows to the base fields for get_earnings.
     */
    class EarningsResponse extends BaseResponse {
        public List<EarningsTotals.EarningRow> earningsList;
    }
}
