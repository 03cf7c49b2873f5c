package app.sellevex.com.jobadmobile;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import app.sellevex.com.jobadmobile.Communication.SignalRHubConnection;
import app.sellevex.com.jobadmobile.Model.User;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.branch.referral.Branch;

import java.io.IOException;

/**
 * The application object. It sets up image loading, Branch, the push token and the chat hub when
 * the process starts. The signed-in user and token, the job filters, the alert switches and the
 * tutorial flag live in SharedPreferences; the device location and the chat room on screen are kept in memory only.
 */
public class MainApplication extends Application {

    private static final String TAG = "MainApplication";

    private static final String PREFS_NAME = "jobadmobile_prefs";

    private static final String KEY_USER = "user";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_AVATAR_URL = "avatar_url";
    private static final String KEY_GCM_TOKEN = "gcm_token";
    private static final String KEY_JOB_ALERT = "job_alert";
    private static final String KEY_CHAT_ALERT = "chat_alert";
    private static final String KEY_GPS_ENABLE = "gps_enable";
    private static final String KEY_RADIUS = "radius";
    private static final String KEY_LAST_PICKER_LAT = "last_picker_lat";
    private static final String KEY_LAST_PICKER_LNG = "last_picker_lng";
    private static final String KEY_JOB_TYPE_FILTER = "job_type_filter";
    private static final String KEY_JOB_CATEGORY = "job_category";
    private static final String KEY_JOB_NAME = "job_name";
    private static final String KEY_JOB_ODD_TYPE = "job_odd_type";
    private static final String KEY_JOB_FLEXI_TYPE = "job_flexi_type";
    private static final String KEY_JOB_FULLTIME_TYPE = "job_fulltime_type";
    private static final String KEY_FIRST_TIME_MALL_SCREEN = "first_time_mall_screen";

    /**
     * Search radius sent as "Radius" with every job request, in kilometres (the UI shows distances
     * in KM). Nothing in the app changes it yet.
     */
    private static final String DEFAULT_RADIUS = "50";

    /** Sender id passed to InstanceID.getToken, as the authorized entity of the push token. */
    private static final String GCM_SENDER = "jobad";

    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        initImageLoader();

        Branch.getAutoInstance(this);

        try {
            setGCMtoken(InstanceID.getInstance(this).getToken(GCM_SENDER, GoogleCloudMessaging.INSTANCE_ID_SCOPE));
        } catch (IOException e) {
            Log.e(TAG, "Push token not available: " + e.getMessage());
        }

