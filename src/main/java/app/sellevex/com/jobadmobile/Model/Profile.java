package app.sellevex.com.jobadmobile.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "Profile" object of the GetUserProfileWithCV response. The keys are those the profile update
 * body posts (Firstname, Lastname, Phone, PhoneCC, Nationality, AboutMe, WillingToRelocate) plus
 * AvatarUrl. The CV lists come separately under "CVData".
 */
public class Profile {

    @SerializedName("Firstname")
    @Expose
    private String firstname;

    @SerializedName("Lastname")
    @Expose
    private String lastname;

    @SerializedName("Phone")
    @Expose
    private String phone;

    /** Dial code with "+", e.g. "+60"; "" when not set. */
    @SerializedName("PhoneCC")
    @Expose
    private String phoneCC;

    /** ISO alpha-2 code, e.g. "MY"; "" when not set. */
    @SerializedName("Nationality")
    @Expose
    private String nationality;

    @SerializedName("AboutMe")
    @Expose
    private String aboutMe;

    /** Gson also reads the strings "true"/"false" into this. */
    @SerializedName("WillingToRelocate")
    @Expose
    private boolean willingToRelocate;

    @SerializedName("AvatarUrl")
    @Expose
    private String avatarUrl;

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneCC() {
        return phoneCC;
    }

    public String getNationality() {
        return nationality;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public boolean isWillingToRelocate() {
        return willingToRelocate;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
