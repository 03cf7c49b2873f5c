/*
 * Describes one chat room as Gson reads it from or writes it to JSON, with each field tied to its
 * own key. It holds the room id, the job ad and company it belongs to, the last message, online
 * and deleted flags, the last update text and an unread count, all behind plain getters and
 * setters.
 */
package app.sellevex.com.jobadmobile.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatRoom {

    /**
     * The id and the count use boxed Integer, so they are null when the JSON omits them or sends
     * null. Unboxing such a null into an int throws a NullPointerException.
     */
    @SerializedName("RoomId")
    @Expose
    private Integer roomId;

    @SerializedName("JobAdId")
    @Expose
    private String jobAdId;

    @SerializedName("JobTitle")
    @Expose
    private String jobTitle;

    @SerializedName("CompanyName")
    @Expose
    private String companyName;

    @SerializedName("CompanyUserId")
    @Expose
    private String companyUserId;

    /**
     * Declared as Object, so Gson stores whatever JSON shape arrives: a string, a number as
     * Double, or an object as a map. Callers must check the runtime type before casting.
     */
    @SerializedName("LastMessage")
    @Expose
    private Object lastMessage;

    /**
     * This key and isDeleted start with a lower-case letter, unlike the other keys, and Gson
     * matches key names exactly, case included. Like the numeric fields, both flags are null when
     * absent.
     */
    @SerializedName("isCompanyOnline")
    @Expose
    private Boolean isCompanyOnline;

    @SerializedName("isDeleted")
    @Expose
    private Boolean isDeleted;

    /**
     * Kept as the raw text that was sent; nothing here parses it into a date.
     */
    @SerializedName("LastUpdate")
    @Expose
    private String lastUpdate;

    @SerializedName("UnreadMessage")
    @Expose
    private Integer unreadMessage;

    /**
     * The arguments follow the field declaration order. Gson does not call this constructor when
     * parsing, because the class has no no-argument constructor, so Gson allocates the object
     * without running any constructor.
     */
    public ChatRoom(Integer roomId, String jobAdId, String jobTitle, String companyName, String companyUserId, Object lastMessage, Boolean isCompanyOnline, Boolean isDeleted, String lastUpdate, Integer unreadMessage) {
        this.roomId = roomId;
        this.jobAdId = jobAdId;
        this.jobTitle = jobTitle;
        this.companyName = companyName;
        this.companyUserId = companyUserId;
        this.lastMessage = lastMessage;
        this.isCompanyOnline = isCompanyOnline;
        this.isDeleted = isDeleted;
        this.lastUpdate = lastUpdate;
        this.unreadMessage = unreadMessage;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public String getJobAdId() {
        return jobAdId;
    }

    public void setJobAdId(String jobAdId) {
        this.jobAdId = jobAdId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyUserId() {
        return companyUserId;
    }

    public void setCompanyUserId(String companyUserId) {
        this.companyUserId = companyUserId;
    }

    public Object getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Object lastMessage) {
        this.lastMessage = lastMessage;
    }

    public Boolean getIsCompanyOnline() {
        return isCompanyOnline;
    }

    public void setIsCompanyOnline(Boolean isCompanyOnline) {
        this.isCompanyOnline = isCompanyOnline;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Integer getUnreadMessage() {
        return unreadMessage;
    }

    public void setUnreadMessage(Integer unreadMessage) {
        this.unreadMessage = unreadMessage;
    }

    @Override
    public String toString() {
        // String fields are printed in quotes but lastMessage is not, so a text last message
        // prints without quotes.
        return "ChatRoom{" +
                "roomId=" + roomId +
                ", jobAdId='" + jobAdId + '\'' +
                ", jobTitle='" + jobTitle + '\'' +
                ", companyName='" + companyName + '\'' +
                ", companyUserId='" + companyUserId + '\'' +
                ", lastMessage=" + lastMessage +
                ", isCompanyOnline=" + isCompanyOnline +
                ", isDeleted=" + isDeleted +
                ", lastUpdate='" + lastUpdate + '\'' +
                ", unreadMessage=" + unreadMessage +
                '}';
    }
}
