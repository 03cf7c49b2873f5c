/*
 * Sends backend requests through static methods that each build form fields or a JSON body,
 * enqueue one asynchronous Retrofit call and hand the reply to a screen. Each request method
 * creates a fresh ApiService from retrofitWithString, stores it in the shared static field, and
 * takes its Call from it; replies arrive as raw strings and are parsed with org.json or Gson. Most
 * methods show a SweetAlertDialog spinner first and later turn that same dialog into a success or
 * warning alert, often after a fixed Handler delay. Results reach screens by testing the Context
 * or Fragment type and calling a method on it, so callers must pass the expected screen.
 */
package app.sellevex.com.jobadmobile.Communication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.EditText;

import app.sellevex.com.jobadmobile.CVListingActivity;
import app.sellevex.com.jobadmobile.ChatListActivity;
import app.sellevex.com.jobadmobile.ChatPrivateActivity;
import app.sellevex.com.jobadmobile.DialogFragment.AddLocationFragment;
import app.sellevex.com.jobadmobile.DialogFragment.RegisterDialogFragment;
import app.sellevex.com.jobadmobile.DialogFragment.ReportAbuseFragment;
import app.sellevex.com.jobadmobile.FavouriteLocationActivity;
import app.sellevex.com.jobadmobile.JobDetailActivity;
import app.sellevex.com.jobadmobile.JobHistoryActivity;
import app.sellevex.com.jobadmobile.LandingActivity;
import app.sellevex.com.jobadmobile.MainApplication;
import app.sellevex.com.jobadmobile.Model.CVFile;
import app.sellevex.com.jobadmobile.Model.FavLocation;
import app.sellevex.com.jobadmobile.Model.Job;
import app.sellevex.com.jobadmobile.Model.JobResponse;
import app.sellevex.com.jobadmobile.Model.Version;
import app.sellevex.com.jobadmobile.NotificationActivity;
import app.sellevex.com.jobadmobile.ProfileActivity;
import app.sellevex.com.jobadmobile.R;
import app.sellevex.com.jobadmobile.SettingsActivity;
import app.sellevex.com.jobadmobile.SignInActivity;
import app.sellevex.com.jobadmobile.Utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.squareup.okhttp.CipherSuite;
import com.squareup.okhttp.ConnectionSpec;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.TlsVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Callers use only static members. A call returns as soon as its request is enqueued, and the
 * result arrives later through the Retrofit callback. On Android that callback runs on the main
 * thread, so it may touch dialogs and views directly, and a new Handler() created inside it binds
 * to the main looper.
 */
public class ApiCall {
    /**
     * JSON key of the status code in backend replies. The methods below treat an integer 0 under
     * this key as success and anything else as failure; where failure text is shown, it usually
     * comes from error_description.
     */
    public static final String ERROR = "error";

    /**
     * Form field names for the token request built by the two login methods. PASSWORD serves both
     * as the password field name and as the value sent under grant_type, so changing it alters
     * both.
     */
    private static final String GRANT_TYPE = "grant_type";
    private static final String LOGON_TYPE = "logontype";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String FBTOKEN = "fbtoken";

    /**
     * Shared ApiService, replaced by a freshly created proxy at the start of every request method.
     * Each method takes its Call from the proxy before enqueueing, so a later reassignment by
     * another request does not affect calls already in flight.
     */
    private static ApiService service;

    private static final String FRED_URL = "http://192.168.0.125:1000/";
    private static final String BETA_URL = "http://beta-host.example:6161/";
    private static final String LIVE_URL = "https://api.listings.example:6162/";
    /**
     * Base address used by both Retrofit instances. It is set to LIVE_URL, and the other two
     * constants are alternative hosts. Because it is a compile-time constant, its value is already
     * fixed when the Retrofit initializers below run, whatever order the static fields appear in.
     */
    public static final String BASE_URL = LIVE_URL;

    /**
     * Removes the dots from the version text so that it can be read as one integer. For example,
     * 1.0.16 becomes 1016 and 1.1.6 would become 116.
     */
    private static final String versionName = "1.0.16".replace(".", "");
    /**
     * Holds the digit string above as an int, 1016 for the text shown. Integer.valueOf would throw
     * during class loading if anything other than digits remained after the dots were removed.
     */
    private static int initVersion = Integer.valueOf(versionName);
    private static int apiVersion;

    public static final String FAQ_URL = "http://listings.example/faqs.html";
    public static final String TNC_URL = "http://listings.example/privacy-policy.html";
    private String VersionNameforView = "1.0.16";
    // Retrofit Configuration
    static final Retrofit retrofitWithString = new Retrofit.Builder()
            .addCallAdapterFactory(RetryCallAdapterFactory.create())
            .baseUrl(BASE_URL)
            .addConverterFactory(new ToStringConverterFactory())
            .client(defaultHttpClient())
            .build();

    /**
     * Second Retrofit instance with the same call adapter factory, base address and client
     * settings. It converts bodies with Gson instead of ToStringConverterFactory; all request
     * methods in this class use retrofitWithString and parse replies themselves.
     */
    static final Retrofit retrofitWithGson = new Retrofit.Builder()
            .addCallAdapterFactory(RetryCallAdapterFactory.create())
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(defaultHttpClient())
            .build();

    /**
     * Builds the OkHttpClient for a Retrofit instance. Each call returns a new client object, so
     * the two Retrofit instances do not share one client.
     */
    private static OkHttpClient defaultHttpClient() {
        // Starts from OkHttp's MODERN_TLS spec and narrows it to TLS 1.2, 1.1 and 1.0 and to the
        // listed AES-GCM and AES-CBC suites. A server that offers none of these versions or suites
        // fails the handshake, and the request ends in onFailure.
        ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA)
                .build();


        OkHttpClient okHttpClient = new OkHttpClient();
        // Each phase has its own 30-second limit: connecting, reading the response and writing the
        // request. Exceeding any one of them fails the call, and the callback's onFailure runs.
        okHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
        // Pairs the TLS spec with CLEARTEXT. OkHttp refuses plain http URLs when CLEARTEXT is
        // absent, so this entry lets the same client also reach the http base addresses declared
        // above.
        okHttpClient.setConnectionSpecs(Arrays.asList(cs, ConnectionSpec.CLEARTEXT));

