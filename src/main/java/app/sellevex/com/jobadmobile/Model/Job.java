/*
 * Carries one job advertisement: its ids, map coordinates and distance, texts, salary and
 * currency, date strings, image URLs, flags and category name. Gson fills it from the JSON keys
 * named in each @SerializedName. Android can pass it between components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, so any
 * field that is added or removed must be changed in both places together.
 */
package app.sellevex.com.jobadmobile.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

public class Job implements Parcelable, ClusterItem, Comparable<Job>{

    @Expose
    @SerializedName("jobAdId")
    private String jobAdId;

    @Expose
    @SerializedName("locationId")
    private int locationId;

    /**
     * Gson leaves a missing number at 0.0, so a job without coordinates sits at 0,0 rather than
     * failing to parse.
     */
    @Expose
    @SerializedName("longitude")
    private double longitude;

    @Expose
    @SerializedName("latitude")
    private double latitude;

    /**
     * Stored as sent; nothing here calculates it from the latitude and longitude.
     */
    @Expose
    @SerializedName("distance")
    private double distance;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String description;

    /**
     * A numeric code that is passed through unchanged; this class gives no meaning to its values.
     */
    @Expose
    @SerializedName("jobAdType")
    private int jobAdType;

    /**
     * Salary is text and its currency is kept apart in salaryCurrency, so no arithmetic is done on
     * it here.
     */
    @Expose
    @SerializedName("salary")
    private String salary;

    /**
     * This date and the other date fields stay as server text and are never parsed here.
     */
    @Expose
    @SerializedName("toDate")
    private String toDate;

    @Expose
    @SerializedName("fromDate")
    private String fromDate;

    @Expose
    @SerializedName("locationName")
    private String locationName;

    @Expose
    @SerializedName("locationAddress")
    private String locationAddress;

    @Expose
    @SerializedName("jobImageURL")
    private String jobImageURL;

    @Expose
    @SerializedName("jobBannerImageURL")
    private String jobBannerImageURL;

    @Expose
    @SerializedName("isJobImagePost")
    private boolean isJobImagePost;

    @Expose
    @SerializedName("requirement")
    private String requirement;

    @Expose
    @SerializedName("postStartDate")
    private String postStartDate;

    @Expose
    @SerializedName("postEndDate")
    private String postEndDate;

    @Expose
    @SerializedName("salaryCurrency")
    private String salaryCurrency;

    @SerializedName("IsPremier")
    private boolean isPremier;

    @SerializedName("IsFeatured")
    private boolean isFeatured;

    @SerializedName("requireCV")
    private boolean isRequiredCv;

    @Expose
    @SerializedName("jobCategoryName")
    private String jobCategoryName;

    /**
     * The arguments follow the field order, and many neighbouring arguments share a type. Swapping
     * two String or boolean arguments still compiles and quietly puts values in the wrong fields.
     */
    public Job(String jobAdId, int locationId, double longitude, double latitude, double distance, String name, String description, int jobAdType, String salary, String toDate, String fromDate, String locationName, String locationAddress, String jobImageURL, String jobBannerImageURL, boolean isJobImagePost, String requirement, String postStartDate, String postEndDate, String salaryCurrency, boolean isPremier, boolean isFeatured, boolean isRequiredCv, String jobCategoryName) {
        this.jobAdId = jobAdId;
        this.locationId = locationId;
        this.longitude = longitude;
        this.latitude = latitude;
        this.distance = distance;
        this.name = name;
        this.description = description;
        this.jobAdType = jobAdType;
        this.salary = salary;
        this.toDate = toDate;
        this.fromDate = fromDate;
        this.locationName = locationName;
        this.locationAddress = locationAddress;
        this.jobImageURL = jobImageURL;
        this.jobBannerImageURL = jobBannerImageURL;
        this.isJobImagePost = isJobImagePost;
        this.requirement = requirement;
        this.postStartDate = postStartDate;
        this.postEndDate = postEndDate;
        this.salaryCurrency = salaryCurrency;
        this.isPremier = isPremier;
        this.isFeatured = isFeatured;
        this.isRequiredCv = isRequiredCv;
        this.jobCategoryName = jobCategoryName;
    }

    public String getJobAdId() {
        return jobAdId;
    }

