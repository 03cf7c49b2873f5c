package app.sellevex.com.jobadmobile.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One chat message, from the hub's onReceiveMessage payload or the "chats" array of the chat
 * history. The keys are those of the hub payload; note the capitalised "Id".
 */
public class Chat {

    @SerializedName("Id")
    @Expose
    private int id;

    @SerializedName("roomId")
    @Expose
    private int roomId;

    @SerializedName("userId")
    @Expose
    private String userId;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("datePosted")
    @Expose
    private String datePosted;

    public Chat(int id, int roomId, String userId, String name, String message, String datePosted) {
        this.id = id;
        this.roomId = roomId;
        this.userId = userId;
        this.name = name;
        this.message = message;
        this.datePosted = datePosted;
    }

    public int getRoomId() {
        return roomId;
    }

    /**
     * The sender's user id; compared with the signed-in user's to pick the bubble side.
     */
    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }
}
