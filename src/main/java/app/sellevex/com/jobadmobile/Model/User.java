package app.sellevex.com.jobadmobile.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user. Gson reads it straight from the POST token response body (whose
 * "access_token", "token_type" and "expires_in" are not kept here), and MainApplication stores it
 * as that body or as gson.toJson(user), which writes the same keys back.
 * "userName" is the login e-mail; "name" is the display name.
 */
public class User {

    @SerializedName("userId")
    @Expose
    private String userId;

    @SerializedName("userName")
    @Expose
    private String userName;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Also set on the device (from the profile or the apply dialog) and kept through saveUser.
     */
    @SerializedName("phone")
    @Expose
    private String phone;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
