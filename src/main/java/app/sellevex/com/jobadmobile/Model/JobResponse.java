/*
 * Holds one jobs payload from JSON. Gson fills the fields by their snake_case keys: the main job
 * list, a separate featured list, an error code with its text, and the API and per-platform app
 * version data with update links. The accessors only get and set these values. toString prints all
 * of them, including every Job in both lists through Job's own toString.
 */
package app.sellevex.com.jobadmobile.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class JobResponse {

    /**
     * Stays null when the key is absent, and nothing here replaces it with an empty list, so
     * iterating it without a null check throws.
     */
    @SerializedName("jobs")
    private ArrayList<Job> jobs;

    /**
     * A primitive int, so a missing error key reads as 0 and cannot be told apart from an explicit
     * 0 in the JSON.
     */
    @SerializedName("error")
    private int error;

    @SerializedName("error_description")
    private String errorDescription;

    @SerializedName("api_version")
    private String apiVersion;

    @SerializedName("ios_version")
    private String iosVersion;

    @SerializedName("android_version")
    private String androidVersion;

    @SerializedName("iosupdate_url")
    private String iosUpdateUrl;

    @SerializedName("androidupdate_url")
    private String androidUpdateUrl;

    /**
     * Read from the "featured" key and kept apart from jobs; nothing here removes jobs that appear
     * in both lists.
     */
    @SerializedName("featured")
    private ArrayList<Job> featuredJobs;

    /**
     * Both lists are stored by reference, so later changes to the caller's lists show through
     * getJobs and getFeaturedJobs.
     */
    public JobResponse(ArrayList<Job> jobs, int error, String errorDescription, String apiVersion, String iosVersion, String androidVersion, String iosUpdateUrl, String androidUpdateUrl, ArrayList<Job> featuredJobs) {
        this.jobs = jobs;
        this.error = error;
        this.errorDescription = errorDescription;
        this.apiVersion = apiVersion;
        this.iosVersion = iosVersion;
        this.androidVersion = androidVersion;
        this.iosUpdateUrl = iosUpdateUrl;
        this.androidUpdateUrl = androidUpdateUrl;
        this.featuredJobs = featuredJobs;
    }

    public ArrayList<Job> getJobs() {
        return jobs;
    }

    public void setJobs(ArrayList<Job> jobs) {
        this.jobs = jobs;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getIosVersion() {
        return iosVersion;
    }

    public void setIosVersion(String iosVersion) {
        this.iosVersion = iosVersion;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getIosUpdateUrl() {
        return iosUpdateUrl;
    }

    public void setIosUpdateUrl(String iosUpdateUrl) {
        this.iosUpdateUrl = iosUpdateUrl;
    }

    public String getAndroidUpdateUrl() {
        return androidUpdateUrl;
    }

    public void setAndroidUpdateUrl(String androidUpdateUrl) {
        this.androidUpdateUrl = androidUpdateUrl;
    }

    public ArrayList<Job> getFeaturedJobs() {
        return featuredJobs;
    }

    public void setFeaturedJobs(ArrayList<Job> featuredJobs) {
        this.featuredJobs = featuredJobs;
    }

    @Override
    public String toString() {
        return "JobResponse{" +
                "jobs=" + jobs +
                ", error=" + error +
                ", errorDescription='" + errorDescription + '\'' +
                ", apiVersion='" + apiVersion + '\'' +
                ", iosVersion='" + iosVersion + '\'' +
                ", androidVersion='" + androidVersion + '\'' +
                ", iosUpdateUrl='" + iosUpdateUrl + '\'' +
                ", androidUpdateUrl='" + androidUpdateUrl + '\'' +
                ", featuredJobs=" + featuredJobs +
                '}';
    }
}