        // The hub proxy must exist before the first screen resumes (LandingActivity.onPostResume
        // uses SignalRHubConnection.mHubProxy without a null check). startSignalR assigns the proxy
        // before it connects; with a saved token it then waits here until the connection has
        // started or failed.
        new SignalRHubConnection(this);
        try {
            SignalRHubConnection.startSignalR();
        } catch (RuntimeException e) {
            // A chat server that can't be reached must not stop the app from starting.
            Log.e(TAG, "SignalR start failed: " + e.getMessage());
        }
    }

    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The builder's defaults include a disk cache in the app's cache folder, which
        // ProfileActivity clears entries from with getDiskCache().
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);
    }

    private SharedPreferences preferences;

    /** Device location of this run; null until the first fix (LandingActivity tests for null). */
    private volatile LatLng currentLocation;

    /** Room id of the chat on screen, 0 when none. Read on the hub's callback thread. */
    private volatile int currentRoomView = 0;

    /**
     * Records a screen view. No analytics package is part of the app, so it goes to the log.
     */
    public void trackScreenView(String screenName) {
        Log.i("ScreenView", String.valueOf(screenName));
    }

    // ---------------------------------------------------------------------------------------
    // Signed-in user and access token

    /**
     * Stores the user JSON as given: either the raw /token response body or gson.toJson(User).
     * It reads back through getSignedInUser(). Null or the JSON literal "null" removes it.
     */
    public void saveUser(String userJson) {
        if (userJson == null || userJson.trim().length() == 0 || userJson.trim().equals("null")) {
            preferences.edit().remove(KEY_USER).apply();
        } else {
            preferences.edit().putString(KEY_USER, userJson).apply();
        }
    }

    /**
     * The stored user parsed into a fresh User, or null when none is stored or it can't be parsed.
     * Non-null is the app-wide "signed in" test.
     */
    public User getSignedInUser() {
        String json = preferences.getString(KEY_USER, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, User.class);
        } catch (JsonParseException e) {
            Log.e(TAG, "Stored user can't be read: " + e.getMessage());
            return null;
        }
    }

    /**
     * Signs out: removes the user, the access token and the avatar URL. The push token, the
     * filters, the alert switches and the tutorial flag stay.
     */
    public void clearUser() {
        preferences.edit()
                .remove(KEY_USER)
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_AVATAR_URL)
                .apply();
    }

    /**
     * Stores the raw access_token of the /token response, without the "Bearer " prefix.
     */
    public void saveAccessToken(String accessToken) {
        if (accessToken == null || accessToken.length() == 0) {
            preferences.edit().remove(KEY_ACCESS_TOKEN).apply();
        } else {
            preferences.edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
        }
    }

    /**
     * The Authorization header value, "Bearer " + the saved token, or null when no token is saved.
     */
    public String getAccessToken() {
        String token = preferences.getString(KEY_ACCESS_TOKEN, null);
        if (token == null || token.length() == 0) {
            return null;
        }
        return "Bearer " + token;
    }

    public void saveAvatarUrl(String avatarUrl) {
        preferences.edit().putString(KEY_AVATAR_URL, avatarUrl).apply();
    }

    // ---------------------------------------------------------------------------------------
    // Push token and alerts

    public String getGCMtoken() {
        return preferences.getString(KEY_GCM_TOKEN, null);
    }

    public void setGCMtoken(String token) {
        if (token == null || token.length() == 0) {
            preferences.edit().remove(KEY_GCM_TOKEN).apply();
        } else {
            preferences.edit().putString(KEY_GCM_TOKEN, token).apply();
        }
    }

    /** Sent as "AllowJobAlert" with the push subscription; on until switched off. */
    public boolean getJobAlert() {
        return preferences.getBoolean(KEY_JOB_ALERT, true);
    }

    public void setJobAlert(boolean jobAlert) {
        preferences.edit().putBoolean(KEY_JOB_ALERT, jobAlert).apply();
    }

    /** Sent as "AllowChatAlert" with the push subscription; on until switched off. */
    public boolean getChatAlert() {
        return preferences.getBoolean(KEY_CHAT_ALERT, true);
    }

    public void setChatAlert(boolean chatAlert) {
        preferences.edit().putBoolean(KEY_CHAT_ALERT, chatAlert).apply();
    }

    // ---------------------------------------------------------------------------------------
    // Location and search radius

    /**
     * The device location of this run, or null before the first fix. Kept in memory only, so a
     * cold start waits for a real fix instead of searching at the last session's spot.
     */
    public LatLng getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(double latitude, double longitude) {
        currentLocation = new LatLng(latitude, longitude);
    }

    /**
     * When true, a picked search point (getLastPickerLatLng) is used instead of the device
     * location, if one exists. Off by default: the device location is used.
     */
    public boolean getGpsEnable() {
        return preferences.getBoolean(KEY_GPS_ENABLE, false);
    }

    /**
     * The user-picked search point, or null when none is stored.
     */
    public LatLng getLastPickerLatLng() {
        String lat = preferences.getString(KEY_LAST_PICKER_LAT, null);
        String lng = preferences.getString(KEY_LAST_PICKER_LNG, null);
        if (lat == null || lng == null) {
            return null;
        }
        try {
            return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Search radius in kilometres, never null (sent as the "Radius" form field).
     */
    public String getRadius() {
        return preferences.getString(KEY_RADIUS, DEFAULT_RADIUS);
    }

    // ---------------------------------------------------------------------------------------
    // Job filters (null = never chosen: no filter is sent and the filter dialog uses its defaults)

    /**
     * The job type sum of the filter dialog (odd 1 + flexi 2 + full time 4), sent as
     * "JobTypeFilter" when not null.
     */
    public String getJobTypeFilter() {
        return preferences.getString(KEY_JOB_TYPE_FILTER, null);
    }

    public void setJobFilter(String jobTypeFilter) {
        preferences.edit().putString(KEY_JOB_TYPE_FILTER, jobTypeFilter).apply();
    }

    /** Category id, sent as "JobCategoryFilter" when not null ("0" is all jobs). */
    public String getJobCategory() {
        return preferences.getString(KEY_JOB_CATEGORY, null);
    }

    public void setJobCategory(String jobCategory) {
        preferences.edit().putString(KEY_JOB_CATEGORY, jobCategory).apply();
    }

    /** Label of the chosen category, as set by setJobName. */
    public String getJobname() {
        return preferences.getString(KEY_JOB_NAME, null);
    }

    public void setJobName(String jobName) {
        preferences.edit().putString(KEY_JOB_NAME, jobName).apply();
    }

    /** "odd" when checked, "" when unchecked, null when never set. */
    public String getJobOddType() {
        return preferences.getString(KEY_JOB_ODD_TYPE, null);
    }

    public void setJobOddType(String jobOddType) {
        preferences.edit().putString(KEY_JOB_ODD_TYPE, jobOddType).apply();
    }

    /** "flexi" when checked, "" when unchecked, null when never set. */
    public String getJobFlexiType() {
        return preferences.getString(KEY_JOB_FLEXI_TYPE, null);
    }

    public void setJobFlexiType(String jobFlexiType) {
        preferences.edit().putString(KEY_JOB_FLEXI_TYPE, jobFlexiType).apply();
    }

    /** "fulltime" when checked, "" when unchecked, null when never set. */
    public String getJobFullTimeType() {
        return preferences.getString(KEY_JOB_FULLTIME_TYPE, null);
    }

    public void setJobFullTimeType(String jobFullTimeType) {
        preferences.edit().putString(KEY_JOB_FULLTIME_TYPE, jobFullTimeType).apply();
    }

    // ---------------------------------------------------------------------------------------
    // Chat room on screen and tutorial

    public int getCurrentRoomView() {
        return currentRoomView;
    }

    public void setCurrentRoomView(int roomId) {
        currentRoomView = roomId;
    }

    /** True until the landing screen's tutorial has been seen once. */
    public boolean firstTimeOnMallScreen() {
        return preferences.getBoolean(KEY_FIRST_TIME_MALL_SCREEN, true);
    }

    public void setFirstTimeOnMallScreen() {
        preferences.edit().putBoolean(KEY_FIRST_TIME_MALL_SCREEN, false).apply();
    }
}
