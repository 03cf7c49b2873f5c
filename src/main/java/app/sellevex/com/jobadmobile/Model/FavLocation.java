package app.sellevex.com.jobadmobile.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A saved favourite place, one item of the "favloc" array of GET api/user/GetFavLocation.
 */
public class FavLocation {

    /** Sent back as "LocId" to delete the place. */
    @SerializedName("LocationId")
    @Expose
    private int locationId;

    @SerializedName("Address1")
    @Expose
    private String address1;

    @SerializedName("FavJobCategoryName")
    @Expose
    private String favJobCategoryName;

    public int getLocationId() {
        return locationId;
    }

    public String getAddress1() {
        return address1;
    }

    public String getFavJobCategoryName() {
        return favJobCategoryName;
    }
}