        return okHttpClient;
    }

    /**
     * Variant that keeps OkHttp's default connection specs and sets only the same three 30-second
     * timeouts as defaultHttpClient.
     */
    private static OkHttpClient defaultHttpClientWithoutHttps() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
        return okHttpClient;
    }


    /**
     * Fetches the server's version record and passes it to the Versioning method of SignInActivity
     * or LandingActivity. Any other Context receives nothing, and network failures are ignored.
     */
    public static void getAPIversionLanding(final Context context) {
        service = retrofitWithString.create(ApiService.class);
        Call<String> checkVersion = service.getApiVersion();
        checkVersion.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {
                // Utils.nullCheck gates on the body. Retrofit leaves the body null for non-2xx
                // replies, so server errors skip parsing entirely.
                if (Utils.nullCheck("VersionAPI", response.body())) {
                    try {
                        JSONObject obj = new JSONObject(response.body());
                        // has guards against a reply without the key, which would otherwise make
                        // getInt throw. Only error 0 is delivered; a reply with error 1, for
                        // example, produces no Versioning call.
                        if (obj.has(ERROR) && obj.getInt(ERROR) == 0) {
                            Gson gson = new Gson();
                            // Gson reads the whole reply object, so the Version fields are taken
                            // from the top level of the JSON, beside the error key, not from a
                            // nested object.
                            Version version = gson.fromJson(obj.toString(), Version.class);
                            if (context instanceof SignInActivity) {
                                ((SignInActivity) context).Versioning(version);
                            } else if (context instanceof LandingActivity) {
                                ((LandingActivity) context).Versioning(version);
                            }

                        }

                    } catch (JSONException e) {
                        // A reply that is not a JSON object lands here and is only printed; the
                        // screen is not told.
                        e.printStackTrace();
                    }
                }

            }

            // Network failures are dropped silently, and the calling screen keeps whatever version
            // state it already had.
            @Override
            public void onFailure(Throwable t) {

            }
        });

    }

    /**
     * Asks the backend to remove a saved location for the signed-in user and sends the access
     * token from MainApplication. The chained getSignedInUser().getUserId() needs a signed-in
     * user; a null user would throw before any request is built.
     */
    public static void getDeleteFavLocationAPI(final Context context, String locID) {
        Map<String, String> map = new HashMap<>();
        map.put("UserId", MainApplication.getInstance().getSignedInUser().getUserId());
        map.put("LocId", locID);

        service = retrofitWithString.create(ApiService.class);
        Call<String> getDelLoc = service.getDeleteLocation(MainApplication.getInstance().getAccessToken(), map);
        getDelLoc.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {
                // The reply is only written to the log, and String.valueOf turns a null body into
                // the text null. No screen is notified on success, refusal or failure.
                Log.i("DeleteLoc", String.valueOf(response.body()));
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Loads one job ad by id under a plain ProgressDialog and hands the parsed Job to
     * JobDetailActivity.loadData. The cast below is unchecked, so the context must be a
     * JobDetailActivity; any other Activity would throw ClassCastException when the reply arrives.
     */
    public static void getJobAdDetail(final Context context, String jobAdId) {
        // The spinner cannot be cancelled by the user. Both callbacks dismiss it after their 1000
        // ms delay, on every path.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();


        service = retrofitWithString.create(ApiService.class);
        // Sends the access token stored in MainApplication together with the ad id; the token is
        // read when the call is built, not when the reply arrives.
        Call<String> jobAdDetailAPI = service.getJobAdDetail(MainApplication.getInstance().getAccessToken(), jobAdId);
        jobAdDetailAPI.enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Response<String> response, Retrofit retrofit) {

                // Waits 1000 ms before touching the dialog or the screen, so the spinner stays up
                // at least one second after the reply.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses before checking the body, so the spinner also closes when the
                        // body is null or cannot be parsed.
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (Utils.nullCheck("JobAdDetailAPI", response.body())) {

                            try {
                                Gson gson = new Gson();
                                JSONObject obj = new JSONObject(response.body());
                                // The job sits under the key job. getString returns that nested
                                // object as JSON text, which Gson then maps onto Job. A reply
                                // without job throws JSONException, and the screen receives no
                                // data.
                                Job job = gson.fromJson(obj.getString("job"), Job.class);
                                ((JobDetailActivity) context).loadData(job);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 1000);
            }

            @Override
            public void onFailure(final Throwable t) {
                // Uses the same one-second delay as the success path before closing the spinner;
                // the error text is only handed to Utils.nullCheck.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (Utils.nullCheck("JobAdDetailAPI", t.getLocalizedMessage()))
                        ;
                    }
                }, 1000);
            }
        });
    }

    /**
     * Saves a named place with its coordinates and a job category for the given user, then
     * notifies AddLocationFragment through its listener and closes it. Both casts below are
     * unchecked, so the fragment argument must be an AddLocationFragment.
     */
    public static void getAddFavLocationAPI(final Context context, final Fragment fragment, String UserID, String Name, String Address, double Lat, double Lon, String JobCategoryID) {
        // A spinner-type SweetAlertDialog that later changes into the success or warning alert in
        // place, so one dialog object covers the whole exchange.
        final SweetAlertDialog progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.colorPrimary));
        progressDialog.setTitleText("Loading");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Map<String, String> map = new HashMap<>();
        map.put("Name", Name);
        map.put("UserId", UserID);
        map.put("Address", Address);
        // Coordinates are sent as String.valueOf(double) text. For example, 3.1 stays 3.1, 101
        // becomes 101.0, and 0.0001 becomes 1.0E-4 in exponent form.
        map.put("Lat", String.valueOf(Lat));
        map.put("Lon", String.valueOf(Lon));
        map.put("JobCategoryId", JobCategoryID);

        service = retrofitWithString.create(ApiService.class);
        Call<String> getAddFavLocAPI = service.getAddLocation(MainApplication.getInstance().getAccessToken(), map);
        getAddFavLocAPI.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {

                try {
                    // String.valueOf turns a null body into the text null, which JSONObject
                    // rejects with JSONException. An unsuccessful reply therefore ends in the
                    // catch below, which simply closes the dialog.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response.body()));
                    // Both keys are required. A reply missing error or error_description throws
                    // before either branch runs.
                    int error = jsonObject.getInt("error");
                    String errorDesc = jsonObject.getString("error_description");

                    // On success, the listener is told first, the dialog then becomes a success
                    // alert, and the fragment is dismissed last. The alert belongs to the Context,
                    // not to the fragment, so it stays on screen after the fragment closes.
                    if (error == 0) {

                        ((AddLocationFragment) fragment).mListener.placeAdd(true);
                        progressDialog.setTitleText("Success")
                                .setConfirmText("OK")
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        });
                        ((AddLocationFragment) fragment).dismiss();

                    } else {

                        // A server refusal shows error_description as the alert text and leaves
                        // the fragment open.
                        progressDialog.setTitleText("Failed")
                                .setContentText(errorDesc)
                                .setConfirmText("OK")
                                .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                        progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        });


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed or missing replies close the spinner without any message, and the
                    // fragment stays open.
                    progressDialog.dismissWithAnimation();
                }


            }

            @Override
            public void onFailure(Throwable t) {
                // Network failures also close the spinner silently; neither the listener nor the
                // fragment is touched.
                progressDialog.dismissWithAnimation();
            }
        });

    }

    /**
     * Files a report about a job ad with a title and description. No access token is passed, and
     * UserId is always the empty string, so the request carries no user identity.
     */
    public static void getReportAbuseAPI(final Context context, final Fragment fragment, String jobAdID, String Title, String Desc) {

        final SweetAlertDialog progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.colorPrimary));
        progressDialog.setTitleText("Loading");
        progressDialog.setCancelable(false);
        progressDialog.show();


        Map<String, String> map = new HashMap<>();
        map.put("JobAdId", jobAdID);
        map.put("UserId", "");
        map.put("Title", Title);
        map.put("Description", Desc);

        service = retrofitWithString.create(ApiService.class);
        Call<String> reportAbuseAPI = service.getReportAbuseAPI(map);
        reportAbuseAPI.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {


                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response.body()));
                    // error is read with getString, which turns a numeric 0 into the text 0, so
                    // the equals test accepts both 0 and "0" in the JSON. A value written as 0.0
                    // would become the text 0.0 and count as failure.
                    String error = jsonObject.getString("error");
                    String errorDesc = jsonObject.getString("error_description");

                    if (error.equals("0")) {

                        ((ReportAbuseFragment) fragment).dismiss();
                        progressDialog.setTitleText("Success")
                                .setContentText(errorDesc)
                                .setConfirmText("OK")
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        });


                    } else {

                        progressDialog.setTitleText("Failed")
                                .setContentText(errorDesc)
                                .setConfirmText("OK")
                                .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                        progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        });


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is missing either key, or is not JSON, closes the spinner
                    // silently and leaves the report fragment open.
                    progressDialog.dismissWithAnimation();
                }

            }

            @Override
            public void onFailure(Throwable t) {
                progressDialog.dismissWithAnimation();
            }
        });
    }

    /**
     * Signs in with the text typed into the two fields by sending a password-grant token request
     * with logontype 1 and tenantid 2. When a body arrives, it stores the user and access token,
     * starts the SignalR connection, and finishes the calling Activity with RESULT_OK; the context
     * must be an Activity.
     */
    public static void getLoginAPI(final Context context, final EditText username, final EditText password) {

        final SweetAlertDialog progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.colorPrimary));
        progressDialog.setTitleText("Loading");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Map<String, String> map = new HashMap<>();
        // grant_type is set to the text password, the same constant that names the password field
        // a few lines below.
        map.put(GRANT_TYPE, PASSWORD);
        map.put(LOGON_TYPE, "1");
        map.put("tenantid", "2");
        // The field text is read once, when the request is built, so later edits do not affect
        // this call.
        map.put(USERNAME, username.getText().toString());
        map.put(PASSWORD, password.getText().toString());


        service = retrofitWithString.create(ApiService.class);
        Call<String> loginAPI = service.getLoginAPI(map);
        loginAPI.enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Response<String> response, Retrofit retrofit) {
                if (Utils.nullCheck("Login", response.body())) {

                    // The full reply text is saved as the user record before the token is
                    // extracted, so it is kept even if access_token is missing.
                    MainApplication.getInstance().saveUser(response.body());
                    try {
                        JSONObject obj = new JSONObject(response.body());
                        String accessToken = obj.getString("access_token");
                        MainApplication.getInstance().saveAccessToken(accessToken);
                        // The hub connection is constructed with this context and then started
                        // through the static startSignalR. Both steps run only after the token is
                        // saved; if access_token is missing, getString throws first and both are
                        // skipped.
                        new SignalRHubConnection(context);
                        SignalRHubConnection.startSignalR();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The spinner closes, and 200 ms later the Activity returns the raw reply
                    // under the result extra and finishes. This also happens when access_token was
                    // missing, because the catch above only prints.
                    progressDialog.dismissWithAnimation();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result", response.body());
                            ((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
                            ((Activity) context).finish();
                        }
                    }, 200);


                } else {

                    // Every reply without a body, such as one with a 400 or 500 status, is
                    // reported as an incorrect email or password after 1500 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setTitleText("Login")
                                    .setContentText("Incorrect email or password")
                                    .setConfirmText("OK")
                                    .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                            progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();

                                }
                            });
                        }
                    }, 1500);

                }
            }

            @Override
            public void onFailure(Throwable t) {

                // Network failures turn the spinner into an alert that shows the exception's
                // localized message; the Activity stays open.
                progressDialog.setTitleText("Error!")
                        .setContentText(t.getLocalizedMessage())
                        .setConfirmText("OK")
                        .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();

                    }
                });
                Utils.nullCheck("Login", t.getLocalizedMessage());
            }
        });

    }

    /**
     * Uses the same token flow as getLoginAPI, but with logontype 2 and the fbtoken field instead
     * of username and password. Success and failure are handled the same way, including storing
     * the token and finishing the calling Activity with RESULT_OK.
     */
    public static void getFbLoginAPI(final Context context, final String Fbtoken) {

        final SweetAlertDialog progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.colorPrimary));
        progressDialog.setTitleText("Loading");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The map carries grant_type, logontype, fbtoken and tenantid; no username or password
        // keys are sent on this path.
        Map<String, String> map = new HashMap<>();
        map.put(GRANT_TYPE, PASSWORD);
        map.put(LOGON_TYPE, "2");
        map.put(FBTOKEN, Fbtoken);
        map.put("tenantid", "2");

        service = retrofitWithString.create(ApiService.class);
        Call<String> loginAPI = service.getLoginAPI(map);
        loginAPI.enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Response<String> response, Retrofit retrofit) {
                if (Utils.nullCheck("FbLogin", response.body())) {

                    MainApplication.getInstance().saveUser(response.body());
                    try {
                        JSONObject obj = new JSONObject(response.body());
                        String accessToken = obj.getString("access_token");
                        MainApplication.getInstance().saveAccessToken(accessToken);
                        new SignalRHubConnection(context);
                        SignalRHubConnection.startSignalR();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // As in getLoginAPI, the finish step runs even when access_token was absent,
                    // because the JSON catch only prints.
                    progressDialog.dismissWithAnimation();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result", response.body());
                            ((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
                            ((Activity) context).finish();
                        }
                    }, 200);
                } else {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setTitleText("Login")
                                    .setContentText("Incorrect email or password")
                                    .setConfirmText("OK")
                                    .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                            progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();

                                }
                            });
                        }
                    }, 1500);

                }
            }

            @Override
            public void onFailure(Throwable t) {

                // Network failures show the exception's localized message in the same dialog, as
                // in getLoginAPI.
                progressDialog.setTitleText("Error!")
                        .setContentText(t.getLocalizedMessage())
                        .setConfirmText("OK")
                        .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();

                    }
                });
                Utils.nullCheck("Login", t.getLocalizedMessage());


            }
        });
    }

    /**
     * Sends a registration form that the caller supplies as-is. Success and server refusals are
     * shown in the dialog; on success, the confirm button also closes the fragment if it is a
     * RegisterDialogFragment.
     */
    public static void getRegisterAPI(final Context context, final Fragment fragment, Map<String, String> map) {
        // setTitleText returns the dialog itself, so the chain yields the same object that is
        // shown and later converted into an alert.
        final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.colorPrimary));
        pDialog.show();

        service = retrofitWithString.create(ApiService.class);
        Call<String> registerAPI = service.getRegisterAPI(map);
        registerAPI.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {

                if (Utils.nullCheck("Register", response.body())) {

                    try {
                        JSONObject object = new JSONObject(response.body());
                        // getInt throws if error is absent; the catch then only prints and leaves
                        // the dialog as it was.
                        int error = object.getInt(ERROR);
                        if (error == 0) {
                            pDialog.setTitleText("Success!")
                                    .setConfirmText("OK")
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    // instanceof also rejects a null fragment, so callers may pass
                                    // null or any other Fragment, and only the dialog closes.
                                    if (fragment instanceof RegisterDialogFragment)
                                        ((RegisterDialogFragment) fragment).dismiss();
                                }
                            });
                        } else {
                            // A refusal shows the server's error_description and leaves the
                            // registration fragment open.
                            pDialog.setTitleText("Register!")
                                    .setContentText(object.getString("error_description"))
                                    .setConfirmText("OK")
                                    .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();

                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    // A missing body gets a fixed generic message, because no server text is
                    // available to show.
                    pDialog.setTitleText("Error!")
                            .setContentText("An error has occured. Please try again later.")
                            .setConfirmText("OK")
                            .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();

                        }
                    });

                }
            }

            @Override
            public void onFailure(Throwable t) {

                // Network failures show the same generic message as a missing body; the exception
                // text goes only to Utils.nullCheck.
                pDialog.setTitleText("Error!")
                        .setContentText("An error has occured. Please try again later.")
                        .setConfirmText("OK")
                        .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();

                    }
                });
                Utils.nullCheck("Register", t.getLocalizedMessage());
            }
        });
    }

    /**
     * Requests a page of job ads around a point and passes the result to
     * LandingActivity.loadListAndMapping, or null when nothing usable arrived. isRefreshing is
     * passed through unchanged to that call, and other contexts get no callback.
     */
    public static void getJobAdsAPI(final Context context, final boolean isRefreshing, LatLng location, String radius, String index, String offset) {

        Map<String, String> map = new HashMap<>();
        // Coordinates, radius and paging values are sent as text; radius, index and offset are
        // passed through exactly as the caller gave them.
        map.put("Latitude", String.valueOf(location.latitude));
        map.put("Longitude", String.valueOf(location.longitude));
        map.put("Radius", radius);
        map.put("Index", index);
        map.put("Offset", offset);
        // Each filter is added only when MainApplication holds one, so an unset filter is left out
        // of the map, not sent as an empty value.
        if (MainApplication.getInstance().getJobTypeFilter() != null) {
            map.put("JobTypeFilter", MainApplication.getInstance().getJobTypeFilter());
        }
        if (MainApplication.getInstance().getJobCategory() != null) {
            map.put("JobCategoryFilter", MainApplication.getInstance().getJobCategory());
        }
        service = retrofitWithString.create(ApiService.class);
        Call<String> jobAdsAPI = service.getJobAdsAPI(map);
        jobAdsAPI.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {
                Gson gson = new Gson();

                if (Utils.nullCheck("Job", response.body())) {
                    // Gson first maps the whole reply to fill the status and version fields. The
                    // two job lists are then rebuilt by hand below and replace what Gson put
                    // there.
                    JobResponse jobResponse = gson.fromJson(response.body(), JobResponse.class);

                    try {
                        ArrayList<Job> jobs = new ArrayList<>();
                        ArrayList<Job> jobs_featured = new ArrayList<>();
                        JSONObject obj = new JSONObject(response.body());
                        // Both arrays are required. A reply without jobs or featured throws before
                        // either list is replaced, leaving the Gson-parsed lists in place.
                        JSONArray ar = obj.getJSONArray("jobs");
                        JSONArray features = obj.getJSONArray("featured");

                        // Each entry must carry all 24 keys read below, with matching types. A
                        // single missing key throws, stops the loop and skips setJobs, so the
                        // response keeps Gson's version of the list.
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject arObj = ar.getJSONObject(i);
                            // Arguments follow the Job constructor's order, which takes longitude
                            // before latitude. Key names are case sensitive: IsPremier and
                            // IsFeatured begin with a capital letter, while the other keys do not.
                            Job job = new Job(
                                    arObj.getString("jobAdId"),
                                    arObj.getInt("locationId"),
                                    arObj.getDouble("longitude"),
                                    arObj.getDouble("latitude"),
                                    arObj.getDouble("distance"),
                                    arObj.getString("name"),
                                    arObj.getString("description"),
                                    arObj.getInt("jobAdType"),
                                    arObj.getString("salary"),
                                    arObj.getString("toDate"),
                                    arObj.getString("fromDate"),
                                    arObj.getString("locationName"),
                                    arObj.getString("locationAddress"),
                                    arObj.getString("jobImageURL"),
                                    arObj.getString("jobBannerImageURL"),
                                    arObj.getBoolean("isJobImagePost"),
                                    arObj.getString("requirement"),
                                    arObj.getString("postStartDate"),
                                    arObj.getString("postEndDate"),
                                    arObj.getString("salaryCurrency"),
                                    arObj.getBoolean("IsPremier"),
                                    arObj.getBoolean("IsFeatured"),
                                    arObj.getBoolean("requireCV"),
                                    arObj.getString("jobCategoryName"));
                            jobs.add(job);
                        }
                        jobResponse.setJobs(jobs);

                        // Featured entries use the same 24 keys. Because setJobs has already run,
                        // a failure here leaves the main list rebuilt and only the featured list
                        // as Gson parsed it.
                        for (int i = 0; i < features.length(); i++) {
                            JSONObject arObj = features.getJSONObject(i);
                            Job featuredjob = new Job(arObj.getString("jobAdId"),
                                    arObj.getInt("locationId"),
                                    arObj.getDouble("longitude"),
                                    arObj.getDouble("latitude"),
                                    arObj.getDouble("distance"),
                                    arObj.getString("name"),
                                    arObj.getString("description"),
                                    arObj.getInt("jobAdType"),
                                    arObj.getString("salary"),
                                    arObj.getString("toDate"),
                                    arObj.getString("fromDate"),
                                    arObj.getString("locationName"),
                                    arObj.getString("locationAddress"),
                                    arObj.getString("jobImageURL"),
                                    arObj.getString("jobBannerImageURL"),
                                    arObj.getBoolean("isJobImagePost"),
                                    arObj.getString("requirement"),
                                    arObj.getString("postStartDate"),
                                    arObj.getString("postEndDate"),
                                    arObj.getString("salaryCurrency"),
                                    arObj.getBoolean("IsPremier"),
                                    arObj.getBoolean("IsFeatured"),
                                    arObj.getBoolean("requireCV"),
                                    arObj.getString("jobCategoryName"));
                            jobs_featured.add(featuredjob);
                        }
                        jobResponse.setFeaturedJobs(jobs_featured);


                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("error", e.getLocalizedMessage());
                    }


                    // Version gate: when the reply names an Android version, Utils.checkVersion
                    // decides between loading the list and showing the update alert. If the check
                    // passes but error is not 0, nothing is delivered; for example, error 1 with
                    // an accepted version leaves the screen untouched.
                    if (jobResponse.getAndroidVersion() != null) {
                        if (Utils.checkVersion(jobResponse.getAndroidVersion())) {
                            if (jobResponse.getError() == 0) {
                                if (context instanceof LandingActivity) {
                                    ((LandingActivity) context).loadListAndMapping(jobResponse, isRefreshing);
                                }
                            }
                        } else {
                            Utils.popupAlertVersion(context);
                        }
                    } else if (jobResponse.getError() == 0) {
                        if (context instanceof LandingActivity) {
                            ((LandingActivity) context).loadListAndMapping(jobResponse, isRefreshing);
                        }
                    } else {
                        if (context instanceof LandingActivity) {
                            ((LandingActivity) context).loadListAndMapping(null, isRefreshing);
                        }
                    }

                } else {
                    // A missing body also delivers null, with the same isRefreshing flag.
                    if (context instanceof LandingActivity) {
                        ((LandingActivity) context).loadListAndMapping(null, isRefreshing);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Network failures deliver null as well, and the message is passed to
                // Utils.nullCheck under the tag Login.
                if (context instanceof LandingActivity) {
                    ((LandingActivity) context).loadListAndMapping(null, isRefreshing);
                }
                Utils.nullCheck("Login", t.getLocalizedMessage());
            }
        });
    }

    /**
     * Loads saved locations from a full request address built by the caller and passes the list to
     * FavouriteLocationActivity.loadFavList. Other contexts, malformed replies and network
     * failures get nothing.
     */
    public static void getFavLocationList(final Context context, String url) {

        service = retrofitWithString.create(ApiService.class);
        Call<String> getFavList = service.getFavLocList(url);
        final Gson gson = new Gson();

        getFavList.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {
                try {
                    // A null body becomes the text null, which JSONObject rejects, so unsuccessful
                    // replies end in the catch without reaching the screen.
                    JSONObject obj = new JSONObject(String.valueOf(response.body()));
                    // getString returns each favloc element as JSON text, which Gson maps onto
                    // FavLocation. An empty array still delivers an empty list.
                    JSONArray favArray = obj.getJSONArray("favloc");
                    ArrayList<FavLocation> favLocations = new ArrayList<>();
                    for (int i = 0; i < favArray.length(); i++) {
                        FavLocation favLocation = gson.fromJson(favArray.getString(i), FavLocation.class);
                        favLocations.add(favLocation);
                    }

                    if (context instanceof FavouriteLocationActivity) {
                        ((FavouriteLocationActivity) context).loadFavList(favLocations);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Looks up an address for a point using a request address built by the caller. It returns the
     * first result's formatted_address, together with the same Lat and Lon, to
     * FavouriteLocationActivity or SettingsActivity.
     */
    public static void getMapAddress(final Context context, String url, final double Lat, final double Lon) {

        service = retrofitWithString.create(ApiService.class);
        Call<String> getMapAddress = service.getLatLngAddress(url);
        getMapAddress.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {
                try {

                    JSONObject obj = new JSONObject(String.valueOf(response.body()));
                    // Only the first entry of results is used. An empty results array makes
                    // getJSONObject(0) throw, so no address is delivered at all.
                    String nearbyAddress = obj.getJSONArray("results").getJSONObject(0).getString("formatted_address");
                    if (context instanceof FavouriteLocationActivity) {
                        ((FavouriteLocationActivity) context).getPlaceAddress(nearbyAddress, Lat, Lon);
                    } else if (context instanceof SettingsActivity) {
                        ((SettingsActivity) context).getPlaceAddress(nearbyAddress, Lat, Lon);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });

    }

    /**
     * Registers a device token with the backend for notifications, without a dialog or Context.
     * UserId is left out when null, and the two alert flags come from MainApplication settings.
     */
    public static void getNotificationSubscription(String token, String userId, String latitude, String longitude) {
        Map<String, String> map = new HashMap<>();
        map.put("Token", token);
        map.put("DeviceOS", "android");
        if (userId != null) {
            map.put("UserId", userId);
        }
        map.put("Latitude", latitude);
        map.put("Longitude", longitude);

        // Both flags are sent as the words true and false and are read from MainApplication when
        // this method runs, so a settings change takes effect at the next subscription call.
        if (MainApplication.getInstance().getJobAlert()) {
            map.put("AllowJobAlert", "true");
        } else {
            map.put("AllowJobAlert", "false");
        }

        if (MainApplication.getInstance().getChatAlert()) {
            map.put("AllowChatAlert", "true");
        } else {
            map.put("AllowChatAlert", "false");
        }

        service = retrofitWithString.create(ApiService.class);
        Call<String> getNotificationsub = service.getNotificationToken(map);
        getNotificationsub.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {
                // The reply is only passed to Utils.nullCheck; no caller learns whether the
                // subscription succeeded.
                Utils.nullCheck("NotificationTokenAPI", String.valueOf(response.body()));
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Submits a job application with a caller-supplied authorization value and form map. After a
     * one-second delay the dialog reports the outcome, and confirming either a success or a server
     * refusal also finishes a calling CVListingActivity.
     */
    public static void getApplyJobAPI(final Context context, String authorization, Map<String, String> map) {
        final SweetAlertDialog progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.colorPrimary));
        progressDialog.setTitleText("Applying job...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        service = retrofitWithString.create(ApiService.class);
        Call<String> getApplyJobAPI = service.getApplyJobAPI(authorization, map);
        getApplyJobAPI.enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Response<String> response, Retrofit retrofit) {
                // The delay applies before any branch, so even an immediate reply keeps the
                // spinner visible for one second.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.nullCheck("ApplyJob", response.body())) {
                            try {
                                JSONObject obj = new JSONObject(response.body());
                                if (obj.getInt("error") == 0) {
                                    progressDialog.setTitleText("Job applied!")
                                            .setConfirmText("OK")
                                            .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                    progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            if (context instanceof CVListingActivity) {
                                                ((CVListingActivity) context).finish();
                                            }
                                        }
                                    });
                                } else {
                                    progressDialog.setTitleText("Apply Job")
                                            .setContentText(obj.getString("error_description"))
                                            .setConfirmText("OK")
                                            .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                                    progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            if (context instanceof CVListingActivity) {
                                                ((CVListingActivity) context).finish();
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A missing body gets a generic message, and its confirm button only
                            // closes the dialog. The two JSON branches above also finish the
                            // CVListingActivity.
                            progressDialog.setTitleText("Apply Job")
                                    .setContentText("Something went wrong.")
                                    .setConfirmText("OK")
                                    .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                            progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            });
                        }
                    }
                }, 1000);
            }

            @Override
            public void onFailure(Throwable t) {
                // Network failures show the same generic alert at once, without the one-second
                // delay used for replies.
                progressDialog.setTitleText("Apply Job")
                        .setContentText("Something went wrong.")
                        .setConfirmText("OK")
                        .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                });
                Utils.nullCheck("ApplyJob", t.getLocalizedMessage());
            }
        });


    }

    /**
     * Fetches the user's profile with CV data for two screens. ProfileActivity gets the spinner,
     * the error alerts and loadData with the raw body; LandingActivity gets loadAvatar with the
     * raw body and never sees a dialog or an error.
     */
    public static void getUserProfileWithCVAPI(final Context context, String authorization) {
        final SweetAlertDialog progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.colorPrimary));
        progressDialog.setTitleText("Loading...");
        progressDialog.setCancelable(false);

        // The spinner is shown only for ProfileActivity. For other contexts it is built but never
        // displayed, and every dialog update below carries the same type check.
        if (context instanceof ProfileActivity) {
            progressDialog.show();
        }

        service = retrofitWithString.create(ApiService.class);
        Call<String> getUserProfileWithCVAPI = service.getUserProfileWithCV(authorization);
        getUserProfileWithCVAPI.enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Response<String> response, Retrofit retrofit) {
                if (Utils.nullCheck("USerProfileWithCV", response.body())) {

                    try {
                        JSONObject obj = new JSONObject(response.body());

                        // Success is delivered after 1000 ms. The raw body, not a parsed object,
                        // is handed to the screen, which does its own parsing.
                        if (obj.getInt("error") == 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (context instanceof ProfileActivity) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismissWithAnimation();
                                        }
                                        ((ProfileActivity) context).loadData(response.body());
                                    } else if (context instanceof LandingActivity) {
                                        ((LandingActivity) context).loadAvatar(response.body());
                                    }
                                }
                            }, 1000);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (context instanceof ProfileActivity) {
                                        progressDialog.setTitleText("Error")
                                                .setContentText("Something went wrong.")
                                                .setConfirmText("OK")
                                                .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                                        progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();

                                            }
                                        });
                                    }
                                }
                            }, 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A missing body shows an alert only on ProfileActivity; LandingActivity
                    // receives no avatar call in that case.
                    if (context instanceof ProfileActivity) {
                        progressDialog.setTitleText("Error")
                                .setContentText("Something went wrong.")
                                .setConfirmText("OK")
                                .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                        progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();

                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (context instanceof ProfileActivity) {
                    progressDialog.setTitleText("Error")
                            .setContentText("Something went wrong.")
                            .setConfirmText("OK")
                            .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                    progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();

                        }
                    });
                }
                Utils.nullCheck("USerProfileWithCV", t.getLocalizedMessage());
            }
        });
    }

    /**
     * Posts CV details as a JSON string under the given authorization. ProfileActivity sees the
     * spinner and an alert with the server's message, while other contexts get no feedback.
     */
    public static void getAddCvDetailAPI(final Context context, String authorization, String object) {

        final SweetAlertDialog progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.colorPrimary));
        progressDialog.setTitleText("Loading...");
        progressDialog.setCancelable(false);

        if (context instanceof ProfileActivity) {
            progressDialog.show();
        }

        // Wraps the caller's JSON text unchanged as the request body, with an application/json
        // UTF-8 media type, so the string converter does not reformat it. The caller must
        // therefore supply valid JSON.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object);

        service = retrofitWithString.create(ApiService.class);
        Call<String> getAddCvDetailAPI = service.getAddDetailCV(authorization, body);
        getAddCvDetailAPI.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {
                if (Utils.nullCheck("CvDetailAPI", response.body())) {
                    try {
                        JSONObject obj = new JSONObject(response.body());

                        if (obj.getInt("error") == 0) {

                            // On success, the alert text is the server's error_description. It is
                            // read before the delay and kept in a final local so the Runnable can
                            // use it.
                            final String successMsg = obj.getString("error_description");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (context instanceof ProfileActivity) {
                                        progressDialog.setTitleText("Profile")
                                                .setContentText(successMsg)
                                                .setConfirmText("OK")
                                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                        progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();

                                            }
                                        });
                                    }
                                }
                            }, 1000);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (context instanceof ProfileActivity) {
                                        progressDialog.setTitleText("Error")
                                                .setContentText("Something went wrong.")
                                                .setConfirmText("OK")
                                                .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                                        progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();

                                            }
                                        });
                                    }
                                }
                            }, 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A missing body shows the generic alert only on ProfileActivity; other
                    // contexts see nothing.
                    if (context instanceof ProfileActivity) {
                        progressDialog.setTitleText("Error")
                                .setContentText("Something went wrong.")
                                .setConfirmText("OK")
                                .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                        progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();

                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (context instanceof ProfileActivity) {
                    progressDialog.setTitleText("Error")
                            .setContentText("Something went wrong.")
                            .setConfirmText("OK")
                            .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                    progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();

                        }
                    });
                }
                Utils.nullCheck("CvDetailAPI", t.getLocalizedMessage());
            }
        });
    }

    /**
     * Lists the uploaded CV files under the given authorization and passes them to
     * CVListingActivity.loadData. The spinner is shown for any context, but the cast on success is
     * unchecked, so the context must be a CVListingActivity.
     */
    public static void getUploadCVFilesAPI(final Context context, String authorization) {

        final SweetAlertDialog progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.colorPrimary));
        progressDialog.setTitleText("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        service = retrofitWithString.create(ApiService.class);
        Call<String> getUploadCVFilesAPI = service.getUploadCvFiles(authorization);
        getUploadCVFilesAPI.enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Response<String> response, Retrofit retrofit) {
                // Every branch of the reply runs after 1000 ms, including the missing-body alert.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.nullCheck("GetUploadCVFiles", response.body())) {

                            try {
                                JSONObject obj = new JSONObject(response.body());
                                ArrayList<CVFile> cvFiles = new ArrayList<>();
                                if (obj.getInt("error") == 0) {

                                    // The spinner closes before the list is parsed, so a parse
                                    // failure after this point leaves neither a dialog nor a list.
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismissWithAnimation();
                                    }

                                    Gson gson = new Gson();
                                    // Gson maps each UploadedCVList element from its JSON text
                                    // into a CVFile. An empty array still calls loadData with an
                                    // empty list.
                                    JSONArray cvArray = obj.getJSONArray("UploadedCVList");
                                    for (int i = 0; i < cvArray.length(); i++) {
                                        CVFile cvFile = gson.fromJson(cvArray.getString(i), CVFile.class);
                                        cvFiles.add(cvFile);
                                    }

                                    ((CVListingActivity) context).loadData(cvFiles);
                                } else {
                                    progressDialog.setTitleText("Error")
                                            .setContentText("Something went wrong.")
                                            .setConfirmText("OK")
                                            .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                                    progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();

                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            progressDialog.setTitleText("Error")
                                    .setContentText("Something went wrong.")
                                    .setConfirmText("OK")
                                    .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                            progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();

                                }
                            });
                        }
                    }
                }, 1000);
            }

            @Override
            public void onFailure(Throwable t) {

                progressDialog.setTitleText("Error")
                        .setContentText("Something went wrong.")
                        .setConfirmText("OK")
                        .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();

                    }
                });
                Utils.nullCheck("GetUploadCVFiles", t.getLocalizedMessage());
            }
        });
    }

    /**
     * Deletes a CV file named in the caller's map. On success, a Deleted alert appears whose
     * confirm only closes the dialog; the confirm after a server refusal also finishes a calling
     * CVListingActivity.
     */
    public static void getDeleteCVFile(final Context context, String authorization, Map<String, String> map) {
        final SweetAlertDialog progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.colorPrimary));
        progressDialog.setTitleText("Deleting file...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        service = retrofitWithString.create(ApiService.class);
        Call<String> getDeleteCVFileAPI = service.getDeleteCVFile(authorization, map);
        getDeleteCVFileAPI.enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Response<String> response, Retrofit retrofit) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.nullCheck("DeleteCv", response.body())) {
                            try {
                                JSONObject obj = new JSONObject(response.body());
                                if (obj.getInt("error") == 0) {
                                    progressDialog.setTitleText("Deleted")
                                            .setConfirmText("OK")
                                            .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                    progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }
                                    });

                                } else {
                                    // The refusal alert shows error_description. Its confirm
                                    // closes the dialog and then finishes a CVListingActivity
                                    // context, so that screen closes as well.
                                    progressDialog.setTitleText("Delete File")
                                            .setContentText(obj.getString("error_description"))
                                            .setConfirmText("OK")
                                            .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                                    progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            if (context instanceof CVListingActivity) {
                                                ((CVListingActivity) context).finish();
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            progressDialog.setTitleText("Delete File")
                                    .setContentText("Something went wrong.")
                                    .setConfirmText("OK")
                                    .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                            progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            });
                        }
                    }
                }, 1000);
            }

            @Override
            public void onFailure(Throwable t) {
                progressDialog.setTitleText("Delete File")
                        .setContentText("Something went wrong.")
                        .setConfirmText("OK")
                        .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                });
                Utils.nullCheck("Delete File", t.getLocalizedMessage());
            }
        });
    }

    /**
     * Removes a CV experience entry by id. type and experienceId are final so that the delayed
     * success path can pass both back to ProfileActivity.deleteCv.
     */
    public static void getDeleteExperienceAPI(final Context context, String authorization, final int type, final int experienceId) {
        final SweetAlertDialog progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.colorPrimary));
        progressDialog.setTitleText("Deleting...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        service = retrofitWithString.create(ApiService.class);
        // Only the id goes to the server, as decimal text (42 becomes 42); type is used only for
        // the local callback.
        Call<String> getDeleteExperienceAPI = service.getDeleteExperience(authorization, String.valueOf(experienceId));
        getDeleteExperienceAPI.enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Response<String> response, Retrofit retrofit) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.nullCheck("DeleteExperience", response.body())) {
                            try {
                                JSONObject obj = new JSONObject(response.body());

                                if (obj.getInt("error") == 0) {
                                    // Success closes the spinner without showing an alert and
                                    // updates the screen straight away.
                                    progressDialog.dismissWithAnimation();
                                    if (context instanceof ProfileActivity) {
                                        ((ProfileActivity) context).deleteCv(type, experienceId);
                                    }
                                } else {
                                    progressDialog.setTitleText("Error")
                                            .setContentText("Something went wrong.")
                                            .setConfirmText("OK")
                                            .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                                    progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();

                                        }
                                    });
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A missing body shows the generic error, and the screen's entry is
                            // left as it was.
                            progressDialog.setTitleText("Error")
                                    .setContentText("Something went wrong.")
                                    .setConfirmText("OK")
                                    .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                            progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();

                                }
                            });
                        }
                    }
                }, 1000);
            }

            @Override
            public void onFailure(Throwable t) {
                progressDialog.setTitleText("Error")
                        .setContentText("Something went wrong.")
                        .setConfirmText("OK")
                        .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();

                    }
                });
                Utils.nullCheck("DeleteExperience", t.getLocalizedMessage());
            }
        });
    }

    /**
     * Changes the password under the given authorization. Utils.nullCheck plus hasNoError decide
     * the outcome, and confirming the success alert closes the supplied DialogFragment before the
     * alert itself.
     */
    public static void getChangePasswordAPI(final Context context, final DialogFragment dialogFragment, String authorization, Map<String, String> map) {
        final SweetAlertDialog progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.colorPrimary));
        progressDialog.setTitleText("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        service = retrofitWithString.create(ApiService.class);
        Call<String> getChangePasswordAPI = service.getChangePassword(authorization, map);
        getChangePasswordAPI.enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Response<String> response, Retrofit retrofit) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Both tests must pass: the body must be present and its error must parse
                        // as 0. Any other body, including one with an unreadable error field,
                        // takes the generic failure branch.
                        if (Utils.nullCheck("ChangePassword", response.body()) && hasNoError(response.body())) {
                            progressDialog.setTitleText("Change Password")
                                    .setContentText("Successfully Change password")
                                    .setConfirmText("OK")
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                            progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // The DialogFragment is dismissed only from the success
                                    // confirm; after any failure it stays open.
                                    dialogFragment.dismiss();
                                    sDialog.dismissWithAnimation();
                                }
                            });
                        } else {
                            progressDialog.setTitleText("Error")
                                    .setContentText("Something went wrong.")
                                    .setConfirmText("OK")
                                    .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                            progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            });
                        }
                    }
                }, 1000);
            }

            @Override
            public void onFailure(Throwable t) {
                progressDialog.setTitleText("Error")
                        .setContentText("Something went wrong.")
                        .setConfirmText("OK")
                        .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();

                    }
                });
                Utils.nullCheck("ChangePassword", t.getLocalizedMessage());
            }
        });
    }

    /**
     * Requests a password reset with the caller's map and no authorization. The flow matches
     * getChangePasswordAPI, but every failure, network errors included, shows Invalid Email
     * Address.
     */
    public static void getResetPasswordAPI(final Context context, final DialogFragment dialogFragment, Map<String, String> map) {
        final SweetAlertDialog progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.colorPrimary));
        progressDialog.setTitleText("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        service = retrofitWithString.create(ApiService.class);
        Call<String> getResetPasswordAPI = service.getResetPassword(map);
        getResetPasswordAPI.enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Response<String> response, Retrofit retrofit) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The same two-part test as the change-password request: a present body
                        // whose error parses as 0.
                        if (Utils.nullCheck("ResetPassword", response.body()) && hasNoError(response.body())) {
                            progressDialog.setTitleText("Reset Password")
                                    .setContentText("Successfully Reset password")
                                    .setConfirmText("OK")
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                            progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    dialogFragment.dismiss();
                                    sDialog.dismissWithAnimation();
                                }
                            });
                        } else {
                            progressDialog.setTitleText("Error")
                                    .setContentText("Invalid Email Address.")
                                    .setConfirmText("OK")
                                    .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                            progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            });
                        }
                    }
                }, 1000);
            }

            @Override
            public void onFailure(Throwable t) {
                // Network failures show the same invalid-address text as a server refusal; the
                // exception text goes only to Utils.nullCheck.
                progressDialog.setTitleText("Error")
                        .setContentText("Invalid Email Address.")
                        .setConfirmText("OK")
                        .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();

                    }
                });
                Utils.nullCheck("ResetPassword", t.getLocalizedMessage());
            }
        });
    }

    /**
     * Fetches the user's job application history. Only JobHistoryActivity gets the spinner, the
     * alerts and loadData with the raw body; other contexts get nothing.
     */
    public static void getJobApplyHistoryAPI(final Context context, String authorization) {
        final SweetAlertDialog progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.colorPrimary));
        progressDialog.setTitleText("Loading...");
        progressDialog.setCancelable(false);

        if (context instanceof JobHistoryActivity) {
            progressDialog.show();
        }

        service = retrofitWithString.create(ApiService.class);
        Call<String> getJobApplyHistoryAPI = service.getJobApplyHistory(authorization);
        getJobApplyHistoryAPI.enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Response<String> response, Retrofit retrofit) {
                if (Utils.nullCheck("getJobApplyHistoryAPI", response.body())) {

                    try {
                        JSONObject obj = new JSONObject(response.body());

                        // Both outcomes are delayed by 1000 ms. A reply with an error or a missing
                        // key never reaches loadData.
                        if (obj.getInt("error") == 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (context instanceof JobHistoryActivity) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismissWithAnimation();
                                        }
                                        ((JobHistoryActivity) context).loadData(response.body());
                                    }
                                }
                            }, 1000);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (context instanceof JobHistoryActivity) {
                                        progressDialog.setTitleText("Error")
                                                .setContentText("Something went wrong.")
                                                .setConfirmText("OK")
                                                .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                                        progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();

                                            }
                                        });
                                    }
                                }
                            }, 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (context instanceof JobHistoryActivity) {
                        progressDialog.setTitleText("Error")
                                .setContentText("Something went wrong.")
                                .setConfirmText("OK")
                                .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                        progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();

                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (context instanceof JobHistoryActivity) {
                    progressDialog.setTitleText("Error")
                            .setContentText("Something went wrong.")
                            .setConfirmText("OK")
                            .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                    progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();

                        }
                    });
                }
                Utils.nullCheck("getJobApplyHistoryAPI", t.getLocalizedMessage());
            }
        });
    }

    /**
     * Fetches chat rooms in the same pattern as the history request. ChatListActivity is the only
     * screen that shows the spinner or receives loadData.
     */
    public static void getChatRoomAPI(final Context context, String authorization) {
        final SweetAlertDialog progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.colorPrimary));
        progressDialog.setTitleText("Loading...");
        progressDialog.setCancelable(false);

        if (context instanceof ChatListActivity) {
            progressDialog.show();
        }

        service = retrofitWithString.create(ApiService.class);
        Call<String> getChatRoomAPI = service.getChatRooms(authorization);
        getChatRoomAPI.enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Response<String> response, Retrofit retrofit) {
                if (Utils.nullCheck("getChatRoom", response.body())) {

                    try {
                        JSONObject obj = new JSONObject(response.body());

                        // Success passes the raw body to the screen after 1000 ms; any error value
                        // other than 0 shows the generic alert instead.
                        if (obj.getInt("error") == 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (context instanceof ChatListActivity) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismissWithAnimation();
                                        }
                                        ((ChatListActivity) context).loadData(response.body());
                                    }
                                }
                            }, 1000);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (context instanceof ChatListActivity) {
                                        progressDialog.setTitleText("Error")
                                                .setContentText("Something went wrong.")
                                                .setConfirmText("OK")
                                                .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                                        progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();

                                            }
                                        });
                                    }
                                }
                            }, 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (context instanceof ChatListActivity) {
                        progressDialog.setTitleText("Error")
                                .setContentText("Something went wrong.")
                                .setConfirmText("OK")
                                .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                        progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();

                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (context instanceof ChatListActivity) {
                    progressDialog.setTitleText("Error")
                            .setContentText("Something went wrong.")
                            .setConfirmText("OK")
                            .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                    progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    });
                }
                Utils.nullCheck("getChatRoom", t.getLocalizedMessage());
            }
        });
    }

    /**
     * Fetches the message history for the room described in the caller's map. Only
     * ChatPrivateActivity shows the spinner and receives the raw body through loadData.
     */
    public static void getChatRoomHistoryByRoomId(final Context context, String authorization, Map<String, String> map) {
        final SweetAlertDialog progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.colorPrimary));
        progressDialog.setTitleText("Loading...");
        progressDialog.setCancelable(false);

        if (context instanceof ChatPrivateActivity) {
            progressDialog.show();
        }

        service = retrofitWithString.create(ApiService.class);
        Call<String> getChatHistoryAPI = service.getChatHistory(authorization, map);
        getChatHistoryAPI.enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Response<String> response, Retrofit retrofit) {
                if (Utils.nullCheck("getChatRoomHistoryByRoomId", response.body())) {

                    try {
                        JSONObject obj = new JSONObject(response.body());

                        // A reply with an error or without the error key leaves the chat screen
                        // without history data.
                        if (obj.getInt("error") == 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (context instanceof ChatPrivateActivity) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismissWithAnimation();
                                        }
                                        ((ChatPrivateActivity) context).loadData(response.body());
                                    }
                                }
                            }, 1000);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (context instanceof ChatPrivateActivity) {
                                        progressDialog.setTitleText("Error")
                                                .setContentText("Something went wrong.")
                                                .setConfirmText("OK")
                                                .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                                        progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();

                                            }
                                        });
                                    }
                                }
                            }, 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (context instanceof ChatPrivateActivity) {
                        progressDialog.setTitleText("Error")
                                .setContentText("Something went wrong.")
                                .setConfirmText("OK")
                                .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                        progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();

                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (context instanceof ChatPrivateActivity) {
                    progressDialog.setTitleText("Error")
                            .setContentText("Something went wrong.")
                            .setConfirmText("OK")
                            .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                    progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();

                        }
                    });
                }
                Utils.nullCheck("getChatRoomHistoryByRoomId", t.getLocalizedMessage());
            }
        });
    }

    /**
     * Updates a chat invite's status from the caller's map. position is passed through unchanged,
     * so NotificationActivity.responseChatInvite receives it back together with the raw body.
     */
    public static void updateChatRoomInviteAPI(final Context context, String authorization, Map<String, String> map, final int position) {
        final SweetAlertDialog progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.colorPrimary));
        progressDialog.setTitleText("Loading...");
        progressDialog.setCancelable(false);

        if (context instanceof NotificationActivity) {
            progressDialog.show();
        }

        service = retrofitWithString.create(ApiService.class);
        Call<String> updateChatRoomInviteAPI = service.updateChatInviteStatus(authorization, map);
        updateChatRoomInviteAPI.enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Response<String> response, Retrofit retrofit) {
                if (Utils.nullCheck("updateChatRoomInvite", response.body())) {

                    try {
                        JSONObject obj = new JSONObject(response.body());

                        // Success dismisses the spinner and then calls responseChatInvite after
                        // 1000 ms; other contexts receive nothing.
                        if (obj.getInt("error") == 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (context instanceof NotificationActivity) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismissWithAnimation();
                                        }
                                        ((NotificationActivity) context).responseChatInvite(position, response.body());
                                    }
                                }
                            }, 1000);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (context instanceof NotificationActivity) {
                                        progressDialog.setTitleText("Error")
                                                .setContentText("Something went wrong.")
                                                .setConfirmText("OK")
                                                .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                                        progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();

                                            }
                                        });
                                    }
                                }
                            }, 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (context instanceof NotificationActivity) {
                        progressDialog.setTitleText("Error")
                                .setContentText("Something went wrong.")
                                .setConfirmText("OK")
                                .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                        progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();

                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (context instanceof NotificationActivity) {
                    progressDialog.setTitleText("Error")
                            .setContentText("Something went wrong.")
                            .setConfirmText("OK")
                            .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                    progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();

                        }
                    });
                }
                // Network failures are logged through Utils.nullCheck with the tag
                // getChatRoomHistoryByRoomId.
                Utils.nullCheck("getChatRoomHistoryByRoomId", t.getLocalizedMessage());
            }
        });
    }

    /** True when a reply body is a JSON object whose error is 0. */
    private static boolean hasNoError(String body) {
        try {
            // String.valueOf turns a null body into the text null, which JSONObject rejects, so a
            // missing body yields false. getInt also accepts a string form, so an error value of
            // "0" counts as no error, while a missing key throws and yields false.
            return new JSONObject(String.valueOf(body)).getInt(ERROR) == 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
