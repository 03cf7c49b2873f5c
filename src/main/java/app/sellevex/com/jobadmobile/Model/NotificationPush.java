/*
 * A mutable holder for one stored notification, with no logic of its own. The database returns
 * lists of these; NotificationActivity reverses each list, groups the rows under headers by their
 * date text, and later finds a row again by its id.
 */
package app.sellevex.com.jobadmobile.Model;

/**
 * A push notification kept on the device (NotificationDatabase). The id is the row id, as text;
 * hasCheck is 0 while unread and 1 once read; type is e.g. "chat_invite" or a job alert type.
 */
public class NotificationPush {

    /**
     * NotificationActivity's findRow matches this with equals to find an answered invite again
     * after the list has been rebuilt.
     */
    private String notificationID;
    private String notificationMessage;
    private String notificationBody;
    /**
     * Rows whose text is identical share one header, and a null date is grouped under an empty
     * key.
     */
    private String notificationDate;
    private int hasCheck;
    /**
     * For a chat invite this holds the chat room id, which is sent trimmed as ChatRoomId.
     */
    private String jobAdId;
    /**
     * Can be null; NotificationActivity sets it to "" before the adapter compares it.
     */
    private String type;

    /**
     * Leaves every string null and hasCheck 0, which counts as unread.
     */
    public NotificationPush() {
    }

    public NotificationPush(String notificationID, String notificationMessage, String notificationBody, String notificationDate, int hasCheck, String jobAdId, String type) {
        this.notificationID = notificationID;
        this.notificationMessage = notificationMessage;
        this.notificationBody = notificationBody;
        this.notificationDate = notificationDate;
        this.hasCheck = hasCheck;
        this.jobAdId = jobAdId;
        this.type = type;
    }

    public String getNotificationID() {
        return notificationID;
    }

    public void setNotificationID(String notificationID) {
        this.notificationID = notificationID;
    }

    /** The notification's title. */
    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    public String getNotificationBody() {
        return notificationBody;
    }

    public void setNotificationBody(String notificationBody) {
        this.notificationBody = notificationBody;
    }

    /** "dd/MM/yyyy", the day it arrived. */
    public String getNotificationDate() {
        return notificationDate;
    }

    public void setNotificationDate(String notificationDate) {
        this.notificationDate = notificationDate;
    }

    public int getHasCheck() {
        return hasCheck;
    }

    public void setHasCheck(int hasCheck) {
        this.hasCheck = hasCheck;
    }

    public String getJobAdId() {
        return jobAdId;
    }

    public void setJobAdId(String jobAdId) {
        this.jobAdId = jobAdId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
