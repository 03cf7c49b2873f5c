/*
 * Holds one entry of a job application history as read from JSON. Gson maps each capitalised key,
 * such as "DateApplied" or "IsFeatured", onto the matching private field. The getters, setters,
 * all-argument constructor and toString only expose or print those values. Every field uses a
 * boxed type, so a key missing from the JSON leaves its field null rather than zero or false, and
 * callers that unbox jobAdType, salary or the flags must allow for that.
 */
package app.sellevex.com.jobadmobile.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * There is no no-argument constructor; Gson still creates instances without calling a constructor,
 * so the constructor below only serves code that builds entries by hand.
 */
public class JobHistory {

    @SerializedName("DateApplied")
    @Expose
    private String dateApplied;
    /**
     * Kept as a separate string beside dateApplied; nothing here parses or formats dates, so each
     * value is used exactly as delivered.
     */
    @SerializedName("DateAppliedFormatted")
    @Expose
    private String dateAppliedFormatted;
    @SerializedName("JobId")
    @Expose
    private String jobId;
    @SerializedName("JobTitle")
    @Expose
    private String jobTitle;
    @SerializedName("JobCompany")
    @Expose
    private String jobCompany;
    /**
     * Integer rather than int, so an absent key stays null, and unboxing it into an int throws
     * NullPointerException.
     */
    @SerializedName("JobAdType")
    @Expose
    private Integer jobAdType;
    @SerializedName("SalaryCurrency")
    @Expose
    private String salaryCurrency;
    @SerializedName("Salary")
    @Expose
    private Double salary;
    @SerializedName("PostEndDate")
    @Expose
    private String postEndDate;
    @SerializedName("IsEnabled")
    @Expose
    private Boolean isEnabled;
    @SerializedName("IsDeleted")
    @Expose
    private Boolean isDeleted;
    @SerializedName("IsFeatured")
    @Expose
    private Boolean isFeatured;

    public String getDateApplied() {
        return dateApplied;
    }

    public void setDateApplied(String dateApplied) {
        this.dateApplied = dateApplied;
    }

    public String getDateAppliedFormatted() {
        return dateAppliedFormatted;
    }

    public void setDateAppliedFormatted(String dateAppliedFormatted) {
        this.dateAppliedFormatted = dateAppliedFormatted;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getJobCompany() {
        return jobCompany;
    }

    public void setJobCompany(String jobCompany) {
        this.jobCompany = jobCompany;
    }

    public Integer getJobAdType() {
        return jobAdType;
    }

    public void setJobAdType(Integer jobAdType) {
        this.jobAdType = jobAdType;
    }

    public String getSalaryCurrency() {
        return salaryCurrency;
    }

    public void setSalaryCurrency(String salaryCurrency) {
        this.salaryCurrency = salaryCurrency;
    }

    public Double getSalary() {
        return salary;
    }

    public void setSalary(Double salary) {
        this.salary = salary;
    }

    public String getPostEndDate() {
        return postEndDate;
    }

    public void setPostEndDate(String postEndDate) {
        this.postEndDate = postEndDate;
    }

    /**
     * The flag accessors drop the "is" prefix, so getEnabled, getDeleted and getFeatured read
     * isEnabled, isDeleted and isFeatured, and they return a Boolean that can be null.
     */
    public Boolean getEnabled() {
        return isEnabled;
    }

    public void setEnabled(Boolean enabled) {
        isEnabled = enabled;
    }

    public Boolean getDeleted() {
        return isDeleted;
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    public Boolean getFeatured() {
        return isFeatured;
    }

    public void setFeatured(Boolean featured) {
        isFeatured = featured;
    }

    @Override
    public String toString() {
        // String fields are quoted, so a null string prints as 'null' inside quotes, while null
        // numbers and flags print bare.
        return "JobHistory{" +
                "dateApplied='" + dateApplied + '\'' +
                ", dateAppliedFormatted='" + dateAppliedFormatted + '\'' +
                ", jobId='" + jobId + '\'' +
                ", jobTitle='" + jobTitle + '\'' +
                ", jobCompany='" + jobCompany + '\'' +
                ", jobAdType=" + jobAdType +
                ", salaryCurrency='" + salaryCurrency + '\'' +
                ", salary=" + salary +
                ", postEndDate='" + postEndDate + '\'' +
                ", isEnabled=" + isEnabled +
                ", isDeleted=" + isDeleted +
                ", isFeatured=" + isFeatured +
                '}';
    }

    /**
     * Parameters follow the field order; the three trailing Booleans are enabled, deleted and
     * featured, and swapping them would still compile.
     */
    public JobHistory(String dateApplied, String dateAppliedFormatted, String jobId, String jobTitle, String jobCompany, Integer jobAdType, String salaryCurrency, Double salary, String postEndDate, Boolean isEnabled, Boolean isDeleted, Boolean isFeatured) {
        this.dateApplied = dateApplied;
        this.dateAppliedFormatted = dateAppliedFormatted;
        this.jobId = jobId;
        this.jobTitle = jobTitle;
        this.jobCompany = jobCompany;
        this.jobAdType = jobAdType;
        this.salaryCurrency = salaryCurrency;
        this.salary = salary;
        this.postEndDate = postEndDate;
        this.isEnabled = isEnabled;
        this.isDeleted = isDeleted;
        this.isFeatured = isFeatured;
    }
}
