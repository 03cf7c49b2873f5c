package app.sellevex.com.jobadmobile.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the bundled country list (assets/countrycodes.json), e.g.
 * {"name":"Malaysia","dial_code":"+60","code":"MY"}.
 */
public class CountryCode {

    @SerializedName("name")
    @Expose
    private String name;

    /** With the "+", e.g. "+60"; posted as the profile's PhoneCC. */
    @SerializedName("dial_code")
    @Expose
    private String dialCode;

    /** ISO 3166 alpha-2 code, e.g. "MY"; posted as the profile's Nationality. */
    @SerializedName("code")
    @Expose
    private String code;

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }

    public String getCode() {
        return code;
    }
}