    public void setJobAdId(String jobAdId) {
        this.jobAdId = jobAdId;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getJobAdType() {
        return jobAdType;
    }

    public void setJobAdType(int jobAdType) {
        this.jobAdType = jobAdType;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public String getJobImageURL() {
        return jobImageURL;
    }

    public void setJobImageURL(String jobImageURL) {
        this.jobImageURL = jobImageURL;
    }

    public String getJobBannerImageURL() {
        return jobBannerImageURL;
    }

    public void setJobBannerImageURL(String jobBannerImageURL) {
        this.jobBannerImageURL = jobBannerImageURL;
    }

    public boolean isJobImagePost() {
        return isJobImagePost;
    }

    /**
     * The setter name drops the "is" prefix, and since the parameter name differs from the field,
     * no this. is needed.
     */
    public void setJobImagePost(boolean jobImagePost) {
        isJobImagePost = jobImagePost;
    }

    public String getRequirement() {
        return requirement;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    public String getPostStartDate() {
        return postStartDate;
    }

    public void setPostStartDate(String postStartDate) {
        this.postStartDate = postStartDate;
    }

    public String getPostEndDate() {
        return postEndDate;
    }

    public void setPostEndDate(String postEndDate) {
        this.postEndDate = postEndDate;
    }

    public String getSalaryCurrency() {
        return salaryCurrency;
    }

    public void setSalaryCurrency(String salaryCurrency) {
        this.salaryCurrency = salaryCurrency;
    }

    public boolean isPremier() {
        return isPremier;
    }

    public void setPremier(boolean premier) {
        isPremier = premier;
    }

    public boolean isFeatured() {
        return isFeatured;
    }

    public void setFeatured(boolean featured) {
        isFeatured = featured;
    }

    public boolean isRequiredCv() {
        return isRequiredCv;
    }

    public void setRequiredCv(boolean requiredCv) {
        isRequiredCv = requiredCv;
    }

    public String getJobCategoryName() {
        return jobCategoryName;
    }

    public void setJobCategoryName(String jobCategoryName) {
        this.jobCategoryName = jobCategoryName;
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. If one read is out of place,
     * every later read picks up the wrong bytes, so the object comes out corrupted instead of
     * failing cleanly.
     */
    protected Job(Parcel in) {
        jobAdId = in.readString();
        locationId = in.readInt();
        longitude = in.readDouble();
        latitude = in.readDouble();
        distance = in.readDouble();
        name = in.readString();
        description = in.readString();
        jobAdType = in.readInt();
        salary = in.readString();
        toDate = in.readString();
        fromDate = in.readString();
        locationName = in.readString();
        locationAddress = in.readString();
        jobImageURL = in.readString();
        jobBannerImageURL = in.readString();
        // Each flag is stored as one byte: a written 0x01 reads back as true, and any other
        // nonzero byte would also read as true.
        isJobImagePost = in.readByte() != 0x00;
        requirement = in.readString();
        postStartDate = in.readString();
        postEndDate = in.readString();
        salaryCurrency = in.readString();
        isPremier = in.readByte() != 0x00;
        isFeatured = in.readByte() != 0x00;
        isRequiredCv = in.readByte() != 0x00;
        jobCategoryName = in.readString();
    }

    /**
     * Writes fields in declaration order, one call per field, with strings through writeString,
     * which also accepts null. This gives 24 values in total, which the Parcel constructor must
     * read back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jobAdId);
        dest.writeInt(locationId);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeDouble(distance);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(jobAdType);
        dest.writeString(salary);
        dest.writeString(toDate);
        dest.writeString(fromDate);
        dest.writeString(locationName);
        dest.writeString(locationAddress);
        dest.writeString(jobImageURL);
        dest.writeString(jobBannerImageURL);
        dest.writeByte((byte) (isJobImagePost ? 0x01 : 0x00));
        dest.writeString(requirement);
        dest.writeString(postStartDate);
        dest.writeString(postEndDate);
        dest.writeString(salaryCurrency);
        dest.writeByte((byte) (isPremier ? 0x01 : 0x00));
        dest.writeByte((byte) (isFeatured ? 0x01 : 0x00));
        dest.writeByte((byte) (isRequiredCv ? 0x01 : 0x00));
        dest.writeString(jobCategoryName);
    }

    /**
     * Android looks up this public static field by the name CREATOR when it rebuilds a Job from a
     * Parcel. Nothing in the code refers to it directly, which is why the unused warning is
     * suppressed.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Job> CREATOR = new Parcelable.Creator<Job>() {
        @Override
        public Job createFromParcel(Parcel in) {
            return new Job(in);
        }

        @Override
        public Job[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the Parcel fills when it
            // reads a typed array of jobs.
            return new Job[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors that need special handling.
        return 0;
    }

    @Override
    public String toString() {
        // Prints all 24 fields with the strings in quotes, so long descriptions make the output
        // long.
        return "Job{" +
                "jobAdId='" + jobAdId + '\'' +
                ", locationId=" + locationId +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", distance=" + distance +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", jobAdType=" + jobAdType +
                ", salary='" + salary + '\'' +
                ", toDate='" + toDate + '\'' +
                ", fromDate='" + fromDate + '\'' +
                ", locationName='" + locationName + '\'' +
                ", locationAddress='" + locationAddress + '\'' +
                ", jobImageURL='" + jobImageURL + '\'' +
                ", jobBannerImageURL='" + jobBannerImageURL + '\'' +
                ", isJobImagePost=" + isJobImagePost +
                ", requirement='" + requirement + '\'' +
                ", postStartDate='" + postStartDate + '\'' +
                ", postEndDate='" + postEndDate + '\'' +
                ", salaryCurrency='" + salaryCurrency + '\'' +
                ", isPremier=" + isPremier +
                ", isFeatured=" + isFeatured +
                ", isRequiredCv=" + isRequiredCv +
                ", jobCategoryName='" + jobCategoryName + '\'' +
                '}';
    }

    @Override
    public LatLng getPosition() {
        return null;
    }

    @Override
    public int compareTo(Job another) {
        return 0;
    }
}
