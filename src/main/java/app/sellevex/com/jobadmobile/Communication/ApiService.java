/*
 * Declares the Retrofit endpoints of the backend, each as a POST to one path that returns a
 * Call<String>, which the caller must execute or enqueue to send it. Most methods are form-encoded
 * and take their fields either from a map, whose keys become the form field names, or as one named
 * field. Methods with an Authorization parameter put the given string into that header as-is on
 * that single call, since nothing here adds it for them.
 */
package app.sellevex.com.jobadmobile.Communication;

import com.squareup.okhttp.RequestBody;

import java.util.Map;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Url;

public interface ApiService {

    @FormUrlEncoded
    @POST("api/Account/ChangePassword")
    Call<String> getChangePassword
        (
            @Header("Authorization") String authorization,
            @FieldMap Map<String, String> fields
        );

    @FormUrlEncoded
    @POST("api/Account/ResetPassword")
    Call<String> getResetPassword
            (
                    @FieldMap Map<String, String> fields
            );

    @FormUrlEncoded
    @POST("api/Account/Register")
    Call<String> getRegisterAPI
            (
                    @FieldMap Map<String, String> fields
            );

    @FormUrlEncoded
    @POST("api/jobad/ApplyJobV2")
    Call<String> getApplyJobAPI
                (
                    @Header("Authorization") String authorization,
                    @FieldMap Map<String, String> fields
                );

    /**
     * Sends only one form field, named JobAdId, holding the given value.
     */
    @FormUrlEncoded
    @POST("api/jobad/GetJobAd")
    Call<String> getJobAdDetail
                (
                    @Header("Authorization") String authorization,
                    @Field("JobAdId") String jobAdId
                );

    /**
     * The annotation has no path, so the whole target comes from the url argument, resolved
     * against the base URL when relative, and the request goes out with no body.
     */
    @POST
    Call<String> getFavLocList
            (
                    @Url String url
            );

    /**
     * Same shape as getFavLocList: the caller supplies the full url, and no body or header is
     * added.
     */
    @POST
    Call<String> getLatLngAddress
            (
                    @Url String url
            );

    @FormUrlEncoded
    @POST("api/jobad/GetJobAds")
    Call<String> getJobAdsAPI
        (
            @FieldMap Map<String, String> fields
        );

    /**
     * Takes no arguments and sends an empty POST to the version path.
     */
    @POST("api/version")
    Call<String> getApiVersion
            (

            );

    /**
     * This path sits outside the api/ prefix that the other endpoints use, and no Authorization
     * header is sent with it.
     */
    @FormUrlEncoded
    @POST("token")
    Call<String> getLoginAPI
                (
                    @FieldMap Map<String, String> fields
                );

    /**
     * The header is the only input, so the server must identify the user from it alone.
     */
    @POST("api/user/GetJobApplyHistory")
    Call<String> getJobApplyHistory
                (
                        @Header("Authorization") String authorization
                );

    @POST("api/user/GetUserProfileWithCV")
    Call<String> getUserProfileWithCV
                (
                        @Header("Authorization") String authorization
                );

    @POST("api/user/GetUploadCVFiles")
    Call<String> getUploadCvFiles
                (
                        @Header("Authorization") String authorization
                );

    /**
     * Not form-encoded: the RequestBody is sent as it is, with its own content type, so the caller
     * builds the whole payload.
     */
    @POST("api/user/AddDetailCV")
    Call<String> getAddDetailCV
                (
                        @Header("Authorization") String authorization,
                        @Body RequestBody body
                );

    /**
     * Sends the record id as a single form field named id.
     */
    @FormUrlEncoded
    @POST("api/user/DeleteExperience")
    Call<String> getDeleteExperience
                (
                        @Header("Authorization") String authorization,
                        @Field("id") String id
                );

    @FormUrlEncoded
    @POST("api/user/DeleteCVFile")
    Call<String> getDeleteCVFile
                (
                        @Header("Authorization") String authorization,
                        @FieldMap Map<String, String> fields
                );

    @FormUrlEncoded
    @POST("api/user/AddFavLocation")
    Call<String> getAddLocation
                (
                    @Header("Authorization") String authorization,
                    @FieldMap Map<String, String> fields
                );

    @FormUrlEncoded
    @POST("api/user/DeleteFavLocation")
    Call<String> getDeleteLocation
                (
                    @Header("Authorization") String authorization,
                    @FieldMap Map<String, String> fields
                );

    /**
     * Unlike the other map-based calls on user data, this one carries no Authorization header.
     */
    @FormUrlEncoded
    @POST("api/notification/v2/Subscribe")
    Call<String> getNotificationToken
                (
                    @FieldMap Map<String, String> fields
                );

    @POST("api/chat/GetChatRooms")
    Call<String> getChatRooms
                (
                    @Header("Authorization") String authorization
                );

    @FormUrlEncoded
    @POST("api/chat/GetChatHistory")
    Call<String> getChatHistory
                (
                    @Header("Authorization") String authorization,
                    @FieldMap Map<String, String> fields
                );

    @FormUrlEncoded
    @POST("api/chat/UpdateChatInviteStatus")
    Call<String> updateChatInviteStatus
                (
                    @Header("Authorization") String authorization,
                    @FieldMap Map<String, String> fields
                );

    /**
     * Sent without an Authorization header, with only the given form fields.
     */
    @FormUrlEncoded
    @POST("api/jobad/ReportAbuse")
    Call<String> getReportAbuseAPI
                (
                        @FieldMap Map<String,String> fields
                );
}
