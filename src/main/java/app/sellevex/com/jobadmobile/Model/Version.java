/*
 * Holds the version-check payload from JSON. Gson maps api_version, error, error_description and
 * the per-platform version strings and update URLs onto fields that the getters and setters expose
 * unchanged. It uses the same keys as JobResponse apart from the two job lists. Here error is a
 * nullable Integer instead of an int, so a missing error key stays null rather than becoming 0.
 */
package app.sellevex.com.jobadmobile.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Version {

    @SerializedName("api_version")
    @Expose
    private String apiVersion;
    /**
     * Boxed, so getError can return null, and comparing it with == against an int unboxes it and
     * throws NullPointerException when the key was absent.
     */
    @SerializedName("error")
    @Expose
    private Integer error;
    @SerializedName("error_description")
    @Expose
    private String errorDescription;
    /**
     * Version numbers stay as strings; nothing here parses or compares them, so deciding that
     * "1.10" is newer than "1.9" is left to the caller.
     */
    @SerializedName("ios_version")
    @Expose
    private String iosVersion;
    @SerializedName("android_version")
    @Expose
    private String androidVersion;
    /**
     * The field and accessor names keep the lower-case "iosupdate" spelling of the JSON key,
     * unlike getIosUpdateUrl in JobResponse.
     */
    @SerializedName("iosupdate_url")
    @Expose
    private String iosupdateUrl;
    @SerializedName("androidupdate_url")
    @Expose
    private String androidupdateUrl;

    /**
     * Arguments follow the field order with error second; any of them may be null, since all
     * fields are reference types.
     */
    public Version(String apiVersion, Integer error, String errorDescription, String iosVersion, String androidVersion, String iosupdateUrl, String androidupdateUrl) {
        this.apiVersion = apiVersion;
        this.error = error;
        this.errorDescription = errorDescription;
        this.iosVersion = iosVersion;
        this.androidVersion = androidVersion;
        this.iosupdateUrl = iosupdateUrl;
        this.androidupdateUrl = androidupdateUrl;
    }

    /**
     * 
     * @return
     *     The apiVersion
     */
    public String getApiVersion() {
        return apiVersion;
    }

    /**
     * 
     * @param apiVersion
     *     The api_version
     */
    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    /**
     * 
     * @return
     *     The error
     */
    public Integer getError() {
        return error;
    }

    /**
     * 
     * @param error
     *     The error
     */
    public void setError(Integer error) {
        this.error = error;
    }

    /**
     * 
     * @return
     *     The errorDescription
     */
    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * 
     * @param errorDescription
     *     The error_description
     */
    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    /**
     * 
     * @return
     *     The iosVersion
     */
    public String getIosVersion() {
        return iosVersion;
    }

    /**
     * 
     * @param iosVersion
     *     The ios_version
     */
    public void setIosVersion(String iosVersion) {
        this.iosVersion = iosVersion;
    }

    /**
     * 
     * @return
     *     The androidVersion
     */
    public String getAndroidVersion() {
        return androidVersion;
    }

    /**
     * 
     * @param androidVersion
     *     The android_version
     */
    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    /**
     * 
     * @return
     *     The iosupdateUrl
     */
    public String getIosupdateUrl() {
        return iosupdateUrl;
    }

    /**
     * 
     * @param iosupdateUrl
     *     The iosupdate_url
     */
    public void setIosupdateUrl(String iosupdateUrl) {
        this.iosupdateUrl = iosupdateUrl;
    }

    /**
     * 
     * @return
     *     The androidupdateUrl
     */
    public String getAndroidupdateUrl() {
        return androidupdateUrl;
    }

    /**
     * 
     * @param androidupdateUrl
     *     The androidupdate_url
     */
    public void setAndroidupdateUrl(String androidupdateUrl) {
        this.androidupdateUrl = androidupdateUrl;
    }

    @Override
    public String toString() {
        // Quotes the string fields and prints error bare, so a missing error appears as
        // error=null.
        return "Version{" +
                "apiVersion='" + apiVersion + '\'' +
                ", error=" + error +
                ", errorDescription='" + errorDescription + '\'' +
                ", iosVersion='" + iosVersion + '\'' +
                ", androidVersion='" + androidVersion + '\'' +
                ", iosupdateUrl='" + iosupdateUrl + '\'' +
                ", androidupdateUrl='" + androidupdateUrl + '\'' +
                '}';
    }
}
