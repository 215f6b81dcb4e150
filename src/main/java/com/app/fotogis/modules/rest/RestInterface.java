/*
 * Declares the backend endpoints for Retrofit, which Rest.init turns into an implementation.
 * Relative paths resolve against Rest's base URL. Paths given as full URLs always go to their
 * fixed host, whatever server was passed to init. Methods that return Call are executed or
 * enqueued by their callers. Methods that return Observable go through the RxJava2 adapter and
 * subscribe on Rest's single scheduler.
 */
package com.app.fotogis.modules.rest;

import com.app.fotogis.model.HelpMeCode;
import com.app.fotogis.model.ProjectCode;
import com.app.fotogis.model.Tag;
import com.app.fotogis.model.request.HelpMeRequest;
import com.app.fotogis.model.request.PasswordChangeRequest;
import com.app.fotogis.model.request.PasswordResetRequest;
import com.app.fotogis.model.request.PhotoUploadWithProgressRequest;
import com.app.fotogis.model.request.RegionCheckRequest;
import com.app.fotogis.model.request.WorkTimeRequest;
import com.app.fotogis.model.response.CheckApiResponse;
import com.app.fotogis.model.response.CheckRegionResponse;
import com.app.fotogis.model.response.GPSTresholdResponse;
import com.app.fotogis.model.response.SupportedClientVersion;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RestInterface {

    @POST("logout")
    Call<Void> logout();

    /**
     * The credentials, project code, remember-me value and device are sent as form fields, while
     * the date goes in a request header.
     */
    @FormUrlEncoded
    @POST("login")
    Call<Void> login(@Field("username") String username, @Field("password") String password, @Field("project") String projectCode, @Field("remember-me") String rememberMe, @Header("date") String date, @Field("device") String device);

    /**
     * The query flags are part of the path string, and Retrofit keeps them in the final URL. The
     * request object is serialised to JSON by Rest's Gson.
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("photos?addWatermark=true&addMetadata=true")
    Call<Void> uploadWithProgress(@Body PhotoUploadWithProgressRequest photoUploadRequest);

    /**
     * The same upload as the previous endpoint, with dateVerified=false added to the query.
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("photos?addWatermark=true&addMetadata=true&dateVerified=false")
    Call<Void> uploadPhotoWithNotVerifiedDateAndWithProgress(@Body PhotoUploadWithProgressRequest photoUploadRequest);

    @GET("users/current")
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    Observable<JsonObject> getCurrentUserObservable();

    @GET("work_time/workers/current")
    Observable<JsonObject> getCurrentWorker();

    @GET("photo_types")
    Observable<List<JsonObject>> getPhotoTypesObservable();

    @GET("photo_tags")
    Observable<List<Tag>> getPhotoTagsObservable();

    @GET("help_me_code")
    Observable<List<HelpMeCode>> getHelpMeCodesObservable(@Query("project_id") String projectId);

    @GET("keywords/new_types")
    Observable<List<JsonObject>> getKeyWordsObservable(@Query("project_id") String projectId);

    @GET("quality")
    Observable<List<GPSTresholdResponse>> getGPSTresholdObservable(@Query("device") String device);

    /**
     * A full URL overrides the base URL. This Call variant and the Observable variant below hit
     * the same endpoint, with the email passed as the mail query parameter.
     */
    @GET("https://api.app-backend.example/users/all_projects")
    Call<List<ProjectCode>> getProjectCodes(@Query("mail") String email);

    @GET("https://api.app-backend.example/users/all_projects")
    Observable<List<ProjectCode>> getProjectCodesObservable(@Query("mail") String email);

    @GET("work_time/activities")
    Observable<List<JsonObject>> getWorkTimeActivities();

    @GET("work_time/projects")
    Observable<List<JsonObject>> getWorkTimeProjects();

    @GET("work_time")
    Observable<List<JsonObject>> getWorkTime();

    /**
     * Both the platform and the action type are fixed in the URL, so the method takes no
     * parameters.
     */
    @GET("https://api.app-backend.example/settings/supported_client_version?platform=ANDROID&actionType=APP_USAGE")
    Call<SupportedClientVersion> checkSupportedVersion();

    /**
     * The project code is URL-encoded by Retrofit and placed as a path segment of the fixed
     * absolute URL.
     */
    @GET("https://api.app-backend.example/project_api/id/{project}?version=527")
    Call<CheckApiResponse> checkApi(@Path("project") String projectCode);

    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("help_me_event")
    Call<Void> sendHelpMe(@Body HelpMeRequest request);

    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("work_time")
    Call<JsonObject> sendWorkTime(@Body WorkTimeRequest request);

    /**
     * The request body is sent as JSON, and the record id goes into the path.
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @PUT("work_time/{id}")
    Call<JsonObject> updateWorkTime(@Body WorkTimeRequest request, @Path("id") String id);

    /**
     * Returns a raw ResponseBody, which the caller must close after reading.
     */
    @DELETE("work_time/{id}")
    Call<ResponseBody> deleteWorkTime(@Path("id") String id);

    @GET("protocols/type/{protocolType}/layer/properties")
    Observable<List<JsonObject>> getProtocolProperties(@Path("protocolType") String protocolType, @Query("latitude") Double latitude, @Query("longitude") Double longitude);

    /**
     * No Content-Type header is declared here, so the caller's RequestBody supplies its own media
     * type.
     */
    @POST("protocols/type/{protocolType}")
    Call<Void> createProtocol(@Body RequestBody requestBody, @Path("protocolType") String protocolType);

    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @PUT("users/password")
    Call<Void> changePassword(@Body PasswordChangeRequest passwordChangeRequest);

    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("regions/check")
    Call<CheckRegionResponse> checkRegions(@Body RegionCheckRequest regionCheckRequest);

    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("password_reset")
    Call<Void> resetPassword(@Body PasswordResetRequest passwordResetRequest, @Query("lang") String userLanguage);

    /**
     * Each of the four strings fills one path segment, and ".png" is appended to the name segment.
     */
    @GET("photo_types/icons/{type}/{status}/{filling}/{name}.png")
    Call<ResponseBody> getPhotoTypeIcon(@Path("type") String type, @Path("status") String status, @Path("filling") String filling, @Path("name") String name);


}
